/*
 * Checks the small numeric and image helpers: the two-input hash, Perlin noise and the fields
 * built from it, image round trips through three writers and one reader, and two-times bicubic
 * upscaling of a linear ramp.
 */
package dalvavio.eroutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MyUtilTest {
    @Test
    void hashDependsOnBothInputsAndTheirOrder() {
        assertEquals(MyUtil.hash21(3, 4), MyUtil.hash21(3, 4));
        // Swapping the arguments changes the hash, so it is not symmetric in its inputs.
        assertNotEquals(MyUtil.hash21(3, 4), MyUtil.hash21(4, 3));
        assertNotEquals(MyUtil.hash21(3, 4), MyUtil.hash21(3, 5));
    }

    @Test
    void perlinNoiseIsZeroAtLatticePointsAndContinuousAcrossCells() {
        // Gradient noise is zero on integer lattice points; (3.5, -1.5) is a cell centre, where it
        // is not.
        assertEquals(0, MyUtil.getPerlinfAt(3, -2, 9), 1e-6);
        assertNotEquals(0, MyUtil.getPerlinfAt(3.5, -1.5, 9), 1e-6);
        for (float[] field : new float[][] {MyUtil.genTerraPf(8, 2, 2, true), MyUtil.genTerraPf(8, 2, 2, 5, 5, true, 9)}) {
            assertEquals(16 * 16, field.length);
            // Row 8 column 8, and row 0 column 8, are lattice points of the 16 by 16 field, so the
            // noise there is zero.
            assertEquals(0, field[8 * 16 + 8], 1e-6);
            assertEquals(0, field[8], 1e-6);
            // The samples either side of the shared cell edge at x = 8 are close.
            assertEquals(field[3 * 16 + 7], field[3 * 16 + 8], 0.2);
        }
    }

    @Test
    void imagesWrittenAndReadBackKeepTheirValues() throws Exception {
        File dir = Files.createTempDirectory("images").toFile();
        int[] gray = {0, 17, 128, 255, 3, 90};
        MyUtil.writeImageFromArray(dir + "/gray.png", "png", gray, 3, 2);
        int[] packed = {0x123456, 70, 315, 0xFFFF, 1, 2};
        MyUtil.writeImageFromArray1201(dir + "/packed.png", "png", packed, 3, 2);
        MyUtil.writeImageFromArray(dir + "/rows.png", "png", new int[][] {{0x010203, 5, 6}, {7, 8, 9}});
        int[] grayBack = MyUtil.readImageFromArray(dir + "/gray.png");
        int[] packedBack = MyUtil.readImageFromArray(dir + "/packed.png");
        int[] rowsBack = MyUtil.readImageFromArray(dir + "/rows.png");
        for (int i = 0; i < 6; i++) {
            // The gray writer puts the value into all three channels, so v comes back as v *
            // 0x010101; the reader's result carries alpha bits, hence the 24-bit mask.
            assertEquals(gray[i] * 0x010101, grayBack[i] & 0xFFFFFF);
            // The packed writer keeps the full 24-bit value, so values above 255 such as 315 and
            // 0xFFFF survive.
            assertEquals(packed[i], packedBack[i] & 0xFFFFFF);
        }
        assertEquals(6, rowsBack.length);
        // The two-dimensional writer takes rows of three, so the last entry of the second row (9)
        // lands at flat index 5.
        assertEquals(9, rowsBack[5] & 0xFF);
        assertNull(MyUtil.readImageFromArray(dir + "/missing.png"));
    }

    @Test
    void bicubicUpscaleKeepsSamplesAndInterpolatesBetween() {
        float[] ramp = new float[16];
        for (int i = 0; i < 16; i++) {
            ramp[i] = i % 4 + 4 * (i / 4);
        }
        float[] out = MyUtil.BCchazhi2bei(ramp, 4, 4);
        assertEquals(64, out.length);
        // Source sample (r, c) lands at output (2r, 2c), so out[2 * 8 + 2] is ramp[5] = 5; on a
        // linear ramp the in-between samples are exact averages, 5.5 toward 6, 7 toward 9 and 7.5
        // toward 10.
        assertEquals(ramp[1 * 4 + 1], out[2 * 8 + 2]);
        assertEquals(5.5f, out[2 * 8 + 3], 1e-5);   // halfway right
        assertEquals(7f, out[3 * 8 + 2], 1e-5);     // halfway down
        assertEquals(7.5f, out[3 * 8 + 3], 1e-5);   // diagonal
    }
}
