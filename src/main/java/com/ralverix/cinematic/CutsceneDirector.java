package com.ralverix.cinematic;

import com.ralverix.Ralverix;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.config.GFConfig;
import com.ralverix.network.GFNet;
import com.ralverix.network.S2CCine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of the cinematic system. {@link #play} sends the start message to the
 * viewers and registers the scene; {@link #tickAll} steps every active timeline and fires
 * the scene's {@link Cutscene.Beat}s; {@link #end} stops a scene and runs its end callback.
 * Viewers can vote to skip according to the configured skip mode.
 */
public final class CutsceneDirector {

    // Flags sent with the CUTSCENE_START message.
    public static final int FLAG_SHORT = 1;
    /**
     * Set by play() when cinematics are disabled in config; the scene's beats and timeline still
     * run on the server.
     */
    public static final int FLAG_NO_CAMERA = 2;

    private CutsceneDirector() {}

    /** A running scene: what a beat acts on (level, origin, bound boss, viewers). */
    public static final class Running {
        public final Cutscene scene;
        public final ServerLevel level;
        public final Vec3 origin;
        public final float yaw;
        @Nullable public final AbstractGodBoss boss;

        /** Free slot for the caller's own context. */
        public Object data;

        /**
         * Viewers are kept by UUID, so one who leaves the level is skipped by players() rather
         * than removed; only removeViewer() drops a viewer.
         */
        private final List<UUID> viewers = new ArrayList<>();
        private final Set<UUID> skipVotes = new HashSet<>();
        private final Consumer<Boolean> onEnd;
        private int tick;
        private boolean ended;

        Running(Cutscene scene, ServerLevel level, Vec3 origin, float yaw,
                @Nullable AbstractGodBoss boss, Consumer<Boolean> onEnd) {
            this.scene = scene;
            this.level = level;
            this.origin = origin;
            this.yaw = yaw;
            this.boss = boss;
            this.onEnd = onEnd;
        }

        public int tick() { return tick; }

        /** Viewers currently present in this scene's level. */
        public List<ServerPlayer> players() {
            List<ServerPlayer> out = new ArrayList<>(viewers.size());
            for (UUID id : viewers) {
                if (level.m_46003_(id) instanceof ServerPlayer p) {
                    out.add(p);
                }
            }
            return out;
        }

        /** Rotate a local offset by the scene yaw around the origin into a world point. */
        public Vec3 local(double x, double y, double z) {
            // Degrees to radians, negated. With yaw 0 the offset is added unchanged: local(1, 2,
            // 3) at origin (10, 64, 10) gives (11, 66, 13).
            float r = -this.yaw * 0.017453292F;
            double sin = Mth.m_14031_(r);
            double cos = Mth.m_14089_(r);
            return new Vec3(origin.f_82479_ + x * cos + z * sin,
                    origin.f_82480_ + y,
                    origin.f_82481_ - x * sin + z * cos);
        }

        /** Show a dialogue line to the viewers. */
        public void say(String lineKey, int ticks) {
            S2CCine msg = S2CCine.dialogue(lineKey, "", ticks);
            for (ServerPlayer p : players()) {
                GFNet.toPlayer(p, msg);
            }
        }

        /** Show a title card to the viewers. */
        public void title(String titleKey, String subtitleKey, int style, int ticks) {
            S2CCine msg = S2CCine.title(titleKey, subtitleKey, style, ticks);
            for (ServerPlayer p : players()) {
                GFNet.toPlayer(p, msg);
            }
        }

        /** Switch the viewers' music to the given track. */
        public void music(String track, int fadeTicks) {
            S2CCine msg = S2CCine.music(track, fadeTicks);
            for (ServerPlayer p : players()) {
                GFNet.toPlayer(p, msg);
            }
        }

        /** Play a sound at a point in the level. */
        public void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
        }

        /** Play a named clip on the bound boss, if it is still alive. */
        public void clip(String clipName) {
            if (boss != null && boss.m_6084_()) {
                boss.startClip(clipName);
            }
        }
    }

    /**
     * Holds only scenes that have not ended; end() is the only place a scene leaves this list.
     */
    private static final List<Running> ACTIVE = new ArrayList<>();

    // ---------------------------------------------------------------- lifecycle

    /** Start a scene for the given viewers. {@code onEnd} receives {@code skipped} once. */
    public static Running play(Cutscene scene, ServerLevel level, Vec3 origin, float yaw,
                               @Nullable AbstractGodBoss boss, Collection<ServerPlayer> viewers,
                               int flags, Consumer<Boolean> onEnd) {
        Running r = new Running(scene, level, origin, yaw, boss, onEnd);
        int f = flags;
        if (!GFConfig.COMMON.cinematics.get()) {
            f |= FLAG_NO_CAMERA; // cinematics disabled in config
        }
        // 0 is sent in place of an entity id when no boss is bound.
        S2CCine start = new S2CCine(S2CCine.Kind.CUTSCENE_START, scene.id, "",
                origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw,
                boss == null ? 0 : boss.m_19879_(), f);
        for (ServerPlayer p : viewers) {
            // Runs before this scene is in ACTIVE, so it only affects older scenes: the player
            // gets their stop first, and an old scene left empty ends as skipped.
            removeViewer(p); // a player is in at most one scene
            r.viewers.add(p.m_20148_());
            GFNet.toPlayer(p, start);
        }
        // A scene with no viewers still runs its beats until its length; only removeViewer() ends
        // a scene for being empty.
        ACTIVE.add(r);
        return r;
    }

    /** Step every active scene one tick and fire due beats. */
    public static void tickAll() {
        if (ACTIVE.isEmpty()) {
            return;
        }
        for (Running r : new ArrayList<>(ACTIVE)) { // beats may end() a scene mid-loop
            if (r.ended) {
                continue;
            }
            try {
                List<Cutscene.Beat> beats = r.scene.beats;
                // Beats sharing a tick fire in the order they were added, and the loop stops as
                // soon as one ends the scene. Ticks are matched by equality, so a negative beat
                // tick never fires.
                for (int i = 0; i < beats.size() && !r.ended; i++) {
                    if (beats.get(i).tick() == r.tick) {
                        beats.get(i).action().accept(r);
                    }
                }
            } catch (Exception ex) {
                // A failing beat ends the scene instead of leaving viewers stuck in it.
                Ralverix.LOGGER.error("Cutscene {} failed at tick {}; ending it safely",
                        r.scene.id, r.tick, ex);
                // Reported to onEnd as skipped, and the tick is not advanced.
                end(r, true);
                continue;
            }
            // The tick advances after beats, so the first tickAll fires tick-0 beats, and a scene
            // of length 250 ends on the 250th call, after the beats for tick 249.
            r.tick++;
            if (!r.ended && r.tick >= r.scene.length) {
                end(r, false);
            }
        }
    }

    /** Stop a scene (idempotent); runs {@code onEnd(skipped)} in a guard. */
    public static void end(Running r, boolean skipped) {
        if (r.ended) {
            return;
        }
        // Set before anything else so that a beat or onEnd calling end() again returns early.
        r.ended = true;
        ACTIVE.remove(r);
        S2CCine stop = S2CCine.of(S2CCine.Kind.CUTSCENE_STOP);
        // Only viewers present in the scene's level receive the stop message.
        for (ServerPlayer p : r.players()) {
            GFNet.toPlayer(p, stop);
        }
        try {
            r.onEnd.accept(skipped);
        } catch (Exception ex) {
            Ralverix.LOGGER.error("Cutscene {} end callback failed", r.scene.id, ex);
        }
    }

    // ---------------------------------------------------------------- viewers / skip

    public static boolean isWatching(Player player) {
        for (Running r : ACTIVE) {
            if (r.viewers.contains(player.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    /** Drop a player from any scene; a scene left without viewers ends as skipped. */
    public static void removeViewer(ServerPlayer player) {
        for (Running r : new ArrayList<>(ACTIVE)) {
            if (r.viewers.remove(player.m_20148_())) {
                // The leaving player's vote is dropped before the recount, so only the remaining
                // viewers decide.
                r.skipVotes.remove(player.m_20148_());
                GFNet.toPlayer(player, S2CCine.of(S2CCine.Kind.CUTSCENE_STOP));
                if (r.viewers.isEmpty()) {
                    end(r, true);
                } else {
                    checkSkip(r);
                }
            }
        }
    }

    public static void setSkipVote(ServerPlayer player, boolean vote) {
        GFConfig.SkipMode mode = GFConfig.COMMON.skipMode.get();
        if (mode == GFConfig.SkipMode.NOBODY) {
            return;
        }
        for (Running r : new ArrayList<>(ACTIVE)) {
            if (!r.viewers.contains(player.m_20148_())) {
                continue;
            }
            // Votes are not recorded in this mode: a true vote that passes the m_20310_(2) check
            // ends the scene at once, and any other vote does nothing.
            if (mode == GFConfig.SkipMode.OPS_ONLY) {
                if (vote && player.m_20310_(2)) {
                    end(r, true);
                }
                return;
            }
            if (vote) {
                r.skipVotes.add(player.m_20148_());
            } else {
                r.skipVotes.remove(player.m_20148_());
            }
            checkSkip(r);
            // A player is in at most one scene, so the first match is the only one.
            return;
        }
    }

    private static void checkSkip(Running r) {
        if (r.ended) {
            return;
        }
        // Only viewers present in the level count, both for votes and for the total; when none are
        // present nothing happens.
        List<ServerPlayer> players = r.players();
        if (players.isEmpty()) {
            return;
        }
        int votes = 0;
        for (ServerPlayer p : players) {
            if (r.skipVotes.contains(p.m_20148_())) {
                votes++;
            }
        }
        // Skipping needs every present viewer: 3 of 3 ends the scene, while 2 of 3 sends
        // SKIP_STATE with 2 and 3.
        if (votes >= players.size()) {
            end(r, true);
            return;
        }
        S2CCine state = new S2CCine(S2CCine.Kind.SKIP_STATE, "", "",
                0, 0, 0, 0, votes, players.size());
        for (ServerPlayer p : players) {
            GFNet.toPlayer(p, state);
        }
    }

    /** End the scene the player is watching; returns whether there was one. */
    public static boolean forceSkip(ServerPlayer player) {
        // Ends the scene whatever the configured skip mode.
        for (Running r : new ArrayList<>(ACTIVE)) {
            if (r.viewers.contains(player.m_20148_())) {
                end(r, true);
                return true;
            }
        }
        return false;
    }

    /** End every scene in the given level, or all scenes when {@code level} is null. */
    public static void stopAll(@Nullable ServerLevel level) {
        for (Running r : new ArrayList<>(ACTIVE)) {
            // Levels are compared by identity.
            if (level == null || r.level == level) {
                end(r, true);
            }
        }
    }
}
