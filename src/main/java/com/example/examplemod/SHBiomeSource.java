package com.example.examplemod;

import com.mojang.serialization.Codec;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Biome source of the flat-settings generator: it holds the flat settings' one biome and gives it
 * at every position.
 */
public class SHBiomeSource extends BiomeSource {
    /**
     * One field, biome: decoding wraps it in a new source and encoding reads the held biome back.
     */
    public static final Codec<SHBiomeSource> CODEC = Biome.f_47431_.fieldOf("biome").xmap(SHBiomeSource::new, source -> source.biome).codec();
    private final Holder<Biome> biome;

    public SHBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    /** The one biome does not depend on the seed, so nothing is kept. */
    public void setseed(long seed) {
    }

    /**
     * The only biome this source can give.
     */
    protected Stream<Holder<Biome>> m_274359_() {
        return Stream.of(biome);
    }

    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    /**
     * The same biome at every quart, whatever the climate.
     */
    @Override
    public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) {
        return biome;
    }
}
