// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (the host is not served here).
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

// The host also carries the resource manager.
public record StructurePieceSerializationContext(RegistryAccess registryAccess,
                                                 StructureTemplateManager structureTemplateManager) {
}
