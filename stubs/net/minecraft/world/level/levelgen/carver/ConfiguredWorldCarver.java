// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen.carver;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;

/**
 * A carver that starts in a chunk with the given probability and cuts a 3 x 3 hole, 6 blocks deep
 * from the surface, in the chunk it starts in only.
 */
public class ConfiguredWorldCarver<C> {
    private final float probability;

    public ConfiguredWorldCarver(float probability) {
        this.probability = probability;
    }

    public boolean m_224896_(WorldgenRandom random) {
        return random.nextFloat() < probability;
    }

    public boolean m_224898_(CarvingContext context, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomes, WorldgenRandom random,
            Aquifer aquifer, ChunkPos start, CarvingMask mask) {
        if (!start.equals(chunk.m_7697_())) {
            return false;
        }
        int cx = 1 + random.nextInt(14), cz = 1 + random.nextInt(14);
        int top = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, cx, cz);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                for (int y = top - 5; y <= top; y++) {
                    chunk.m_6978_(pos.m_122178_(x, y, z), Blocks.f_50016_.m_49966_(), false);
                    mask.set(x, y, z);
                }
            }
        }
        return true;
    }
}
