package com.ralverix.arena;

import com.ralverix.registry.ModWorldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks the loaded Sanctum hearts, per dimension on the server and in a single
 * list on the client, and answers position lookups against their arenas.
 */
public final class SanctumZones {

    private SanctumZones() {}

    /** server-side: loaded hearts, keyed by their level's dimension */
    private static final Map<ResourceKey<Level>, List<SanctumHeartBlockEntity>> SERVER = new HashMap<>();
    /** client-side: loaded hearts */
    private static final List<SanctumHeartBlockEntity> CLIENT = new ArrayList<>();

    public static void add(SanctumHeartBlockEntity heart) {
        Level level = heart.m_58904_();
        // A heart with no level yet is not tracked.
        if (level == null) return;
        // Client levels share one list; server levels get a list per dimension, created on first
        // use.
        List<SanctumHeartBlockEntity> list = level.f_46443_
                ? CLIENT : SERVER.computeIfAbsent(level.m_46472_(), k -> new ArrayList<>());
        // A heart loaded twice is kept once.
        if (!list.contains(heart)) list.add(heart);
    }

    public static void remove(SanctumHeartBlockEntity heart) {
        // Clears only the side of the heart's level, so each side's lists are changed only by
        // that side's thread. A heart with no level is cleared from both.
        Level level = heart.m_58904_();
        if (level == null || level.f_46443_) CLIENT.remove(heart);
        if (level == null || !level.f_46443_) {
            for (List<SanctumHeartBlockEntity> list : SERVER.values()) list.remove(heart);
        }
    }

    public static void clearServer() { SERVER.clear(); }

    public static void clearClient() { CLIENT.clear(); }

    public static List<SanctumHeartBlockEntity> loaded(Level level) {
        // Returns the live list, not a copy. The empty fallback cannot be modified.
        if (level.f_46443_) return CLIENT;
        List<SanctumHeartBlockEntity> list = SERVER.get(level.m_46472_());
        return list == null ? Collections.emptyList() : list;
    }

    @Nullable
    public static SanctumHeartBlockEntity coreAt(Level level, BlockPos pos) {
        List<SanctumHeartBlockEntity> list = loaded(level);
        for (int i = 0; i < list.size(); i++) {
            SanctumHeartBlockEntity h = list.get(i);
            // Removed hearts are skipped. When arenas overlap, the first loaded match wins.
            if (!h.m_58901_() && h.frame().inCore(pos)) return h;
        }
        return null;
    }

    @Nullable
    public static SanctumHeartBlockEntity arenaAt(Level level, Vec3 pos, double margin) {
        List<SanctumHeartBlockEntity> list = loaded(level);
        for (int i = 0; i < list.size(); i++) {
            SanctumHeartBlockEntity h = list.get(i);
            if (!h.m_58901_() && h.frame().inArena(pos, margin)) return h;
        }
        return null;
    }

    @Nullable
    public static SanctumHeartBlockEntity nearest(Level level, Vec3 pos, double range) {
        SanctumHeartBlockEntity best = null;
        // Compares squared distances, so range is squared once. A heart exactly at range is
        // excluded, and on a tie the earlier heart wins.
        double bestD = range * range;
        List<SanctumHeartBlockEntity> list = loaded(level);
        for (int i = 0; i < list.size(); i++) {
            SanctumHeartBlockEntity h = list.get(i);
            if (h.m_58901_()) continue;
            double d = h.frame().arenaCenter().m_82557_(pos);
            if (d < bestD) { bestD = d; best = h; }
        }
        return best;
    }

    /**
     * Whether the position lies in a piece of the {@link ModWorldgen#DAWNLESS_SANCTUM}
     * structure, or inside the world box of a loaded heart's frame. False when
     * the position is not loaded or the structure is not registered.
     */
    public static boolean insideSanctum(ServerLevel level, BlockPos pos) {
        // Unloaded positions answer false before the structure lookup.
        if (!level.m_46749_(pos)) return false;
        Structure structure = level.m_9598_()
                .m_175515_(Registries.f_256944_).m_6246_(ModWorldgen.DAWNLESS_SANCTUM);
        if (structure == null) return false;
        // Structure pieces are checked first; heart frames then cover hearts outside any generated
        // piece.
        if (level.m_215010_().m_220494_(pos, structure).m_73603_()) return true;
        List<SanctumHeartBlockEntity> list = loaded(level);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).frame().worldBox().m_71051_(pos)) return true;
        }
        return false;
    }
}
