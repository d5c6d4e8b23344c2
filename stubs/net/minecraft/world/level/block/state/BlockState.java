// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** A block has one state here. */
public record BlockState(Block block) {
    @Override
    public String toString() {
        return block.name;
    }
}
