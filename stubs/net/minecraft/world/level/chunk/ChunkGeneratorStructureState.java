// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** What the structure step knows: the random state, the level seed and the structure sets to try. */
public record ChunkGeneratorStructureState(RandomState m_255046_, long m_254887_, List<Holder<StructureSet>> m_255252_) {
    public static ChunkGeneratorStructureState m_255343_(RandomState random, long seed, BiomeSource biomeSource, Stream<Holder<StructureSet>> sets) {
        // The biome source is dropped here, unlike Minecraft's state, which keeps it to place
        // structures.
        return new ChunkGeneratorStructureState(random, seed, sets.toList());
    }
}
