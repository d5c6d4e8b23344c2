/*
 * Drives each generation step of SHChunkGeneratorNoise and SHChunkGenerator through ModHost's
 * region and chunk helpers, then checks the resulting blocks, biomes, heights and files against
 * the area maps. Tests that read area (0, 0) call buildRealArea first. The tests on chunk (-1, -1)
 * rely on the columns ModHost chose for area (-1, -1).
 */
package com.example.examplemod;

import static com.example.examplemod.ModHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.registries.RegisterEvent;
import org.junit.jupiter.api.Test;

/** One test for each of the mod's jobs, driven as the loader and the server drive it. */
class ModJobsTest {
    private static Set<Holder<Biome>> biomesOf(ChunkAccess chunk) {
        Set<Holder<Biome>> found = new HashSet<>();
        ChunkPos pos = chunk.m_7697_();
        // Quarts -16 to 79 cover y -64 to 319, the full 384-block height, and each layer has 4 x 4
        // quarts. That gives 96 * 16 = 1536 samples per chunk.
        for (int qy = -16; qy < 80; qy++) {
            for (int q = 0; q < 16; q++) {
                // q % 4 steps x and q / 4 steps z. The chunk position times 4 is the quart of the
                // chunk's corner.
                found.add(chunk.biomeAt(pos.f_45578_ * 4 + q % 4, qy, pos.f_45579_ * 4 + q / 4));
            }
        }
        return found;
    }

    private static ProtoChunk filled(SHChunkGeneratorNoise generator, WorldGenRegion region) {
        ProtoChunk chunk = chunk(region);
        // The fill step returns a future; join waits for it, so the chunk is complete before
        // anything reads it.
        generator.m_213974_(null, Blender.m_190202_(region), RANDOM, new StructureManager(), chunk).join();
        return chunk;
    }

    @Test
    void startRegistersTheTypesAndHandsOnTheServer() {
        assertSame(SERVER, SHCurrentServer.currentserver);
        assertEquals(SEED, SHCurrentServer.getserverseed());
        var generators = RegisterEvent.REGISTRIES.get(new ResourceLocation("worldgen/chunk_generator"));
        var sources = RegisterEvent.REGISTRIES.get(new ResourceLocation("worldgen/biome_source"));
        assertSame(SHChunkGeneratorNoise.CODEC, generators.get(new ResourceLocation("examplemod", "sh_chunk_generator_noise")));
        assertSame(SHChunkGenerator.CODEC, generators.get(new ResourceLocation("examplemod", "sh_chunk_generator")));
        assertSame(SHBiomeSourceNoise.CODEC, sources.get(new ResourceLocation("examplemod", "sh_biome_source_noise")));
        assertSame(SHBiomeSource.CODEC, sources.get(new ResourceLocation("examplemod", "sh_biome_source")));
        // The caches are ready: an area never built has no river map.
        assertNull(SHTerrainGenerator.getAreaRivermap(SEED, 99, 99));
    }

