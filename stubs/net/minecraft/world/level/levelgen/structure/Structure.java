// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A structure that can start wherever its biome test holds the biome at the chunk's centre. */
public class Structure {
    public final String name;
    private final HolderSet<Biome> biomes;

    public Structure(String name, HolderSet<Biome> biomes) {
        this.name = name;
        this.biomes = biomes;
    }

    public HolderSet<Biome> m_226559_() {
        return biomes;
    }

    /**
     * Builds no pieces and ignores the seed; valid only when the chunk-centre biome passes.
     */
    public StructureStart m_226596_(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomeSource, RandomState random,
            StructureTemplateManager templates, long seed, ChunkPos pos, int references, LevelHeightAccessor level, Predicate<Holder<Biome>> biomeTest) {
        Holder<Biome> biome = biomeSource.m_203407_(QuartPos.m_175400_(pos.m_45604_() + 8), QuartPos.m_175400_(generator.m_6337_()),
                QuartPos.m_175400_(pos.m_45605_() + 8), random.m_224579_());
        return new StructureStart(references, biomeTest.test(biome));
    }

    @Override
    public String toString() {
        return name;
    }
}
