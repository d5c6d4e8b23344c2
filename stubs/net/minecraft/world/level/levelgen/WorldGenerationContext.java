// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldGenerationContext {
    public final ChunkGenerator generator;
    public final LevelHeightAccessor level;

    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
        this.generator = generator;
        this.level = level;
    }
}
