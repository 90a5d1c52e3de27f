// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (the host is not served here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    // getStructureAt: structure references are not tracked yet, so no start is found.
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        return StructureStart.f_73561_;
    }

    // getStructureWithPieceAt: structure references are not tracked yet, so no start is found.
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> structures) {
        return StructureStart.f_73561_;
    }
}
