// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

public class NoiseRouterData {
    /** Weirdness folded about its middle: 1 at 0, falling to -1 at both ends. */
    public static float m_224435_(float weirdness) {
        // Minecraft's fold gives -1 at 0 and 1 at weirdness ±2/3; this stub's single fold peaks at
        // 0.
        return 1 - 2 * Math.abs(weirdness);
    }
}
