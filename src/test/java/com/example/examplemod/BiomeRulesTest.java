/*
 * Checks SHBiomeSourceNoise's biome choice in two ways: against the area (-1, -1) maps that
 * ModHost writes, with one column for each branch, and through its band and table helpers called
 * directly with chosen arguments. Every climate used is constant, so in the map tests only the
 * column and the three climate values decide the result.
 */
package com.example.examplemod;

import static com.example.examplemod.ModHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import org.junit.jupiter.api.Test;

/** The biome lookup's branches and tables. */
class BiomeRulesTest {
    /**
     * One biome source shared by all tests in an instance; the constructor builds a generator
     * around it.
     */
    private final SHBiomeSourceNoise biomes = noiseBiomes();

    BiomeRulesTest() {
        // Builds a generator over biomes with the OVERWORLD settings before any test runs; the
        // generator itself is not kept.
        noiseGenerator(biomes, OVERWORLD);
    }

    /** A climate of one temperature, humidity and weirdness everywhere. */
    private static Climate.Sampler climate(double t, double humidity, double weirdness) {
        // Every function ignores the point it is asked about and returns its constant, so any
        // position sees the same climate.
        return new Climate.Sampler(at -> t, at -> weirdness, at -> humidity, at -> 0.0, at -> 0.0);
    }

    /** The biome at local column (4082, localz) of area (-1, -1). */
    private Holder<Biome> at(int localz, Climate.Sampler climate) {
        // For local column 4082, (4082 - 4096 - 2) / 4 = -4, and -4 * 4 + 2 = -14, which is local
        // 4082 of area -1, whose blocks start at -4096. With localz = 2 the z quart is -1024, and
        // -1024 * 4 + 2 = -4094, which is local 2.
        return biomes.m_203407_((4082 - 4096 - 2) / 4, 16, (localz - 4096 - 2) / 4, climate);
    }

    @Test
    void mapsChooseOceanRiverBeachMountainOrFlatLand() {
        Climate.Sampler mild = climate(0, 0, 0);
        // Local rows 2, 6, 10 and 14 along x 4082 are the columns ModHost's static block sets for
        // these branches. Row 18 keeps the default height of 70.
        assertEquals(biome(Biomes.f_48225_), at(2, mild));    // ocean cell, 20 deep
        assertEquals(biome(Biomes.f_48208_), at(6, mild));    // river cell
        assertEquals(biome(Biomes.f_48217_), at(10, mild));   // land below 63
        assertEquals(biome(Biomes.f_48149_), at(14, mild));   // uplifted and above 110
        assertEquals(biome(Biomes.f_48202_), at(18, mild));   // flat land
        // Same flat-land column as the line above; only the climate changes. Weirdness 0.2 and 0.4
        // are expected to give different biomes.
        assertEquals(biome(Biomes.f_48159_), at(18, climate(0.6, -0.7, 0.2)));   // weirdness band 1
        assertEquals(biome(Biomes.f_48194_), at(18, climate(0.6, -0.7, 0.4)));   // weirdness band 2
        // Quart 2000 is block 8000, in area (1, 1), for which no maps are ever written, so the
        // fallback biome is expected.
        assertEquals(biome(Biomes.f_48173_), biomes.m_203407_(2000, 16, 2000, mild), "an area without maps");
    }

    @Test
    void temperatureFallsIntoFiveBands() {
        // -0.46 and -0.45 bracket where band 1 begins. Everything from 0.55 up, including 2 and
        // NaN (which fails every comparison), is expected in band 4.
        assertEquals(0, SHBiomeSourceNoise.temperaturetoT(-0.46F));
        assertEquals(1, SHBiomeSourceNoise.temperaturetoT(-0.45F));
        assertEquals(2, SHBiomeSourceNoise.temperaturetoT(-0.15F));
        assertEquals(3, SHBiomeSourceNoise.temperaturetoT(0.2F));
        assertEquals(4, SHBiomeSourceNoise.temperaturetoT(0.55F));
        assertEquals(4, SHBiomeSourceNoise.temperaturetoT(2F));
        assertEquals(4, SHBiomeSourceNoise.temperaturetoT(Float.NaN));
    }

