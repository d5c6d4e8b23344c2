/*
 * Gathers numeric and image helpers for heightmap work: a 2D integer hash, smoothstep and linear
 * interpolation, gradient noise built on them, bicubic upsampling, and image reading and writing
 * through ImageIO. hash21 feeds the noise functions: each lattice corner's hash becomes an angle
 * whose sine and cosine form that corner's gradient, and fade and lerp blend the four corner dot
 * products. genTerraPf fills a row-major float grid chunk by chunk through genPerlinf, and
 * BCchazhi2bei doubles such a grid's resolution with the biCubic kernel.
 */
package dalvavio.eroutil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class MyUtil {
    /**
     * Mutable 2D vector; genTerraPf points several chunks at the same instances by reference.
     */
    public static class vector2f{
        public float x;
        public float y;
        public vector2f(float x,float y){
            this.x = x;this.y=y;
        }
    }
    /**
     * Mixes two longs into one 64-bit value with alternating xor-shifts and multiplies that wrap
     * on overflow; equal inputs always give equal outputs, which keeps noise lattices repeatable.
     * The int constants are sign-extended when multiplied into the long, and x>>32 is an
     * arithmetic shift.
     */
    public static long hash21(long x,long y) {
        final int BIT_NOISE1 = 0x8529_7A4D;
        final int BIT_NOISE2 = 0x68E3_1DA4;
        final int BIT_NOISE3 = 0x1B56_C4E9;
        long mangled = 0xffff_ffff_ffff_ffffl;
        mangled ^= x<<8;mangled*= BIT_NOISE1;
        mangled ^= x<<16;mangled*= BIT_NOISE1;
        mangled ^= x>>32;mangled*= BIT_NOISE2;
        mangled += BIT_NOISE2;mangled ^=mangled<<8;
        mangled ^= y<<16;mangled+= BIT_NOISE2;
        mangled*=BIT_NOISE3;mangled^= y<<24;
        mangled*= BIT_NOISE2;mangled^= y>>8;
        mangled*= BIT_NOISE3;mangled^= mangled>>8;
        return mangled;
    }
    /**
     * Quintic smoothstep 6t^5 - 15t^4 + 10t^3: it maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero
     * slope at both ends.
     */
    public static float fade(float t){
        return t*t*t*(t*(t*6-15)+10);
    }
    public static double fade(double t){
        return t*t*t*(t*(t*6-15)+10);
    }
    /**
     * Linear blend: c = 0 gives a, c = 1 gives b, and c = 0.25 between 4 and 8 gives 5.
     */
    public static float lerp(float a,float b,float c){
        return (b-a)*c+a;
    }
    public static double lerp(double a,double b,double c){
        return (b-a)*c+a;
    }
    public static float sProduct(vector2f a,vector2f b){
        return a.x*b.x+a.y*b.y;
    }
    /**
     * Samples seeded gradient noise at a world point. It finds the integer cell, builds a unit
     * gradient per corner from the angle (float)hash21(seed, hash21(cx, cy)), dots each gradient
     * with the offset from its corner, and blends the four results with fade along x and then y.
     * The result is 0 at every integer point, because that corner's offset is zero there.
     */
    public static float getPerlinfAt(double x,double y,long seed){
        int tix = (int)x;
        int tiy = (int)y;
        // The cast truncates toward zero, so negative inputs step down one cell: x = -0.5 casts to
        // 0 and becomes -1, giving offset 0.5. An exact negative integer such as -2.0 becomes -3
        // with offset 1.0, which lands on the same lattice point.
        if(x<0)
            tix--;
        if(y<0)
            tiy--;
        double ofx,ofy;
        ofx = x-tix;
        ofy = y-tiy;
        double td[] = new double[4];
        double vs[][] = new double[4][2];
        vs[0][0] = Math.cos((float)hash21(seed,hash21(tix,tiy)));
        vs[0][1] = Math.sin((float)hash21(seed,hash21(tix,tiy)));
        vs[1][0] = Math.cos((float)hash21(seed,hash21(tix+1,tiy)));
        vs[1][1] = Math.sin((float)hash21(seed,hash21(tix+1,tiy)));
        vs[2][0] = Math.cos((float)hash21(seed,hash21(tix,tiy+1)));
        vs[2][1] = Math.sin((float)hash21(seed,hash21(tix,tiy+1)));
        vs[3][0] = Math.cos((float)hash21(seed,hash21(tix+1,tiy+1)));
        vs[3][1] = Math.sin((float)hash21(seed,hash21(tix+1,tiy+1)));
        double[] v = new double[2];
        v[0]=ofx;v[1]=ofy;
        // Offsets are taken from corners (0,0), (1,0), (0,1) and (1,1), matching vs[0] to vs[3].
        td[0] = v[0]*vs[0][0]+v[1]*vs[0][1];
        v[0]=ofx-1;v[1]=ofy;
        td[1] = v[0]*vs[1][0]+v[1]*vs[1][1];
        v[0]=ofx;v[1]=ofy-1;
        td[2] = v[0]*vs[2][0]+v[1]*vs[2][1];
        v[0]=ofx-1;v[1]=ofy-1;
        td[3] = v[0]*vs[3][0]+v[1]*vs[3][1];
        return (float)lerp(lerp(td[0],td[1],fade(ofx)),
                lerp(td[2],td[3],fade(ofx)),fade(ofy));
    }
    /**
     * Blends four corner gradients at a local point in one unit cell, with x and y expected in
     * 0..1. The corners run around the cell: v[0] at (0,0), v[1] at (1,0), v[2] at (1,1) and v[3]
     * at (0,1), which is why the second lerp pairs tf[3] with tf[2]. With use_fade false the blend
     * is plain bilinear in x and y.
     */
    public static float genPerlinf(vector2f[] v,float x,float y,boolean use_fade){
        int l=1;
        float[] tf = new float[4];
        vector2f vf = new vector2f(0,0);
        vf.x = x;vf.y=y;
        tf[0] = sProduct(v[0],vf);
        vf.x = x-l;vf.y=y;
        tf[1] = sProduct(v[1],vf);
        vf.x = x-l;vf.y=y-l;
        tf[2] = sProduct(v[2],vf);
        vf.x = x;vf.y=y-l;
        tf[3] = sProduct(v[3],vf);
        float out;
        if(use_fade){
            out = lerp(lerp(tf[0],tf[1],fade(x)),
                    lerp(tf[3],tf[2],fade(x)),fade(y));
        }else{
            out = lerp(lerp(tf[0],tf[1],x),
                    lerp(tf[3],tf[2],x),y);
        }
        return out;
    }
    /**
     * Builds a row-major noise grid of xchunk_count*chunk_size by ychunk_count*chunk_size from an
     * unseeded lattice of (xchunk_count+1)*(ychunk_count+1) gradients, so equal sizes always give
     * the same grid. Neighboring chunks reference the same lattice vectors on their shared edge.
     */
    public static float[] genTerraPf(int chunk_size,int xchunk_count,int ychunk_count,boolean use_fade){
        int  length,x,y;
        length = chunk_size;
        x = xchunk_count;y=ychunk_count;
        int pixelWidth = x*length;
        int pixelHeight = y*length;
        float a[] = new float[pixelWidth*pixelHeight];
        vector2f[] v3 = new vector2f[4];
        for(int i=0;i<v3.length;i++)
            v3[i] = new vector2f(0,0);
        vector2f v[] = new vector2f[(x+1)*(y+1)];
        for(int i=0;i<v.length;i++)
            v[i] = new vector2f(0,0);
        for(int i=0;i<x+1;i++){
            for(int j=0;j<y+1;j++){
                // Lattice vertex (i, j) sits at index j*(x+1)+i; its gradient takes sin for x and
                // cos for y of the hash cast to float.
                v[j*(x+1)+i].x=(float)Math.sin((float)hash21(i,j));
                v[j*(x+1)+i].y=(float)Math.cos((float)hash21(i,j));
            }
        }
        for(int i=0;i<x;i++){
            for(int j=0;j<y;j++){
                // Chunk corners follow genPerlinf's order: +1 is the right neighbor, +x+1 is one
                // lattice row down, and +x+2 is down and right. With x = 2, chunk (0, 0) uses
                // vertices 0, 1, 4 and 3.
                v3[0]=v[j*(x+1)+i];
                v3[1]=v[j*(x+1)+i+1];
                v3[2]=v[j*(x+1)+i+x+2];
                v3[3]=v[j*(x+1)+i+x+1];
                for(int k=0;k<length;k++){
                    for(int l=0;l<length;l++){
                        // Pixel (i*length+k, j*length+l) goes into a row of width pixelWidth.
                        // Example: chunk_size 4 with two chunks across gives chunk (1, 0) at k =
                        // 2, l = 3 the index 3*8 + 4 + 2 = 30. The local coordinate k/length stays
                        // below 1, so chunk_size 4 samples 0, 0.25, 0.5 and 0.75.
                        a[j*length*pixelWidth+l*pixelWidth+i*length+k]=
                                MyUtil.genPerlinf(v3,(float)k/length,(float)l/length,use_fade);
                    }
                }
            }
        }
        return a;
    }
    /**
     * Uses the same layout as the other overload, but the lattice is shifted by (xstart, ystart)
     * and mixed with seed. Grids whose starts differ by their chunk count share lattice vectors
     * along the common edge.
     */
    public static float[] genTerraPf(int chunk_size,int xchunk_count,int ychunk_count,int xstart,int ystart,boolean use_fade,long seed){
        int  length,x,y;
        length = chunk_size;
        x = xchunk_count;y=ychunk_count;
        int pixelWidth = x*length;
        int pixelHeight = y*length;
        float a[] = new float[pixelWidth*pixelHeight];
        vector2f[] v3 = new vector2f[4];
        for(int i=0;i<v3.length;i++)
            v3[i] = new vector2f(0,0);
        vector2f v[] = new vector2f[(x+1)*(y+1)];
        for(int i=0;i<v.length;i++)
            v[i] = new vector2f(0,0);
        for(int i=0;i<x+1;i++){
            for(int j=0;j<y+1;j++){
                // The long hash converts to double directly, without the float cast the unseeded
                // overload applies, so the two overloads give different angles for the same hash.
                v[j*(x+1)+i].x=(float)Math.sin(hash21(seed,hash21(i+xstart,j+ystart)));
                v[j*(x+1)+i].y=(float)Math.cos(hash21(seed,hash21(i+xstart,j+ystart)));
            }
        }
        for(int i=0;i<x;i++){
            for(int j=0;j<y;j++){
                v3[0]=v[j*(x+1)+i];
                v3[1]=v[j*(x+1)+i+1];
                v3[2]=v[j*(x+1)+i+x+2];
                v3[3]=v[j*(x+1)+i+x+1];
                for(int k=0;k<length;k++){
                    for(int l=0;l<length;l++){
                        a[j*length*pixelWidth+l*pixelWidth+i*length+k]=
                                MyUtil.genPerlinf(v3,(float)k/length,(float)l/length,use_fade);
                    }
                }
            }
        }
        return a;
    }
    /**
     * Writes a row-major [row][column] array of packed 0xRRGGBB values. Width comes from row 0, so
     * the array must not be empty and every row must be at least that long. setRGB converts into
     * the TYPE_INT_BGR storage, and write failures surface as UncheckedIOException.
     */
    public static void writeImageFromArray(String imageFile, String type, int[][] rgbArray) {
        int width = rgbArray[0].length;
        int height = rgbArray.length;
        int[] data = new int[width * height];
        for(int i=0;i<height;i++){
            for(int j=0;j<width;j++)
                data[i*width+j]=rgbArray[i][j];
        }
        BufferedImage bf = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
        bf.setRGB(0, 0, width, height, data, 0, width);
        try {
            File file = new File(imageFile);
            ImageIO.write(bf, type, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    /**
     * Writes a grayscale image: each value is copied into the blue, green and red bytes, so 0x80
     * becomes 0x808080 and data must hold levels 0..255. Larger values carry into neighboring
     * channels. data is row-major with index j*width+i.
     */
    public static void writeImageFromArray(String imageFile, String type, int[] data, int width, int height){
        BufferedImage bf = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width; i++){
            for (int j = 0; j < height; j++){
                int rgb = (data[j * width + i]) + (data[j * width + i] << 8) + (data[j * width + i] << 16);
                bf.setRGB(i, j, rgb);
            }
        }
        try {
            File file = new File(imageFile);
            ImageIO.write(bf, type, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    /**
     * Writes each row-major value as-is as a packed 0xRRGGBB pixel.
     */
    public static void writeImageFromArray1201(String imageFile, String type, int[] data, int width, int height){
        BufferedImage bf = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width; i++){
            for (int j = 0; j < height; j++){
                int rgb = (data[j * width + i]);
                bf.setRGB(i, j, rgb);
            }
        }
        try {
            File file = new File(imageFile);
            ImageIO.write(bf, type, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    /**
     * Reads an image into a row-major array of packed ARGB ints. It prints a message and returns
     * null when reading fails or ImageIO finds no reader for the format, so callers must check for
     * null. The width is not returned and must be known separately.
     */
    public static int[] readImageFromArray(String imageFile) {
        File file = new File(imageFile);
        BufferedImage bf = null;
        try {
            bf = ImageIO.read(file);
        } catch (IOException e) {
            System.out.println("Error reading file "+imageFile);
            return null;
        }
        if (bf == null) {
            System.out.println("Error reading file "+imageFile);
            return null;
        }
        int width = bf.getWidth();
        int height = bf.getHeight();
        int[] data = new int[width * height];
        bf.getRGB(0, 0, width, height, data, 0, width);
        return data;
    }
    /**
     * Keys cubic kernel with a = -0.5: it is 1 at 0 and 0 at distances 1, 2 and beyond, and
     * nonzero only for |d| < 2. biCubic(0.5) = 0.5625 and biCubic(1.5) = -0.0625, so taps at -1.5,
     * -0.5, 0.5 and 1.5 sum to 1.
     */
    public static float biCubic(float d){
        float d2 = Math.abs(d);
        float a = -0.5f;
        float b;
        if(d2<=1) b = (a+2)*d2*d2*d2 - (a+3)*d2*d2 + 1;
        else if(d2<=2) b = a*d2*d2*d2 - (5*a)*d2*d2 + (8*a)*d2 - (4*a);
        else b = 0.0f;
        return b;    
    }
    // Upscales a w*h grid to 2w*2h, filling the new samples by bicubic interpolation
    public static float[] BCchazhi2bei(float[] input,int w ,int h){
        // Output is 2w by 2h and row-major; input sample (i, j) lands unchanged at (2i, 2j), index
        // j*2*w*2 + i*2.
        float[] o = new float[w*2*h*2];
        for(int j=0;j<h;j++){
            for(int i=0;i<w;i++){
                o[j*2*w*2+i*2]=input[j*w+i];
            }
        }
        for(int j=0;j<h;j++){
            for(int i=0;i<w;i++){
                // Each source cell fills three new samples from its 4x4 neighborhood (offsets
                // -1..2): right of it at (0.5, 0), below at (0, 0.5) and diagonal at (0.5, 0.5).
                float sum=0.0f,weight=0.0f;
                float fx=0.5f;
                // With fy = 0 the vertical weight biCubic(-dj) is 1 for dj = 0 and 0 otherwise, so
                // only row j contributes. Interior horizontal weights are -0.0625, 0.5625, 0.5625
                // and -0.0625; in the last column only the first two remain, a total of 0.5 that
                // the division scales back to 1.
                float fy=0.0f;
                for(int dj=-1;dj<3;dj++){
                    for(int di=-1;di<3;di++){
                        // Neighbors outside the grid are skipped, and the sum is divided by the
                        // weights that remain.
                        if(i+di>-1&&j+dj>-1&&i+di<w&&j+dj<h){
                            sum+=input[(j+dj)*w+i+di]*biCubic(fx-di)*biCubic(fy-dj);
                            weight+=biCubic(fx-di)*biCubic(fy-dj);
                        }
                    }
                }
                o[j*2*w*2+i*2+1]=sum/weight;
                sum=0.0f;weight=0.0f;
                fx=0.0f;
                fy=0.5f;
                for(int dj=-1;dj<3;dj++){
                    for(int di=-1;di<3;di++){
                        if(i+di>-1&&j+dj>-1&&i+di<w&&j+dj<h){
                            sum+=input[(j+dj)*w+i+di]*biCubic(fx-di)*biCubic(fy-dj);
                            weight+=biCubic(fx-di)*biCubic(fy-dj);
                        }
                    }
                }
                // Adding w*2 moves one output row down, to (2i, 2j+1).
                o[j*2*w*2+i*2+w*2]=sum/weight;
                sum=0.0f;weight=0.0f;
                fx=0.5f;
                fy=0.5f;
                for(int dj=-1;dj<3;dj++){
                    for(int di=-1;di<3;di++){
                        if(i+di>-1&&j+dj>-1&&i+di<w&&j+dj<h){
                            sum+=input[(j+dj)*w+i+di]*biCubic(fx-di)*biCubic(fy-dj);
                            weight+=biCubic(fx-di)*biCubic(fy-dj);
                        }
                    }
                }
                // Diagonal sample (2i+1, 2j+1); in the last row or column it lies past the final
                // source sample and is built from the in-grid taps only.
                o[j*2*w*2+i*2+1+w*2]=sum/weight;
            }
        }
        return o;
    }
}
