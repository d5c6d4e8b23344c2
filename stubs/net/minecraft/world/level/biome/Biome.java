// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;

/** A biome, down to the carvers it runs. */
public record Biome(BiomeGenerationSettings generationSettings) {
    public static final Codec<Holder<Biome>> f_47431_ = new Codec<>("biome");
}
