// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen.structure;

/** A structure begun at a chunk: how often it is referenced, and whether it is valid. */
public record StructureStart(int m_73608_, boolean m_73603_) {
}
