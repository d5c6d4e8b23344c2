// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import java.util.concurrent.ThreadLocalRandom;

public class RandomSupport {
    /** A new seed each call. */
    public static long m_224599_() {
        return ThreadLocalRandom.current().nextLong();
    }
}
