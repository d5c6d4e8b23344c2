// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/** For each column, the first y above every block that the type counts. */
public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.block().air),
        OCEAN_FLOOR_WG(state -> !state.block().air && !state.block().fluid);

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public Predicate<BlockState> m_64299_() {
            return counts;
        }
    }

    private final Types type;
    private final int[] firstFree = new int[256];

    public Heightmap(Types type, int minY) {
        this.type = type;
        Arrays.fill(firstFree, minY);
    }

    /** Raises the column when a counted block is set at or above its top; true if it rose. */
    public boolean m_64249_(int x, int y, int z, BlockState state) {
        int i = ((z & 15) << 4) | (x & 15);
        // This stub never lowers a column; Minecraft's heightmap scans down when its top block
        // stops counting.
        if (type.counts.test(state) && y >= firstFree[i]) {
            firstFree[i] = y + 1;
            return true;
        }
        return false;
    }

    public int firstFree(int x, int z) {
        return firstFree[(z << 4) | x];
    }
}
