// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.dimension;

public class DimensionType {
    /** The lowest y this world has. */
    public static final int f_156653_ = -64;
}
