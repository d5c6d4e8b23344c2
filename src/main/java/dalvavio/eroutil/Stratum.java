/*
 * Stores layers by their top boundary height, with per-layer kerosion and kthermal values. It maps
 * a height to its layer or pulls a height back inside a layer. Boundaries must ascend; the last
 * layer has no top, and its height entry is never read.
 */
package dalvavio.eroutil;

public class Stratum {
    public int layer_count;
    public float[] height;
    public float[] kerosion;
    public float[] kthermal;
    public Stratum(int layer_count) {
        this.layer_count = layer_count;
        this.height = new float[layer_count];
        this.kerosion = new float[layer_count];
        this.kthermal = new float[layer_count];
    }
    /**
     * Returns the first layer whose top exceeds the height, and otherwise the last layer. With
     * tops 10 and 20, heights 5, 15 and 25 give 0, 1 and 2; exactly 10 gives 1.
     */
    public int getlayerindex(float height) {
        int lc = layer_count-1;
        for(int i=0;i<layer_count-1;i++) {
            if(height<this.height[i]) {
                lc = i; 
                break;
            }
        }
        return lc;
    }
    /**
     * Pulls a height back into its layer, 0.01 inside the boundary; with fewer than two layers it is
     * returned unchanged.
     */
    public float clampheight(int layerindex,float height) {
        if(layer_count<2)
            return height;
        if(layerindex==0) {
            if(height<this.height[0])
                return height;
            return this.height[0]-0.01f;
        }
        if(layerindex == layer_count-1) {
            if(height>this.height[layerindex-1])
                return height;
            return this.height[layerindex-1]+0.01f;
        }
        if(height<this.height[layerindex-1])
            return this.height[layerindex-1]+0.01f;
        if(height>this.height[layerindex])
            return this.height[layerindex]-0.01f;
        return height; 
    }
}
