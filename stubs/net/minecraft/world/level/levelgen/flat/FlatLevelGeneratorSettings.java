// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen.flat;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** Flat settings: the structure sets it allows (all when empty), one block a layer from the bottom up, and one biome. */
public record FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> m_209810_, List<BlockState> m_161917_, Holder<Biome> m_204921_) {
    public static final Codec<FlatLevelGeneratorSettings> f_70347_ = new Codec<>("flat_settings");

    /**
     * Returns the biome's settings unchanged; the game adjusts them for flat worlds.
     */
    public BiomeGenerationSettings m_226294_(Holder<Biome> biome) {
        return biome.m_203334_().generationSettings();
    }
}
