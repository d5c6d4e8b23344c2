/*
 * Starts the mod once per test run, in the same order as the loader and the server: set mod_dir,
 * construct the mod, post RegisterEvent, post ServerAboutToStartEvent. It also registers every
 * biome and writes area (-1, -1) from chosen values. The tests share these static registries,
 * settings and factories, and buildRealArea, which makes area (0, 0) at most once.
 */
package com.example.examplemod;

import dalvavio.eroutil.MyUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The mod started once per test run as the loader and the server start it, with its area maps in a
 * temporary mod_dir. Area (0, 0) is built for real, once; area (-1, -1) is written from chosen
 * values (70 high, no river or uplift, except at the points below).
 */
final class ModHost {
    static final long SEED = 12345L;
    static final MinecraftServer SERVER = new MinecraftServer(SEED);
    static final Registry<Biome> BIOMES = new Registry<>(Registries.f_256952_);
    static final RegistryAccess REGISTRIES = new RegistryAccess(BIOMES);
    static final RandomState RANDOM = new RandomState(SEED);
    /**
     * The overworld settings in this world run from y -64 for 384 blocks and have sea level 63.
     * ModJobsTest sets the first flag to true in the settings whose generator must leave out mobs.
     */
    static final NoiseGeneratorSettings OVERWORLD = new NoiseGeneratorSettings(new NoiseGeneratorSettings.Shape(-64, 384), Blocks.f_49990_.m_49966_(), null, 63, false, false);
    static final BlockState STONE = Blocks.f_50069_.m_49966_(), WATER = Blocks.f_49990_.m_49966_(), AIR = Blocks.f_50016_.m_49966_();
    private static boolean realAreaBuilt;

    static {
        try {
            // A new temporary folder each run means area (0, 0) is really built here, not read
            // from an earlier run. It has to be set before the server start below and before
            // writeArea.
            DalvaVio.mod_dir = Files.createTempDirectory("examplemod").toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Constructing the mod queues its four registrations on the mod bus and puts the mod on
        // the Forge bus. The two posts that follow then fill RegisterEvent.REGISTRIES, set the
        // current server and ready the caches, in that order.
        new DalvaVio();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(SERVER));
        // Every biome gets the same single carver, so the carving step has one to run whichever
        // biome a column ends up with.
        Holder<ConfiguredWorldCarver<?>> carver = holder("carver", new ConfiguredWorldCarver<>(1.0F));
        for (ResourceKey<Biome> key : Biomes.KEYS) {
            BIOMES.register(key, new Biome(new BiomeGenerationSettings(List.of(carver))));
        }
        // Each map holds 4096 * 4096 = 16,777,216 columns. Rivers and uplift default to 0, and
        // heights are set to 70 next.
        int[] height = new int[4096 * 4096], river = new int[4096 * 4096];
        Arrays.fill(height, 70);
        // Chunk (-1, -1) is local chunk (255, 255); its row z = 0 holds one column of each rule.
        height[index(4080, 4080)] = 50;
        // River 105 marks a river column; ModJobsTest counts river values above 90 as rivers.
        river[index(4081, 4080)] = 105;
        height[index(4082, 4080)] = 64;
        river[index(4082, 4080)] = 105;
        river[index(4083, 4080)] = 50;
        // Local (4085, 4090) is block (-11, -6): 4085 - 4096 = -11 and 4090 - 4096 = -6.
        // ModJobsTest expects base height 90 there.
        height[index(4085, 4090)] = 90;
        // Local x 0 is the area's west edge, block (-4096, -6).
        height[index(0, 4090)] = 80;
        // One column for each branch of the biome lookup, at local x 4082.
        river[index(4082, 2)] = 50;
        height[index(4082, 2)] = 20;
        river[index(4082, 6)] = 101;
        height[index(4082, 10)] = 50;
        height[index(4082, 14)] = 120;
        // Uplift 100 makes row 14 the uplifted mountain column; all other columns keep 0.
        int[] uplift = new int[4096 * 4096];
        uplift[index(4082, 14)] = 100;
        // Only height, river and uplift are written for area (-1, -1); no slope map is written for
        // it.
        writeArea(-1, -1, height, river, uplift);
    }

