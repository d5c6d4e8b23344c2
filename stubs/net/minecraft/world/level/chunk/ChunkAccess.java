// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A 16 x 16 chunk, 384 blocks high: its block states (air where none is set), its heightmaps, one
 * biome per 4 x 4 x 4 cell, its noise chunk, carver biome and structure starts. Block x and z are
 * taken modulo 16, so chunk-local and world positions name the same block.
 */
public abstract class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final BlockState[] blocks = new BlockState[16 * 16 * 384];
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    @SuppressWarnings("unchecked")
    private final Holder<Biome>[] biomes = new Holder[4 * 4 * 96];
    private NoiseChunk noiseChunk;
    private BiomeGenerationSettings carverBiome;
    public final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos m_7697_() {
        return pos;
    }

    private int index(BlockPos p) {
        int y = p.m_123342_() - m_141937_();
        return y < 0 || y >= m_141928_() ? -1 : (y << 8) | ((p.m_123343_() & 15) << 4) | (p.m_123341_() & 15);
    }

    /**
     * Outside the height this gives air, unlike Minecraft's ProtoChunk, which gives void air.
     */
    public BlockState m_8055_(BlockPos p) {
        int i = index(p);
        return i < 0 || blocks[i] == null ? Blocks.f_50016_.m_49966_() : blocks[i];
    }

    /** Sets a block and returns the one it replaced; heightmaps are left to the caller. */
    public BlockState m_6978_(BlockPos p, BlockState state, boolean moved) {
        // Minecraft's ProtoChunk updates its heightmaps on a set; this stub never does.
        BlockState old = m_8055_(p);
        int i = index(p);
        if (i >= 0) {
            blocks[i] = state;
        }
        return old;
    }

    public Heightmap m_6005_(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(t, m_141937_()));
    }

    /** The highest block of the column that the heightmap counts. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        return m_6005_(type).firstFree(x & 15, z & 15) - 1;
    }

    public NoiseChunk m_223012_(Function<ChunkAccess, NoiseChunk> create) {
        if (noiseChunk == null) {
            noiseChunk = create.apply(this);
        }
        return noiseChunk;
    }

    public BiomeGenerationSettings m_223014_(Supplier<BiomeGenerationSettings> create) {
        if (carverBiome == null) {
            carverBiome = create.get();
        }
        return carverBiome;
    }

    /** Asks the resolver for the biome of every 4 x 4 x 4 cell, by quart position. */
    public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) {
        int qx = pos.f_45578_ << 2, qz = pos.f_45579_ << 2, qy = m_141937_() >> 2;
        for (int y = 0; y < 96; y++) {
            for (int z = 0; z < 4; z++) {
                for (int x = 0; x < 4; x++) {
                    biomes[(y << 4) | (z << 2) | x] = resolver.m_203407_(qx + x, qy + y, qz + z, sampler);
                }
            }
        }
    }

    /** The stored biome at a quart position; null before the biomes are filled. */
    public Holder<Biome> biomeAt(int qx, int qy, int qz) {
        int y = Math.max(0, Math.min(95, qy - (m_141937_() >> 2)));
        return biomes[(y << 4) | ((qz & 3) << 2) | (qx & 3)];
    }

    public LevelHeightAccessor m_183618_() {
        return this;
    }
}
