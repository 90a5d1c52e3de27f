package com.ralverix.boss;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * What a boss needs from whoever hosts its fight: identity, participants and arena.
 * {@link Signal} is what the boss reports back.
 */
public interface FightHost {

    /** Stable identity for one boss's run. */
    UUID fightId();

    /** False once the fight is no longer running. */
    boolean isFightRunning();

    /** The players taking part in the fight. */
    List<ServerPlayer> participants();

    /**
     * Takes a plain Player, so callers need not hold a ServerPlayer to ask.
     */
    boolean isParticipant(Player player);

    Vec3 arenaCenter();

    double arenaRadius();

    double arenaFloorY();

    /** Something happened to {@code boss} that the host may react to. */
    void onBossSignal(AbstractGodBoss boss, Signal signal);

    /**
     * Signals carry no payload. The host reads any detail from the boss passed alongside.
     */
    enum Signal {
        /** A phase was broken. */
        PHASE_BROKEN,
        /** A new phase started. */
        PHASE_STARTED,
        /** Death started. */
        DEFEAT_STARTED,
        /** Defeat is final. */
        DEFEATED,
        /** The fight escalated. */
        ESCALATED,
        /** A form change is in progress. */
        FORM_BREAKING,
        /** The form changed. */
        FORM_CHANGED,
        /** The previous form was restored. */
        FORM_RESTORED
    }

    /** Floor-ray effect hook; does nothing unless a host overrides it. */
    default void floorRays(int rayMask, int mode) {}
}
