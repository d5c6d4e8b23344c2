// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.RandomState;

/** What a carver may consult; the stand-in carver needs none of it. */
public class CarvingContext {
    public CarvingContext(ChunkGenerator generator, RegistryAccess registries, LevelHeightAccessor level, NoiseChunk noise, RandomState random, Object surfaceRule) {
    }
}