    /**
     * Row-major: z selects the row. For example, index(4082, 2) = 2 * 4096 + 4082 = 12274.
     */
    static int index(int localx, int localz) {
        return localz * 4096 + localx;
    }

    static String areaFile(int areax, int areaz, String map) {
        // For example, areaFile(-1, -1, "height") gives mod_dir/12345/-1_-1.height.png.
        return DalvaVio.mod_dir + "/" + SEED + "/" + areax + "_" + areaz + "." + map + ".png";
    }

    /** Writes an area's maps as SHTerrainGenerator writes them; a null map is not written. */
    static void writeArea(int areax, int areaz, int[] height, int[] river, int[] uplift) {
        // Creates the per-seed folder first, so the image writes have a folder to land in.
        new File(DalvaVio.mod_dir + "/" + SEED).mkdirs();
        MyUtil.writeImageFromArray1201(areaFile(areax, areaz, "height"), "png", height, 4096, 4096);
        if (river != null) {
            MyUtil.writeImageFromArray(areaFile(areax, areaz, "river"), "png", river, 4096, 4096);
        }
        if (uplift != null) {
            MyUtil.writeImageFromArray(areaFile(areax, areaz, "uplift"), "png", uplift, 4096, 4096);
        }
    }

    /** Builds the real area (0, 0) once in the whole run. */
    static synchronized void buildRealArea() {
        // Synchronized with the flag so that tests running at the same time build the area at most
        // once. getAreaheightmap is called only for its effect of building and writing the maps.
        if (!realAreaBuilt) {
            SHTerrainGenerator.getAreaheightmap(SEED, 0, 0);
            realAreaBuilt = true;
        }
    }

    static <T> Holder<T> holder(String name, T value) {
        // Every key made here lives in a registry named "test". Only the name tells two holders
        // apart.
        return new Holder<>(ResourceKey.create(ResourceKey.<T>createRegistry("test"), name), value);
    }

    static Holder<Biome> biome(ResourceKey<Biome> key) {
        // Returns the holder BIOMES keeps for key, which the tests compare against the biomes the
        // lookups return.
        return BIOMES.m_255043_(key);
    }

    static SHBiomeSourceNoise noiseBiomes() {
        Climate.ParameterList<Holder<Biome>> parameters = new Climate.ParameterList<>(List.of());
        // Built from a preset named "overworld"; BiomeRulesTest checks that such a source is
        // stable for that preset's key.
        return SHBiomeSourceNoise.createFromPreset(holder("overworld", new MultiNoiseBiomeSourceParameterList(parameters)));
    }

    static SHChunkGeneratorNoise noiseGenerator(SHBiomeSourceNoise biomes, NoiseGeneratorSettings settings) {
        // Both the settings holder and BIOMES are handed in, so every generator made here uses the
        // shared biome registry.
        return new SHChunkGeneratorNoise(biomes, holder("overworld", settings), BIOMES);
    }

    static SHChunkGenerator flatGenerator() {
        List<BlockState> layers = List.of(Blocks.f_50062_.m_49966_(), Blocks.f_152550_.m_49966_(), Blocks.f_50228_.m_49966_());
        // Three layers and a single biome. ModJobsTest expects the layer at index 1 at y -64 and y
        // -1, with the area maps building the ground above.
        return new SHChunkGenerator(new FlatLevelGeneratorSettings(Optional.empty(), layers, biome(Biomes.f_48202_)));
    }

    /** A region of one level's chunks around pos, as the server hands it to a generation step. */
    static WorldGenRegion region(ChunkPos pos) {
        // Each region gets its own empty chunk map, so regions do not share chunks.
        return new WorldGenRegion(SEED, REGISTRIES, pos, new HashMap<>());
    }

    static ProtoChunk chunk(WorldGenRegion region) {
        // Returns the chunk at the region's centre position. ModJobsTest asks for it more than
        // once per region and expects the same chunk back.
        return (ProtoChunk) region.m_6325_(region.m_143488_().f_45578_, region.m_143488_().f_45579_);
    }
}
