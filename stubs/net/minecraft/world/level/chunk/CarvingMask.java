// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.chunk;

import java.util.BitSet;

/** The cells of one chunk that carvers have cut, by chunk-local position. */
public class CarvingMask {
    private final BitSet carved = new BitSet();
    private final int minY;

    public CarvingMask(int minY) {
        this.minY = minY;
    }

    public void set(int x, int y, int z) {
        carved.set(((y - minY) << 8) | ((z & 15) << 4) | (x & 15));
    }

    public int count() {
        return carved.cardinality();
    }
}