    @Test
    void areaMapsAreBuiltWrittenAndReadBack() {
        buildRealArea();
        for (String map : List.of("height", "river", "uplift", "slope")) {
            assertTrue(new File(areaFile(0, 0, map)).isFile(), map);
        }
        int[] height = SHTerrainGenerator.getAreaheightmap(SEED, 0, 0);
        // The same array reference from two calls shows the second call was served from the cache,
        // not rebuilt or reread.
        assertTrue(height == SHTerrainGenerator.getAreaheightmap(SEED, 0, 0), "served from the cache");
        assertTrue(Arrays.stream(height).max().getAsInt() < 315, "soft cap");
        assertTrue(Arrays.stream(height).anyMatch(h -> h < 63) && Arrays.stream(height).anyMatch(h -> h > 100));
        Set<Integer> river = new HashSet<>(), uplift = new HashSet<>(), slope = new HashSet<>();
        byte[] r = SHTerrainGenerator.getAreaRivermap(SEED, 0, 0), u = SHTerrainGenerator.getAreaUpliftmap(SEED, 0, 0), s = SHTerrainGenerator.getAreaSlopemap(SEED, 0, 0);
        for (int i = 0; i < r.length; i++) {
            river.add((int) r[i]);
            uplift.add((int) u[i]);
            slope.add((int) s[i]);
        }
        assertTrue(river.contains(50) && river.stream().anyMatch(v -> v > 100), "ocean and river cells");
        // The uplift map holds exactly the values 0 and 100, and the slope map holds nothing
        // outside them.
        assertEquals(Set.of(0, 100), uplift);
        assertTrue(Set.of(0, 100).containsAll(slope));

        // A new server empties the caches; the area is then read from its files, not built again.
        int[] before = height.clone();
        long written = new File(areaFile(0, 0, "height")).lastModified();
        // Posting the start event again runs SHTerrainGenerator.init. The equal contents and the
        // unchanged file time then show the area was read back from its file.
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(SERVER));
        assertTrue(Arrays.equals(before, SHTerrainGenerator.getAreaheightmap(SEED, 0, 0)));
        assertEquals(written, new File(areaFile(0, 0, "height")).lastModified());
    }

    @Test
    void terrainIsStoneToTheAreaHeightWithWaterOverLowGroundAndRivers() {
        buildRealArea();
        // Chunk (128, 128) covers blocks 2048 to 2063, which are local 2048 onward in area (0, 0).
        // That is why the index below adds 2048.
        ProtoChunk chunk = filled(noiseGenerator(noiseBiomes(), OVERWORLD), region(new ChunkPos(128, 128)));
        int[] height = SHTerrainGenerator.getAreaheightmap(SEED, 0, 0);
        byte[] river = SHTerrainGenerator.getAreaRivermap(SEED, 0, 0);
        int dry = 0, wet = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int i = index(2048 + x, 2048 + z);
                int ground = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, x, z), top = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                assertEquals(STONE, chunk.m_8055_(new BlockPos(x, -64, z)));
                assertEquals(STONE, chunk.m_8055_(new BlockPos(x, ground, z)));
                // Low ground is checked before rivers, so a column below 63 counts as sea whatever
                // its river value is. It has stone up to height - 1 and water up to 62, one below
                // sea level.
                if (height[i] < 63) {
                    assertEquals(height[i] - 1, ground);
                    assertEquals(62, top);
                    wet++;
                } else if (river[i] > 90) {
                    assertTrue(ground < height[i] - 1 && top > ground);
                    assertEquals(WATER, chunk.m_8055_(new BlockPos(x, top, z)));
                    wet++;
                } else {
                    assertEquals(height[i] - 1, ground);
                    assertEquals(ground, top);
                    dry++;
                }
            }
        }
        assertTrue(dry > 0 && wet > 0, "the chunk holds river and dry ground");
    }

    @Test
    void biomesComeFromTheAreaMapsOrTheFallbackWhereNoneExist() {
        buildRealArea();
        SHChunkGeneratorNoise generator = noiseGenerator(noiseBiomes(), OVERWORLD);
        Set<Holder<Biome>> found = new HashSet<>();
        // Both chunks have coordinates below 256, so they lie inside area (0, 0).
        for (ChunkPos pos : List.of(new ChunkPos(30, 220), new ChunkPos(100, 150))) {
            WorldGenRegion region = region(pos);
            generator.m_213908_(null, RANDOM, Blender.m_190202_(region), new StructureManager(), chunk(region)).join();
            // chunk(region) is asked again, relying on the region returning the chunk the biome
            // step just filled.
            found.addAll(biomesOf(chunk(region)));
        }
        assertTrue(found.size() >= 3, found.toString());
        assertFalse(found.contains(biome(Biomes.f_48173_)));

        // Chunk 1280 starts at block 20480, in area (5, 5), which has no maps, so every sample
        // should be the fallback biome.
        WorldGenRegion unbuilt = region(new ChunkPos(5 * 256, 5 * 256));
        generator.m_213908_(null, RANDOM, Blender.m_190202_(unbuilt), new StructureManager(), chunk(unbuilt)).join();
        assertEquals(Set.of(biome(Biomes.f_48173_)), biomesOf(chunk(unbuilt)));
    }

    private static List<Object> topFourBlocks(ProtoChunk chunk) {
        List<Object> top = new ArrayList<>();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int h = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                // For each of the 256 columns, takes the four blocks from h - 3 to h, in a fixed
                // order, so two lists compare position by position.
                for (int y = h - 3; y <= h; y++) {
                    top.add(chunk.m_8055_(new BlockPos(x, y, z)));
                }
            }
        }
        return top;
    }

    @Test
    void carvingKeepsTheTopFourBlocksAndRefillsSurfaceWater() {
        SHChunkGeneratorNoise generator = noiseGenerator(noiseBiomes(), OVERWORLD);
        // Chunk (-1, -1) starts at block (-16, -16), which is local (4080, 4080) of area (-1, -1).
        // ModHost gave that column height 50.
        WorldGenRegion region = region(new ChunkPos(-1, -1));
        ProtoChunk chunk = filled(generator, region);
        List<Object> top = topFourBlocks(chunk);
        // Column (0, 0) is sea from 50 up; take away its top water block.
        chunk.m_6978_(new BlockPos(0, 62, 0), AIR, false);
        generator.m_213679_(region, SEED, RANDOM, region.m_7062_(), new StructureManager(), chunk, GenerationStep.Carving.AIR);
        // The carving mask must be non-empty, so the step really carved before the checks on the
        // top blocks and on the water refill.
        assertTrue(chunk.m_183613_(GenerationStep.Carving.AIR).count() > 0, "the carver started in this chunk cut its hole");
        assertEquals(top, topFourBlocks(chunk));
        assertEquals(WATER, chunk.m_8055_(new BlockPos(0, 62, 0)));
    }

    @Test
    void otherHostStepsBuildSurfaceSpawnAndAnswerHeightColumnAndDebug() {
        SHBiomeSourceNoise biomes = noiseBiomes();
        SHChunkGeneratorNoise generator = noiseGenerator(biomes, OVERWORLD);
        ChunkPos pos = new ChunkPos(-1, -1);
        WorldGenRegion region = region(pos);
        ProtoChunk chunk = filled(generator, region);
        generator.m_214194_(region, new StructureManager(), RANDOM, chunk);
        assertTrue(RANDOM.m_224580_().asked.contains(pos));
        // Cleared so that only the two spawn calls below are recorded.
        NaturalSpawner.ASKED.clear();
        generator.m_6929_(region);
        noiseGenerator(biomes, new NoiseGeneratorSettings(OVERWORLD.f_64439_(), WATER, null, 63, true, false)).m_6929_(region);
        // Both generators are asked to spawn, but only one position is recorded. The generator
        // whose settings have the first flag true added nothing.
        assertEquals(List.of(pos), NaturalSpawner.ASKED, "mobs are left out when the settings say so");

        // Block (-11, -6) is local (4085, 4090), the column ModHost set to 90.
        assertEquals(90, generator.m_214096_(-11, -6, Heightmap.Types.WORLD_SURFACE_WG, chunk, RANDOM));
        NoiseColumn column = generator.m_214184_(-11, -6, chunk, RANDOM);
        assertEquals(-64, column.minY());
        assertEquals(384, column.column().length);
        // Index 0 is y -64 and index 383 is y 319.
        assertEquals(STONE, column.column()[0]);
        assertEquals(Blocks.f_50016_.m_49966_(), column.column()[383]);

        List<String> lines = new ArrayList<>();
        generator.m_213600_(lines, RANDOM, new BlockPos(-11, 64, -6));
        biomes.m_207301_(lines, new BlockPos(-11, 64, -6), RANDOM.m_224579_());
        // One line from the generator and one from the biome source, each checked by its prefix
        // and one marker.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("NoiseRouter T: ") && lines.get(0).contains(" N: "), lines.get(0));
        assertTrue(lines.get(1).startsWith("Biome builder PV: ") && lines.get(1).contains(" H: "), lines.get(1));
    }
    @Test
    void flatGeneratorFillsFromTheMapsWithOrWithoutTheStructureStep() {
        SHChunkGenerator flat = flatGenerator();
        WorldGenRegion region = region(new ChunkPos(-1, -1));
        ProtoChunk chunk = chunk(region);
        Blender blender = Blender.m_190202_(region);
        // With structures turned off the structure step never runs; the seed then comes from the server.
        flat.m_213974_(null, blender, RANDOM, new StructureManager(), chunk).join();
        // Runs the structure step with an empty structure_set registry and a null template
        // manager.
        flat.m_255037_(REGISTRIES, flat.m_255169_(new Registry<>(ResourceKey.createRegistry("structure_set")), RANDOM, SEED), new StructureManager(), chunk, null);
        flat.m_213908_(null, RANDOM, blender, new StructureManager(), chunk).join();
        assertEquals(Set.of(biome(Biomes.f_48202_)), biomesOf(chunk));
        // Local (5, 10) of chunk (-1, -1) is block (-11, -6), the 90-high column, so stone ends at
        // 89 and air starts at 90.
        assertEquals(Blocks.f_152550_.m_49966_(), chunk.m_8055_(new BlockPos(5, -64, 10)));
        assertEquals(Blocks.f_152550_.m_49966_(), chunk.m_8055_(new BlockPos(5, -1, 10)));
        assertEquals(STONE, chunk.m_8055_(new BlockPos(5, 89, 10)));
        assertEquals(AIR, chunk.m_8055_(new BlockPos(5, 90, 10)));
        // Base height and column answer from that terrain, not from the flat layers.
        assertEquals(90, flat.m_214096_(-11, -6, Heightmap.Types.WORLD_SURFACE_WG, chunk, RANDOM));
        NoiseColumn column = flat.m_214184_(-11, -6, chunk, RANDOM);
        assertEquals(384, column.column().length);
        // Compares all 384 heights, offset by 64, so column index 0 is y -64.
        for (int y = -64; y < 320; y++) {
            assertEquals(chunk.m_8055_(new BlockPos(5, y, 10)), column.column()[y + 64], "y " + y);
        }
    }
}
