// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** Places structures on a fixed grid of chunks, spacing chunks apart. */
public class StructurePlacement {
    private final int spacing;

    public StructurePlacement(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Ignores state; no seeded offset or frequency check.
     */
    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return Math.floorMod(chunkX, spacing) == 0 && Math.floorMod(chunkZ, spacing) == 0;
    }
}
