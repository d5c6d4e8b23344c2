// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.WorldgenRandom;

/** Spawns no mobs: it records the chunks it was asked for. */
public class NaturalSpawner {
    public static final List<ChunkPos> ASKED = new ArrayList<>();

    public static void m_220450_(WorldGenRegion region, Holder<Biome> biome, ChunkPos pos, WorldgenRandom random) {
        ASKED.add(pos);
    }
}
