// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.block;

/** The blocks this mod places, each named by its field. */
public class Blocks {
    public static final Block f_50016_ = new Block("f_50016_", true, false);
    public static final Block f_49990_ = new Block("f_49990_", false, true);
    public static final Block f_49991_ = new Block("f_49991_", false, true);
    public static final Block f_50069_ = new Block("f_50069_", false, false);
    public static final Block f_50228_ = new Block("f_50228_", false, false);
    public static final Block f_50062_ = new Block("f_50062_", false, false);
    public static final Block f_152550_ = new Block("f_152550_", false, false);
}
