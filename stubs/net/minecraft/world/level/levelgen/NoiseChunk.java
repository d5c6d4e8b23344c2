// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.blending.Blender;

/** The noise state of one chunk, down to its aquifer. */
public class NoiseChunk {
    private final Aquifer aquifer = new Aquifer();

    public static NoiseChunk m_224352_(ChunkAccess chunk, RandomState random, Beardifier beardifier, NoiseGeneratorSettings settings, Aquifer.FluidPicker fluids, Blender blender) {
        // This stub ignores every argument, unlike Minecraft, which builds the chunk's noise from
        // them.
        return new NoiseChunk();
    }

    public Aquifer m_188817_() {
        return aquifer;
    }
}
