// Example host, not part of the mod: it plays the mod loader and the server with the stand-ins in
// stubs/, the way the real ones would drive the mod.
package example;

import com.example.examplemod.DalvaVio;
import com.example.examplemod.SHBiomeSource;
import com.example.examplemod.SHBiomeSourceNoise;
import com.example.examplemod.SHChunkGenerator;
import com.example.examplemod.SHChunkGeneratorNoise;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/** Usage: ExampleServer SEED CHUNKX CHUNKZ [CHUNKX CHUNKZ ...] */
public class ExampleServer {
    public static void main(String[] args) {
        long seed = Long.parseLong(args[0]);

        // The loader constructs the mod and fills the registries; the server is about to start.
        new DalvaVio();
        // One RegisterEvent stands for every registry here, and its entries are read back from a
        // static map, whereas Forge posts a separate RegisterEvent for each registry.
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());
        RegisterEvent.REGISTRIES.forEach((registry, entries) -> entries.keySet().forEach(name -> System.out.println("registered " + registry.path() + " " + name)));
        // The server handed to this event holds nothing but the seed, whereas the server Forge
        // passes at this point is fully set up.
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(new MinecraftServer(seed)));

        // The world's data: every biome with one carver, and two structure sets.
        Registry<Biome> biomes = new Registry<>(Registries.f_256952_);
        Holder<ConfiguredWorldCarver<?>> carver = holder("carver", "hole", new ConfiguredWorldCarver<>(0.3F));
        for (ResourceKey<Biome> key : Biomes.KEYS) {
            biomes.register(key, new Biome(new BiomeGenerationSettings(List.of(carver))));
        }
        RegistryAccess registries = new RegistryAccess(biomes);
        HolderSet<Biome> anyBiome = new HolderSet<>(biomes.m_214062_().toList());
        HolderSet<Biome> river = new HolderSet<>(List.of(biomes.m_255043_(Biomes.f_48208_)));
        Registry<StructureSet> structureSets = new Registry<>(ResourceKey.createRegistry("structure_set"));
        structureSets.register(ResourceKey.create(structureSets.key, "single"), new StructureSet(
                List.of(new StructureSet.StructureSelectionEntry(holder("structure", "tower", new Structure("tower", anyBiome)), 1)), new StructurePlacement(4)));
        structureSets.register(ResourceKey.create(structureSets.key, "weighted"), new StructureSet(List.of(
                new StructureSet.StructureSelectionEntry(holder("structure", "bridge", new Structure("bridge", river)), 3),
                new StructureSet.StructureSelectionEntry(holder("structure", "hut", new Structure("hut", anyBiome)), 1)), new StructurePlacement(3)));

        // The two generators, as their codecs would build them from the mod's world presets.
        Climate.ParameterList<Holder<Biome>> parameters = new Climate.ParameterList<>(List.of(
                Pair.of(new Climate.TargetPoint(0, 0, 0, 0, 0), biomes.m_255043_(Biomes.f_48202_)),
                Pair.of(new Climate.TargetPoint(-5000, 0, 0, 0, 0), biomes.m_255043_(Biomes.f_48212_))));
        SHBiomeSourceNoise noiseBiomes = SHBiomeSourceNoise.createFromPreset(holder("multi_noise_biome_source_parameter_list", "overworld", new MultiNoiseBiomeSourceParameterList(parameters)));
        NoiseGeneratorSettings overworld = new NoiseGeneratorSettings(new NoiseGeneratorSettings.Shape(-64, 384), Blocks.f_49990_.m_49966_(), null, 63, false, false);
        ChunkGenerator noise = new SHChunkGeneratorNoise(noiseBiomes, holder("noise_settings", "overworld", overworld), biomes);
        List<BlockState> layers = List.of(Blocks.f_50062_.m_49966_(), Blocks.f_152550_.m_49966_(), Blocks.f_152550_.m_49966_(), Blocks.f_50228_.m_49966_());
        FlatLevelGeneratorSettings flatSettings = new FlatLevelGeneratorSettings(Optional.empty(), layers, biomes.m_255043_(Biomes.f_48202_));
        SHChunkGenerator flat = new SHChunkGenerator(flatSettings);

        run(noise, noiseBiomes, seed, registries, structureSets, args);
        run(flat, new SHBiomeSource(flatSettings.m_204921_()), seed, registries, structureSets, args);
        System.out.println("mob spawning asked for " + NaturalSpawner.ASKED.size() + " chunks");
    }

    private static <T> Holder<T> holder(String registry, String name, T value) {
        return new Holder<>(ResourceKey.create(ResourceKey.<T>createRegistry(registry), name), value);
    }

    /** The server's steps for each chunk, in its order, then what the chunk holds. */
    private static void run(ChunkGenerator generator, BiomeSource biomeSource, long seed, RegistryAccess registries, Registry<StructureSet> structureSets, String[] args) {
        RandomState random = new RandomState(seed);
        StructureManager structures = new StructureManager();
        ChunkGeneratorStructureState structureState = generator.m_255169_(structureSets, random, seed);
        Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();
        Executor executor = Util.m_183991_();
        // Only the coordinate pairs given after the seed are generated, in argument order, and
        // each goes straight through these calls without the real server's wait for neighbouring
        // chunks to reach earlier steps. A trailing unpaired coordinate is skipped. The chunk map
        // is shared within one run, so a repeated pair works on the chunk already made.
        for (int a = 1; a + 1 < args.length; a += 2) {
            ChunkPos pos = new ChunkPos(Integer.parseInt(args[a]), Integer.parseInt(args[a + 1]));
            WorldGenRegion region = new WorldGenRegion(seed, registries, pos, chunks);
            ProtoChunk chunk = (ProtoChunk) region.m_6325_(pos.f_45578_, pos.f_45579_);
            Blender blender = Blender.m_190202_(region);
            generator.m_255037_(registries, structureState, structures, chunk, new StructureTemplateManager());
            generator.m_213908_(executor, random, blender, structures, chunk).join();
            generator.m_213974_(executor, blender, random, structures, chunk).join();
            generator.m_214194_(region, structures, random, chunk);
            generator.m_213679_(region, seed, random, region.m_7062_(), structures, chunk, GenerationStep.Carving.AIR);
            generator.m_6929_(region);
            report(generator, biomeSource, random, chunk);
        }
        System.out.println("surface built for " + random.m_224580_().asked.size() + " chunks by " + generator.getClass().getSimpleName());
    }

    private static void report(ChunkGenerator generator, BiomeSource biomeSource, RandomState random, ProtoChunk chunk) {
        ChunkPos pos = chunk.m_7697_();
        int lowest = Integer.MAX_VALUE, highest = Integer.MIN_VALUE, water = 0, holes = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int ground = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                lowest = Math.min(lowest, ground);
                highest = Math.max(highest, ground);
                if (chunk.m_8055_(new BlockPos(x, chunk.m_5885_(Heightmap.Types.WORLD_SURFACE_WG, x, z), z)).block().fluid) {
                    water++;
                }
                if (chunk.m_8055_(new BlockPos(x, ground, z)).block().air) {
                    holes++;
                }
            }
        }
        Map<String, Integer> biomeCounts = new TreeMap<>();
        for (int qy = -16; qy < 80; qy++) {
            for (int qx = 0; qx < 4; qx++) {
                for (int qz = 0; qz < 4; qz++) {
                    biomeCounts.merge(String.valueOf(chunk.biomeAt(pos.f_45578_ * 4 + qx, qy, pos.f_45579_ * 4 + qz)), 1, Integer::sum);
                }
            }
        }
        List<String> starts = new ArrayList<>();
        chunk.starts.forEach((structure, start) -> starts.add(structure + (start.m_73603_() ? " (valid)" : " (not valid)")));
        int x = pos.m_45604_() + 8, z = pos.m_45605_() + 8;
        List<String> debug = new ArrayList<>();
        generator.m_213600_(debug, random, new BlockPos(x, 64, z));
        biomeSource.m_207301_(debug, new BlockPos(x, 64, z), random.m_224579_());

        System.out.println("chunk " + pos + " " + generator.getClass().getSimpleName());
        System.out.println("  surface from " + lowest + " to " + highest + ", water in " + water + " of 256 columns, block at y -1: " + chunk.m_8055_(new BlockPos(0, -1, 0)));
        System.out.println("  biomes: " + biomeCounts);
        System.out.println("  structure starts: " + starts);
        System.out.println("  carved " + chunk.m_183613_(GenerationStep.Carving.AIR).count() + " blocks, holes open at the surface: " + holes);
        System.out.println("  base height at " + x + ", " + z + ": " + generator.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, chunk, random));
        debug.forEach(line -> System.out.println("  debug: " + line));
    }
}
