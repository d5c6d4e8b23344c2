// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** The steps the server asks of a chunk generator, with the two that have a common form. */
public abstract class ChunkGenerator {
    protected final BiomeSource f_62137_;
    private final Function<Holder<Biome>, BiomeGenerationSettings> generationSettings;

    public ChunkGenerator(BiomeSource biomeSource, Function<Holder<Biome>, BiomeGenerationSettings> generationSettings) {
        this.f_62137_ = biomeSource;
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings m_223131_(Holder<Biome> biome) {
        return generationSettings.apply(biome);
    }

    public ChunkGeneratorStructureState m_255169_(HolderLookup<StructureSet> structureSets, RandomState random, long seed) {
        return ChunkGeneratorStructureState.m_255343_(random, seed, f_62137_, structureSets.m_214062_());
    }

    /** Fills the chunk's biomes from the biome source. */
    public CompletableFuture<ChunkAccess> m_213908_(Executor executor, RandomState random, Blender blender, StructureManager structures, ChunkAccess chunk) {
        // This stub fills the biomes on the calling thread and returns a future that is already
        // complete, ignoring the executor, whereas Minecraft runs this step asynchronously on the
        // executor it is given.
        chunk.m_183442_(blender.m_183383_(f_62137_), random.m_224579_());
        return CompletableFuture.completedFuture(chunk);
    }

    public int m_142051_(LevelHeightAccessor level) {
        return m_6337_() + 1;
    }

    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    public abstract void m_255037_(RegistryAccess registries, ChunkGeneratorStructureState state, StructureManager structures, ChunkAccess chunk, StructureTemplateManager templates);

    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk);

    public abstract void m_214194_(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk);

    public abstract void m_213679_(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step);

    public abstract void m_6929_(WorldGenRegion region);

    public abstract int m_142062_();

    public abstract int m_6331_();

    public abstract int m_6337_();

    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random);

    public abstract void m_213600_(List<String> lines, RandomState random, BlockPos pos);
}
