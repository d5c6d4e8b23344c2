/*
 * Checks the stratifying operations: the per-seed direction and thickness stay in fixed ranges,
 * stratify leaves low ground alone and reshapes only some bands, a reshaped band has no jump at
 * its split or its top, and the TAIHANG variant maps set heights to set results.
 */
package dalvavio.noiseoperations;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StratifyTest {
    @Test
    void directionAndThicknessStayInRangeForAnySeed() {
        // Integer.MIN_VALUE is included because negating it or taking its absolute value
        // overflows.
        for (int seed : new int[] {0, 9, -9, 12345, -12345, Integer.MIN_VALUE}) {
            int[] v = Stratify.getdirandthicknes(seed);
            assertTrue(v[0] >= -14 && v[0] <= 4 && v[1] >= -20 && v[1] <= 6);
            assertEquals(10, v[2]);
            assertTrue(v[3] >= 21 && v[3] <= 59);
        }
    }

    @Test
    void stratifyReshapesOnlyHighGroundInSomeBands() {
        float[] map = new float[64 * 64];
        for (int i = 0; i < map.length; i++) {
            // The first 8 columns sit at 30; the rest rise by 8 per row from 100, so each row is
            // one height across 56 cells.
            map[i] = i % 64 < 8 ? 30 : 100 + 8 * (i / 64);
        }
        Stratify.stratify(map, 64, 64, 7);
        int changed = 0, kept = 0;
        for (int i = 0; i < map.length; i++) {
            if (i % 64 < 8) {
                assertEquals(30, map[i], "ground at 30 or below is left alone");
            } else if (map[i] == 100 + 8 * (i / 64)) {
                kept++;
            } else {
                changed++;
            }
        }
        assertTrue(changed > 0 && kept > changed, "two bands in nine are reshaped: " + changed + " of " + (changed + kept));
    }

    @Test
    void aReshapedBandIsContinuousAtItsSplitAndItsTop() {
        // Seed 0 gives direction (-5, -7, 10) and thickness 40: at the origin band 1 runs from
        // height z1 to z2 and splits a tenth of the way up.
        float vz = 10 / (float) Math.sqrt(174), z1 = 40 / vz, z2 = 80 / vz;
        for (float z : new float[] {0.1f * z2 + 0.9f * z1, z2}) {
            // Inputs 0.02 apart on either side of a boundary; a jump there would push the outputs
            // more than 0.2 apart.
            float[] below = {z - 0.01f}, above = {z + 0.01f};
            Stratify.stratify(below, 1, 1, 0);
            Stratify.stratify(above, 1, 1, 0);
            assertEquals(below[0], above[0], 0.2f, "at " + z);
        }
    }

    @Test
    void taihangStretchesThenCompressesTheBandFrom80To140() {
        float[] map = {79, 82, 84, 112, 150};
        Stratify.stratifyTAIHANG(map, 5, 1, 0);
        // 79 and 150 lie outside the band and are kept; inside it 82 goes to 100 and 84 to 120, a
        // stretch, while 112 goes only to 130, a compression.
        assertArrayEquals(new float[] {79, 100, 120, 130, 150}, map, 1e-4f);
    }
}
