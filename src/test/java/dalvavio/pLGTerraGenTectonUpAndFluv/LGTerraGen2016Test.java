package dalvavio.pLGTerraGenTectonUpAndFluv;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LGTerraGen2016Test {
    @Test
    void genMapBuildsUpliftContinentHeightAndRiverMaps() {
        LGTerraGen2016.LGTGMAP map = LGTerraGen2016.genMap(7);
        assertEquals(4096 * 4096, map.uplift.length);
        assertEquals(200, map.continent[2048 * 4096 + 2048], "inland at the centre");
        assertEquals(1, map.continent[0], "sea at the corner");
        assertEquals(4096, map.heightmap.length);
        assertEquals(4096, map.heightmap[0].length);
        float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
        int riverCells = 0;
        for (int i = 0; i < 4096; i++) {
            for (int j = 0; j < 4096; j++) {
                assertTrue(Float.isFinite(map.heightmap[i][j]));
                low = Math.min(low, map.heightmap[i][j]);
                high = Math.max(high, map.heightmap[i][j]);
                assertTrue(map.mountain[i][j] >= 0 && map.mountain[i][j] <= 1);
                if (map.rivermask[i][j] > 100) {
                    riverCells++;
                    assertTrue(map.river[i][j] < 255, "a river cell has its river height");
                }
            }
        }
        assertTrue(high > low + 10, "uplift raised the land above the sea");
        assertTrue(riverCells > 1000, "rivers were drawn: " + riverCells);
    }
}
