// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;

/** The carvers of a biome; this world has one carving step. */
public record BiomeGenerationSettings(List<Holder<ConfiguredWorldCarver<?>>> carvers) {
    /**
     * Ignores the step; Minecraft keeps carvers per step.
     */
    public Iterable<Holder<ConfiguredWorldCarver<?>>> m_204187_(GenerationStep.Carving step) {
        return carvers;
    }
}
