// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureType (the host is not served here).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
