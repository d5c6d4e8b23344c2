// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

/** The blocks of one column, the first at minY. */
public record NoiseColumn(int minY, BlockState[] column) {
}
