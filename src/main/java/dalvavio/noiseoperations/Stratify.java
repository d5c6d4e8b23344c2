/*
 * Carves layered terraces into a row-major height map in place. A seed gives a tilted plane
 * direction and a layer thickness, each cell above 30 is projected onto that direction to find its
 * layer, and chosen layers are reshaped into steep-then-flat steps. stratifyTAIHANG applies one
 * fixed step between heights 80 and 140 and uses no seed.
 */
package dalvavio.noiseoperations;

public class Stratify {

    /**
     * Java's % keeps the seed's sign, so a negative seed gives negative components and a thickness
     * under 40; seed 37 yields {2, 2, 10, 57}.
     */
    public static int[] getdirandthicknes(int areaseed) {
        int[] result1 = new int[4];
        result1[0] = areaseed % 10 - 5;
        result1[1] = areaseed % 14 - 7;
        result1[2] = 10;
        result1[3] = 40 + areaseed % 20;
        return result1;
    }

    public static void stratify(float[] map, int w, int h, int seed) {
        int[] v = getdirandthicknes(seed);
        float vx = v[0], vy = v[1], vz = v[2];
        int thickness = v[3];

        //归一化
        float r = (float) (1.0 / Math.sqrt(vx * vx + vy * vy + vz * vz));
        vx *= r;
        vy *= r;
        vz *= r;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int p = i * w + j;
                float z = map[p];
                if (z > 30) {
                    r = j * vx + i * vy + z * vz;
                    int band = (int) Math.floor(r);
                    // Integer division truncates toward zero, so negative projections are shifted
                    // down one band; this keeps bands uniform across zero. For thickness 50 and r
                    // = -10, band is -1 and base is -50; r = -50 is still band -1.
                    if(band < 0) band = (band + 1) / thickness - 1;
                    else band /= thickness;
                    int base = band * thickness;
                    band = Math.abs(band);
                    // Only bands whose index is 0 or 1 modulo 9 are terraced, so two of every nine
                    // layers get steps.
                    if (band % 9 < 2) {
                        float z2 = (base + thickness - j * vx - i * vy) / vz;
                        float z1 = (base - j * vx - i * vy) / vz;
                        // z1 and z2 are where the band's lower and upper planes cross this column;
                        // z1 stays z1, the one-tenth mark rises to the band midpoint, and z2 stays
                        // z2, so pieces join without gaps.
                        if (z < 0.1f * z2 + 0.9f * z1) {
                            z = (z - z1) * 5 + z1;
                        } else {
                            z = (z - (0.1f * z2 + 0.9f * z1)) * (1 / 1.8f) + (z1 + z2) * 0.5f;
                        }
                    }
                    // The weights (50-z)/20 and (z-30)/20 sum to 1, fading from the original
                    // height into the terrace; at z = 40 each weight is one half.
                    if (z < 50) {
                        z = map[p] * (50 - z) / 20 + z * (z - 30) / 20;
                    }
                    map[p] = z;
                }
            }
        }
    }

    /**
     * Maps 80..84 onto 80..120 and 84..140 onto 120..140, so both pieces meet at 120 and the
     * band's ends do not move.
     */
    public static void stratifyTAIHANG(float[] map, int w, int h, int seed) {
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int p = i * w + j;
                float z = map[p];
                if (z > 80 && z < 140) {
                    if (z < 84) {
                        z = (z - 80) * 10 + 80;
                    } else {
                        z = (z - 84) * (1.0f / 2.8f) + 80 + 40;
                    }
                }
                map[p] = z;
            }
        }

    }

}
