// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Carving {
        /**
         * Minecraft also has LIQUID; this stub has AIR only.
         */
        AIR
    }
}
