// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Structure starts live in their chunk. */
public class StructureManager {
    public StructureStart m_220512_(SectionPos section, Structure structure, ChunkAccess chunk) {
        return chunk.starts.get(structure);
    }

    public void m_220516_(SectionPos section, Structure structure, StructureStart start, ChunkAccess chunk) {
        chunk.starts.put(structure, start);
    }
}
