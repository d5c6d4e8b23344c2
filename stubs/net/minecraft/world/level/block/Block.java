// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final String name;
    public final boolean air, fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean air, boolean fluid) {
        this.name = name;
        this.air = air;
        this.fluid = fluid;
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}
