// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** The structure templates; the stand-in structures use none. */
public class StructureTemplateManager {
}
