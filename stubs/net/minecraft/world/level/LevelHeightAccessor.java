// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level;

/** This world's height: 384 blocks from y = -64. */
public interface LevelHeightAccessor {
    default int m_141928_() {
        return 384;
    }

    default int m_141937_() {
        return -64;
    }

    default int m_151558_() {
        return m_141937_() + m_141928_();
    }
}
