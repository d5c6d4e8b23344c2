// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import java.util.Random;

/** A random that world generation reseeds from the level seed and a chunk. */
public class WorldgenRandom extends Random {
    public WorldgenRandom(LegacyRandomSource source) {
        super(source.nextLong());
    }

    private long reseed(long seed, int x, int z) {
        // Seeds here differ from Minecraft's, which mixes x and z with longs drawn from the level
        // seed.
        long s = (seed * 31 + x) * 1_000_003L + z;
        setSeed(s);
        return s;
    }

    public long m_64690_(long seed, int x, int z) {
        return reseed(seed, x, z);
    }

    public void m_190068_(long seed, int x, int z) {
        reseed(seed ^ 0x5DEECE66DL, x, z);
    }

    public int m_188503_(int bound) {
        return nextInt(bound);
    }
}
