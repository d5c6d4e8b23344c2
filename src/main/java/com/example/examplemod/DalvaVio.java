package com.example.examplemod;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

/**
 * The mod's entry, constructed by the loader: registers the chunk generator and biome source
 * types, and readies the terrain caches and the server seed before the server makes chunks.
 */
@Mod(DalvaVio.MODID)
public class DalvaVio {
    public static final String MODID = "examplemod";
    /** The folder under which SHTerrainGenerator writes and reads the area maps. */
    public static String mod_dir = MODID;

    private static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATORS = DeferredRegister.create(new ResourceLocation("worldgen/chunk_generator"), MODID);
    private static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES = DeferredRegister.create(new ResourceLocation("worldgen/biome_source"), MODID);

    /**
     * Registers the codecs by supplier under the mod's id, so a world's settings can name them,
     * e.g. examplemod:sh_chunk_generator.
     */
    public DalvaVio() {
        CHUNK_GENERATORS.register("sh_chunk_generator_noise", () -> SHChunkGeneratorNoise.CODEC);
        CHUNK_GENERATORS.register("sh_chunk_generator", () -> SHChunkGenerator.CODEC);
        BIOME_SOURCES.register("sh_biome_source_noise", () -> SHBiomeSourceNoise.CODEC);
        BIOME_SOURCES.register("sh_biome_source", () -> SHBiomeSource.CODEC);
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The entries above are added before the registers go on the mod bus, which registers them
        // when its RegisterEvent fires.
        CHUNK_GENERATORS.register(modEventBus);
        BIOME_SOURCES.register(modEventBus);
        // Puts onServerAboutToStart on the game bus, where server events are posted, not the mod
        // bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Runs on every server start, so each new server gets emptied caches, while area files
        // already on disk are read back.
        SHCurrentServer.currentserver = event.getServer();
        SHTerrainGenerator.init();
    }
}
