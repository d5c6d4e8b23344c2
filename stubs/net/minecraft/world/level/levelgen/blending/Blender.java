// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen.blending;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.biome.BiomeResolver;

/** Would blend new chunks into old ones; a world of new chunks has nothing to blend. */
public class Blender {
    public static Blender m_190202_(WorldGenRegion region) {
        return new Blender();
    }

    public BiomeResolver m_183383_(BiomeResolver resolver) {
        return resolver;
    }
}
