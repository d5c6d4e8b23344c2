/*
 * Runs the grid erosion routines on a 64 by 64 cone, an inverted cone as a basin, and a step. The
 * tests check that stone and sediment together keep their total, that river-masked cells are
 * pinned to their river height, that single- and multi-threaded thermal erosion agree, that rain
 * gathers at a basin's bottom, and that the thermal pool threads end.
 */
package dalvavio.wanggeqinshi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ErosionTest {
    private static final int W = 64;

    /** A cone: 40 high at the centre, falling by one per cell. */
    private static float[] cone() {
        float[] map = new float[W * W];
        for (int i = 0; i < W; i++) {
            for (int j = 0; j < W; j++) {
                // Height is 40 minus the distance from (32, 32), floored at 0, so the corners are
                // flat at 0.
                map[i * W + j] = Math.max(0, 40 - (float) Math.hypot(i - W / 2, j - W / 2));
            }
        }
        return map;
    }

    @Test
    void erodeMovesStoneIntoSedimentAndKeepsTheirSum() {
        float[] cone = cone();
        MAP map = GridErosion.erode(cone, W, W, 100);
        double before = 0, after = 0;
        boolean eroded = false;
        for (int i = 0; i < W * W; i++) {
            before += cone[i];
            after += map.cells[i].stone_h + map.cells[i].sedi_h;
            // Erosion counts if any cell lost stone beyond rounding; the sum check allows a
            // relative error of 1e-4.
            eroded |= map.cells[i].stone_h < cone[i] - 1e-4;
        }
        assertTrue(eroded);
        assertEquals(before, after, before * 1e-4);
        // W * W / 2 + W / 2 is row 32, column 32, the peak.
        assertEquals(0, map.cells[W * W / 2 + W / 2].water_h, 1e-6, "rain ran off the peak");
    }

    @Test
    void thermalErosionFlattensSlopesAndPinsRiverCells() {
        float[] cone = cone();
        int[] mask = new int[W * W];
        float[] river = new float[W * W];
        // Three cells right of the peak, at height 37; mask 1 with river 12 pins its stone to 12.
        int pinned = (W / 2) * W + W / 2 + 3;
        mask[pinned] = 1;
        river[pinned] = 12;
        MAP single = GridErosion.thermal(cone, mask, river, W, W, 20);
        MAP threaded = GridErosion.thermalMT(cone, mask, river, W, W, 20);
        assertEquals(12, single.cells[pinned].stone_h);
        assertEquals(12, threaded.cells[pinned].stone_h);
        assertTrue(single.cells[(W / 2) * W + W / 2].stone_h < 45, "the peak (40, raised by 5) wore down");
        for (int i = 0; i < W * W; i++) {
            // The tolerance of 1e-3 allows small float differences between the single and threaded
            // results.
            assertEquals(single.cells[i].stone_h, threaded.cells[i].stone_h, 1e-3);
        }
    }

    @Test
    void rainGathersAtTheBottomOfABasin() {
        float[] basin = cone();
        for (int i = 0; i < basin.length; i++) {
            // 40 minus the cone gives 0 at the centre and 40 at and beyond radius 40.
            basin[i] = 40 - basin[i];
        }
        // The slope cell lies fifteen cells right of the bottom, on the same row.
        int bottom = (W / 2) * W + W / 2, slope = (W / 2) * W + W / 2 + 15;
        for (float[] water : new float[][] {GridErosion.onlywater(basin, W, W, 400), GridErosion.onlywater2(basin, W, W, 400)}) {
            assertTrue(water[bottom] > water[slope], water[bottom] + " <= " + water[slope]);
            assertTrue(water[slope] >= 0);
        }
    }

    @Test
    void thermal2MovesSoilDownhillAndPinsRiverCells() throws InterruptedException {
        float[] step = new float[W * W];
        for (int i = 0; i < W * W; i++) {
            // Columns 0 to 31 stand at 30 and columns 32 to 63 at 10, a 20-high cliff between 31
            // and 32.
            step[i] = i % W < W / 2 ? 30 : 10;
        }
        int[] mask = new int[W * W];
        float[] river = new float[W * W];
        int pinned = 10 * W + 50;
        mask[pinned] = 1;
        river[pinned] = 3;
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MAP map = Thermal2.thermal2MT(step, mask, river, W, W, 3);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(10000);
                assertFalse(thread.isAlive(), "the thermal pool is shut down: " + thread.getName());
            }
        }
        // below is column 32 at the foot of the cliff and above is column 31 at its top, both on
        // row 20.
        MAP.CELL below = map.cells[20 * W + W / 2], above = map.cells[20 * W + W / 2 - 1];
        assertTrue(below.soil_h > 5 && above.soil_h < 5, "soil slid off the step");
        // The pinned cell sits on the low side; it ends with stone at its river height of 3 and no
        // soil.
        assertEquals(3, map.cells[pinned].stone_h);
        assertEquals(0, map.cells[pinned].soil_h);
    }
}