    @Test
    void tablesSplitByDepthHumidityWeirdnessHeightAndTemperature() {
        // Each pair below differs in a single argument, so each pair pins one split. Here a second
        // argument of 31 against 30 changes the ocean biome.
        assertEquals(biome(Biomes.f_48211_), biomes.getOceanBiome(0, 31));
        assertEquals(biome(Biomes.f_48172_), biomes.getOceanBiome(0, 30));
        assertEquals(biome(Biomes.f_48166_), biomes.getOceanBiome(4, 0));
        assertEquals(biome(Biomes.f_48212_), biomes.getRiverBiome(0));
        assertEquals(biome(Biomes.f_48148_), biomes.getBeachBiome(0));

        // These two calls differ only in the fourth argument (0 against 1). The pair 225 and 226
        // splits the same way.
        assertEquals(biome(Biomes.f_186761_), biomes.getLandFlatBiome(0, -0.5F, -0.1F, 0, false));
        assertEquals(biome(Biomes.f_48182_), biomes.getLandFlatBiome(0, -0.5F, -0.1F, 1, false));
        assertEquals(biome(Biomes.f_48206_), biomes.getLandFlatBiome(1, -0.31F, 0.5F, 0, false));
        assertEquals(biome(Biomes.f_186764_), biomes.getLandFlatBiome(1, -0.31F, 0.5F, 1, false));
        // Differs from the call above only in the second argument, -0.29 against -0.31.
        assertEquals(biome(Biomes.f_186763_), biomes.getLandFlatBiome(1, -0.29F, 0.5F, 1, false));
        assertEquals(biome(Biomes.f_186754_), biomes.getLandFlatBiome(3, 0.3F, 0F, 1, true));
        assertEquals(biome(Biomes.f_48194_), biomes.getLandFlatBiome(4, 1F, -0.7F, 2, false));
        assertEquals(biome(Biomes.f_48203_), biomes.getLandFlatBiome(4, 1F, -0.7F, 0, false));

        // These two calls differ in the third argument (-0.1 against 0.1) and in the last flag.
        assertEquals(biome(Biomes.f_186758_), biomes.getLandMountainBiome(0, -0.5F, -0.1F, 0, true));
        assertEquals(biome(Biomes.f_186755_), biomes.getLandMountainBiome(0, -0.5F, 0.1F, 0, false));
        assertEquals(biome(Biomes.f_186762_), biomes.getLandMountainBiome(2, 0F, 0.5F, 0, false));
        assertEquals(biome(Biomes.f_271432_), biomes.getLandMountainBiome(2, 0F, 0.5F, 1, true));
        assertEquals(biome(Biomes.f_186768_), biomes.getLandMountainBiome(3, 0.3F, -0.5F, 2, true));
        assertEquals(biome(Biomes.f_186759_), biomes.getLandMountainBiome(4, 1F, -0.7F, 0, false));
    }

    @Test
    void stableOnlyForThePresetItWasBuiltFrom() {
        // An empty parameter list is enough here, because stability is decided by the preset's
        // key.
        Climate.ParameterList<Holder<Biome>> list = new Climate.ParameterList<>(List.of());
        Holder<MultiNoiseBiomeSourceParameterList> preset = holder("overworld", new MultiNoiseBiomeSourceParameterList(list));
        SHBiomeSourceNoise fromPreset = SHBiomeSourceNoise.createFromPreset(preset);
        assertTrue(fromPreset.stable(preset.key()));
        assertFalse(fromPreset.stable(ResourceKey.create(ResourceKey.createRegistry("test"), "nether")));
        // A source built from a bare list is not stable even for the key of an equal preset.
        assertFalse(SHBiomeSourceNoise.createFromList(list).stable(preset.key()));
    }
}
