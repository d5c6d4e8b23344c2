// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import java.util.Random;

public class LegacyRandomSource extends Random {
    public LegacyRandomSource(long seed) {
        super(seed);
    }
}
