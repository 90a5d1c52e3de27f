// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (the host is not served here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

// Templates are not loaded yet; the host reads them from data packs and the world folder.
public class StructureTemplateManager {
}
