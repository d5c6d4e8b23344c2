// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.GenerationStep;

/** A chunk still being generated, with a carving mask per carving step. */
public class ProtoChunk extends ChunkAccess {
    private final Map<GenerationStep.Carving, CarvingMask> carvingMasks = new EnumMap<>(GenerationStep.Carving.class);

    public ProtoChunk(ChunkPos pos) {
        super(pos);
    }

    public CarvingMask m_183613_(GenerationStep.Carving step) {
        return carvingMasks.computeIfAbsent(step, s -> new CarvingMask(m_141937_()));
    }
}
