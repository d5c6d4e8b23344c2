// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft;

import net.minecraft.world.level.ChunkPos;

public class SharedConstants {
    /** The debug check that leaves chunks out of surface building: this world has no debug chunks. */
    public static boolean m_183707_(ChunkPos pos) {
        return false;
    }
}
