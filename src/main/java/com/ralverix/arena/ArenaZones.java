package com.ralverix.arena;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Loaded arena heart blocks, server-side per dimension and on the client. */
public final class ArenaZones {

    private ArenaZones() {}

    /**
     * Server hearts are kept per dimension key, so a lookup only scans the hearts of its own
     * level.
     */
    private static final Map<ResourceKey<Level>, List<ArenaHeart>> SERVER = new HashMap<>();
    private static final List<ArenaHeart> CLIENT = new ArrayList<>();

    public static void add(ArenaHeart heart) {
        var level = heart.m_58904_();
        if (level == null) return;
        List<ArenaHeart> list = level.f_46443_
                ? CLIENT
                : SERVER.computeIfAbsent(level.m_46472_(), d -> new ArrayList<>());
        // Adding the same heart again leaves a single entry, so each heart is visited once per
        // scan.
        if (!list.contains(heart)) list.add(heart);
    }

    /**
     * Only the lists of the heart's own side are searched, so each side's lists are changed only
     * by that side's thread. A heart with no level is removed from both.
     */
    public static void remove(ArenaHeart heart) {
        var level = heart.m_58904_();
        if (level == null || level.f_46443_) CLIENT.remove(heart);
        if (level == null || !level.f_46443_) {
            for (var list : SERVER.values()) list.remove(heart);
        }
    }

    public static void clearServer() { SERVER.clear(); }

    public static void clearClient() { CLIENT.clear(); }

    public static List<ArenaHeart> loaded(Level level) {
        if (level.f_46443_) return CLIENT;
        // The returned list is the live store, and for an unknown dimension it is an immutable
        // empty list; callers must not modify it.
        return SERVER.getOrDefault(level.m_46472_(), Collections.emptyList());
    }

    /** The loaded heart whose ward covers this block, if any. */
    @Nullable
    public static ArenaHeart wardedAt(Level level, BlockPos pos) {
        List<ArenaHeart> list = loaded(level);
        // When zones overlap, the first match in insertion order wins.
        for (int i = 0; i < list.size(); i++) {
            ArenaHeart heart = list.get(i);
            if (!heart.m_58901_() && heart.isWarded(pos)) return heart;
        }
        return null;
    }

    /** The zone, if any, whose dome holds the point. */
    @Nullable
    public static ArenaHeart arenaAt(Level level, Vec3 point, double inset) {
        List<ArenaHeart> list = loaded(level);
        for (int i = 0; i < list.size(); i++) {
            ArenaHeart heart = list.get(i);
            if (!heart.m_58901_() && heart.inDome(point, inset)) return heart;
        }
        return null;
    }

    /** The zone whose arena centre is nearest within range. */
    @Nullable
    public static ArenaHeart nearest(Level level, Vec3 point, double range) {
        ArenaHeart best = null;
        // Distances are compared against range squared, and only a strictly smaller d replaces the
        // bound. With range 10 the bound is 100, and a heart at exactly 100 is not returned.
        double bestD = range * range;
        List<ArenaHeart> list = loaded(level);
        for (int i = 0; i < list.size(); i++) {
            ArenaHeart heart = list.get(i);
            if (heart.m_58901_()) continue;
            double d = heart.arenaCenter().m_82557_(point);
            if (d < bestD) {
                bestD = d;
                best = heart;
            }
        }
        return best;
    }
}
