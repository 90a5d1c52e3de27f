// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.BuiltinStructureSets (the host is not served here).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface BuiltinStructureSets {
    ResourceKey<StructureSet> f_209833_ = ResourceKey.m_135785_(Registries.f_256998_, new ResourceLocation("nether_complexes"));
    ResourceKey<StructureSet> f_209835_ = ResourceKey.m_135785_(Registries.f_256998_, new ResourceLocation("end_cities"));
}
