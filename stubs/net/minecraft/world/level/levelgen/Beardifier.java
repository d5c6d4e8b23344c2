// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;

/** Would fit terrain to the structures near a chunk; the stand-in structures need no fitting. */
public class Beardifier {
    public static Beardifier m_223937_(StructureManager structures, ChunkPos pos) {
        return new Beardifier();
    }
}
