// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;

/** A named preset of climate points and their biomes. */
public record MultiNoiseBiomeSourceParameterList(Climate.ParameterList<Holder<Biome>> m_274385_) {
    public static final Codec<Holder<MultiNoiseBiomeSourceParameterList>> f_273930_ = new Codec<>("multi_noise_biome_source_parameter_list");
}
