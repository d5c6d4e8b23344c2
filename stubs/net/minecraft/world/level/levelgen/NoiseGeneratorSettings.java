// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Noise settings: the world's shape, the default fluid, the surface rule (which nothing here
 * reads), the sea level, whether mobs are left out, and whether the old random is used.
 */
public record NoiseGeneratorSettings(Shape f_64439_, BlockState f_64441_, Object f_188871_, int f_64444_, boolean f_64445_, boolean f_209354_) {
    public static final Codec<Holder<NoiseGeneratorSettings>> f_64431_ = new Codec<>("noise_settings");

    /** The lowest y and the height. */
    public record Shape(int f_158688_, int f_64508_) {
    }
}
