// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.server.level;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;

/** The chunks around a centre chunk while it generates; a chunk not there yet is handed out new and empty. */
public class WorldGenRegion implements LevelHeightAccessor {
    private final long seed;
    private final RegistryAccess registries;
    private final ChunkPos center;
    private final Map<ChunkPos, ChunkAccess> chunks;

    public WorldGenRegion(long seed, RegistryAccess registries, ChunkPos center, Map<ChunkPos, ChunkAccess> chunks) {
        this.seed = seed;
        this.registries = registries;
        this.center = center;
        this.chunks = chunks;
    }

    /**
     * Any position is served, however far from the centre; Minecraft's throws outside the region.
     */
    public ChunkAccess m_6325_(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z), ProtoChunk::new);
    }

    /** Biomes as the chunks store them. */
    public BiomeManager m_7062_() {
        return new BiomeManager((qx, qy, qz) -> m_6325_(qx >> 2, qz >> 2).biomeAt(qx, qy, qz));
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return m_7062_().m_204214_(pos);
    }

    public RegistryAccess m_9598_() {
        return registries;
    }

    public ChunkPos m_143488_() {
        return center;
    }

    public long m_7328_() {
        return seed;
    }
}
