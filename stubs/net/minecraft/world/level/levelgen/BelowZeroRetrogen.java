// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.chunk.ChunkAccess;

public class BelowZeroRetrogen {
    /** Chunks here are all new, so no old biomes are kept and the resolver is used as it is. */
    public static BiomeResolver m_204531_(BiomeResolver resolver, ChunkAccess chunk) {
        return resolver;
    }
}
