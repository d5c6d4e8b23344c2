// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

/** The density functions of the debug screen, in its order T, V, C, E, D, W, AS, N. */
public record NoiseRouter(DensityFunction f_209384_, DensityFunction f_224392_, DensityFunction f_209386_, DensityFunction f_209387_,
        DensityFunction f_209388_, DensityFunction f_209389_, DensityFunction f_209390_, DensityFunction f_209391_) {
}
