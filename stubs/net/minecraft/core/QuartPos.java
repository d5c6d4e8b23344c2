// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.core;

/** Quart positions count 4-block cells. */
public class QuartPos {
    public static int m_175400_(int block) {
        return block >> 2;
    }
}
