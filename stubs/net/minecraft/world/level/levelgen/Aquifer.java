// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

/** The fluids of a chunk; the stand-in carver cuts air only, so it asks none. */
public class Aquifer {
    public interface FluidPicker {
        FluidStatus at(int x, int y, int z);
    }

    /** The fluid that fills what lies below level. */
    public record FluidStatus(int level, BlockState state) {
    }
}
