// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

/** The fluids of a chunk, as its fluid picker gives them. */
public class Aquifer {
    public final FluidPicker picker;

    public Aquifer(FluidPicker picker) {
        this.picker = picker;
    }

    public interface FluidPicker {
        FluidStatus at(int x, int y, int z);
    }

    /** The fluid that fills what lies below level. */
    public record FluidStatus(int level, BlockState state) {
    }
}
