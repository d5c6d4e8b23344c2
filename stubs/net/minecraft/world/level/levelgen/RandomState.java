// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;
import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * The seeded noise of a world: smooth functions of x and z from -1 to 1 for the climate, and an N
 * field that is positive below about y = 64. Its surface system builds nothing: it records the
 * chunks it was asked for.
 */
public class RandomState {
    private final NoiseRouter router;
    private final Climate.Sampler sampler;
    private final Surface surface = new Surface();

    public RandomState(long seed) {
        DensityFunction terrain = smooth(seed + 7, 64);
        router = new NoiseRouter(smooth(seed, 320), smooth(seed + 1, 256), smooth(seed + 2, 512), smooth(seed + 3, 384),
                smooth(seed + 4, 192), smooth(seed + 5, 160), smooth(seed + 6, 96), at -> (64 - at.y()) / 32.0 + terrain.m_207386_(at));
        sampler = new Climate.Sampler(router.f_209384_(), router.f_209389_(), router.f_224392_(), router.f_209386_(), router.f_209387_());
    }

    public NoiseRouter m_224578_() {
        return router;
    }

    public Climate.Sampler m_224579_() {
        return sampler;
    }

    public Surface m_224580_() {
        return surface;
    }

    /** Value noise: random values on a grid of the given spacing, blended smoothly between. */
    private static DensityFunction smooth(long seed, double spacing) {
        return at -> {
            double x = at.x() / spacing, z = at.z() / spacing;
            int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
            double fx = x - x0, fz = z - z0;
            fx = fx * fx * (3 - 2 * fx);
            fz = fz * fz * (3 - 2 * fz);
            double top = lerp(fx, lattice(seed, x0, z0), lattice(seed, x0 + 1, z0));
            double bottom = lerp(fx, lattice(seed, x0, z0 + 1), lattice(seed, x0 + 1, z0 + 1));
            return lerp(fz, top, bottom);
        };
    }

    private static double lattice(long seed, int x, int z) {
        return new SplittableRandom(seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + z).nextDouble() * 2 - 1;
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    public static class Surface {
        public final List<ChunkPos> asked = new ArrayList<>();

        public void m_224648_(RandomState random, BiomeManager biomes, Registry<Biome> registry, boolean legacyRandom,
                WorldGenerationContext context, ChunkAccess chunk, NoiseChunk noise, Object rule) {
            asked.add(chunk.m_7697_());
        }
    }
}
