// Stand-in for Minecraft's net.minecraft.advancements.critereon.LocationPredicate (the host is not served here).
package net.minecraft.advancements.critereon;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// A place: its dimension and the structure whose piece holds it; the host's other tests
// (position ranges, biome, light, block, fluid) are not modelled and are an error when read.
public class LocationPredicate {
    @Nullable
    private final ResourceKey<Level> dimension;
    @Nullable
    private final ResourceKey<Structure> structure;

    private LocationPredicate(@Nullable ResourceKey<Level> dimension, @Nullable ResourceKey<Structure> structure) {
        this.dimension = dimension;
        this.structure = structure;
    }

    public static LocationPredicate fromJson(JsonObject json) {
        for (String key : json.keySet()) {
            if (!key.equals("dimension") && !key.equals("structure")) {
                throw new IllegalArgumentException("Location predicate \"" + key + "\" is not modelled");
            }
        }
        return new LocationPredicate(
                json.has("dimension") ? ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(json.get("dimension").getAsString())) : null,
                json.has("structure") ? ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation(json.get("structure").getAsString())) : null);
    }

    public boolean matches(ServerLevel level, double x, double y, double z) {
        if (dimension != null && !dimension.equals(level.m_46472_())) return false;
        if (structure != null) {
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            Structure s = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(structure);
            if (s == null) return false;
            // getStructureWithPieceAt: the level's start of that structure with a piece holding the place.
            StructureStart start = level.m_215010_().m_220494_(pos, s);
            if (!start.m_73603_()) return false;
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos)) return true;
            }
            return false;
        }
        return true;
    }
}
