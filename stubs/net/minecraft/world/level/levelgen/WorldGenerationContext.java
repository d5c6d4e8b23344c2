// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** What surface rules may consult; the stand-in surface system needs none of it. */
public class WorldGenerationContext {
    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
    }
}
