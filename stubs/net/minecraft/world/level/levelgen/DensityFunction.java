// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

/** A value at each block position. */
public interface DensityFunction {
    double m_207386_(SinglePointContext at);

    record SinglePointContext(int x, int y, int z) {
    }
}
