// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** Reads the biome of a block from its source at the block's quart position. */
public class BiomeManager {
    public interface Lookup {
        Holder<Biome> at(int qx, int qy, int qz);
    }

    private final Lookup source;

    public BiomeManager(Lookup source) {
        this.source = source;
    }

    public BiomeManager m_186687_(Lookup other) {
        return new BiomeManager(other);
    }

    /**
     * Exact quart here; Minecraft picks a seeded nearby one.
     */
    public Holder<Biome> m_204214_(BlockPos pos) {
        return source.at(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }
}
