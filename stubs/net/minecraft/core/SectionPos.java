// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.core;

import net.minecraft.world.level.chunk.ChunkAccess;

/** A 16-block cube, counted in sections. */
public record SectionPos(int x, int y, int z) {
    /** The lowest section of a chunk. */
    public static SectionPos m_175562_(ChunkAccess chunk) {
        return new SectionPos(chunk.m_7697_().f_45578_, chunk.m_141937_() >> 4, chunk.m_7697_().f_45579_);
    }
}
