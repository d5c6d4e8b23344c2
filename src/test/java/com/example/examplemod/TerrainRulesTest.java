package com.example.examplemod;

import static com.example.examplemod.ModHost.*;
import static org.junit.jupiter.api.Assertions.*;

import dalvavio.eroutil.MyUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.blending.Blender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** The column rules of the terrain fill, the area grid at negative coordinates, and the caches. */
class TerrainRulesTest {
    /**
     * The flat generator gets a structure-set registry and a chunk at the origin first, so both
     * generators meet the same column and height rules.
     */
    static Stream<ChunkGenerator> generators() {
        SHChunkGenerator flat = flatGenerator();
        flat.m_255037_(REGISTRIES, flat.m_255169_(new Registry<>(ResourceKey.createRegistry("structure_set")), RANDOM, SEED), new StructureManager(), chunk(region(new ChunkPos(0, 0))), null);
        return Stream.of(noiseGenerator(noiseBiomes(), OVERWORLD), flat);
    }

    /** Stone up to ground, then water up to waterTop, then air. */
    private static void assertColumn(ProtoChunk chunk, int x, int z, int ground, int waterTop) {
        // Every column is stone from y 0 up to its ground, inclusive.
        assertEquals(STONE, chunk.m_8055_(new BlockPos(x, 0, z)));
        assertEquals(STONE, chunk.m_8055_(new BlockPos(x, ground, z)));
        for (int y = ground + 1; y <= waterTop; y++) {
            assertEquals(WATER, chunk.m_8055_(new BlockPos(x, y, z)), "y " + y);
        }
        // The block just above waterTop is air, so the fill stops there.
        assertEquals(AIR, chunk.m_8055_(new BlockPos(x, waterTop + 1, z)));
    }

    @ParameterizedTest
    @MethodSource("generators")
    void columnsFollowSeaAndRiverRules(ChunkGenerator generator) {
        // Chunk (-1, -1) holds blocks -16 to -1, so local x 0 is world x -16.
        WorldGenRegion region = region(new ChunkPos(-1, -1));
        ProtoChunk chunk = chunk(region);
        // The fill runs with no executor and is joined, so the chunk is complete before any block
        // is read.
        generator.m_213974_(null, Blender.m_190202_(region), RANDOM, new StructureManager(), chunk).join();
        assertColumn(chunk, 0, 0, 49, 62);   // land at 50 is sea, filled up to 63
        assertColumn(chunk, 1, 0, 64, 69);   // river value 105 cuts 5 blocks into land at 70 and fills them
        assertColumn(chunk, 2, 0, 61, 63);   // the same river at 64 keeps its bed at 62 and its top
        assertColumn(chunk, 3, 0, 69, 69);   // a river value of 50 on land leaves it dry
        assertColumn(chunk, 5, 10, 89, 89);  // rows of the map are z, columns x
        assertColumn(chunk, 10, 5, 69, 69);
    }

    @ParameterizedTest
    @MethodSource("generators")
    void baseHeightIsTheFirstFreeYOverThePlacedTerrain(ChunkGenerator generator) {
        WorldGenRegion region = region(new ChunkPos(-1, -1));
        ProtoChunk chunk = chunk(region);
        generator.m_213974_(null, Blender.m_190202_(region), RANDOM, new StructureManager(), chunk).join();
        for (Heightmap.Types type : Heightmap.Types.values()) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // x - 16 and z - 16 turn local columns into world blocks of chunk (-1, -1).
                    // The base height is one above the heightmap, the first free y.
                    assertEquals(chunk.m_5885_(type, x, z) + 1, generator.m_214096_(x - 16, z - 16, type, chunk, RANDOM), type + " at " + x + ", " + z);
                }
            }
        }
    }

    @Test
    void negativeBlocksFloorIntoTheirArea() {
        SHChunkGeneratorNoise generator = noiseGenerator(noiseBiomes(), OVERWORLD);
        ProtoChunk chunk = chunk(region(new ChunkPos(-1, -1)));
        // Block -4096 floors to area -1. Block -1 also floors to -1, where truncation toward zero
        // would give area 0.
        assertEquals(80, generator.m_214096_(-4096, -6, Heightmap.Types.WORLD_SURFACE_WG, chunk, RANDOM));
        assertEquals(70, generator.m_214096_(-1, -1, Heightmap.Types.WORLD_SURFACE_WG, chunk, RANDOM));
    }

    @Test
    void cachesKeepTheEightMostRecentlyUsedAreas() throws Exception {
        // One full area of 4096 by 4096 values, reused for every file this test writes.
        int[] fill = new int[4096 * 4096];
        // Nine areas, one more than the cache holds.
        for (int k = 0; k <= 8; k++) {
            Arrays.fill(fill, k);
            writeArea(10, k, fill, null, null);
        }
        int[][] served = new int[9][];
        // Loading areas 0 to 7 fills all eight slots, and area 0 is the oldest use.
        for (int k = 0; k < 8; k++) {
            served[k] = SHTerrainGenerator.getAreaheightmap(SEED, 10, k);
        }
        // == checks the very same array, so this is a cache hit and not a new read.
        assertTrue(served[0] == SHTerrainGenerator.getAreaheightmap(SEED, 10, 0), "a hit");
        // Area 1 is now the least recently used, so area 8 takes its slot and area 0 keeps its own.
        assertTrue(served[1] == SHTerrainGenerator.getAreaheightmap(SEED, 10, 8), "the least recently used slot");
        // The evicted slot's array is filled in place, so the old reference to area 1 now shows
        // area 8.
        assertEquals(8, served[1][0]);
        assertEquals(0, served[0][0]);

        // writeArea was given no river, uplift or slope data, so these maps have no file and come
        // back null.
        assertNull(SHTerrainGenerator.getAreaRivermap(SEED, 10, 0));
        assertNull(SHTerrainGenerator.getAreaUpliftmap(SEED, 10, 0));
        assertNull(SHTerrainGenerator.getAreaSlopemap(SEED, 10, 0));
        Arrays.fill(fill, 101);
        // The river map is read once its file exists; a null result is not kept.
        MyUtil.writeImageFromArray(areaFile(10, 0, "river"), "png", fill, 4096, 4096);
        assertEquals(101, SHTerrainGenerator.getAreaRivermap(SEED, 10, 0)[4095]);

        // A height file that cannot be read gives null and takes no slot; once it is good, it is read.
        Files.writeString(Path.of(areaFile(10, 9, "height")), "not an image");
        assertNull(SHTerrainGenerator.getAreaheightmap(SEED, 10, 9));
        Arrays.fill(fill, 9);
        writeArea(10, 9, fill, null, null);
        assertEquals(9, SHTerrainGenerator.getAreaheightmap(SEED, 10, 9)[0]);
    }
}
