package com.ralverix.combat;

import com.ralverix.arena.SanctumZones;
import com.ralverix.config.GFConfig;
import com.ralverix.network.GFNet;
import com.ralverix.network.S2CCine;
import com.ralverix.registry.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Pilgrim's Step — direction-aware dodge. A successful dodge starts a cooldown,
 * grants i-frames, and tells the client to play the dodge effect along the
 * steering direction. Where it may be used is decided by {@link #allowed}.
 */
public final class PilgrimStep {

    /** Per-harness dial for the dodge. */
    public interface Modifier {
        /** Extra i-frame ticks, on top of the configured base. */
        int extraIFrames(ServerPlayer player);

        /** Cooldown multiplier (1.0 = config as-is). */
        float cooldownScale(ServerPlayer player);

        /** Lets the dodge work outside the sanctum when the mode is sanctum-only. */
        boolean unlocksEverywhere(ServerPlayer player);
    }

    /** Inert default: no extra i-frames, unscaled cooldown, no unlock. */
    public static Modifier modifier = new Modifier() {
        @Override
        public int extraIFrames(ServerPlayer player) {
            return 0;
        }

        @Override
        public float cooldownScale(ServerPlayer player) {
            return 1.0f;
        }

        @Override
        public boolean unlocksEverywhere(ServerPlayer player) {
            return false;
        }
    };

    private PilgrimStep() {
    }

    /** Whether the configured dodge mode lets this player dodge where they stand. */
    public static boolean allowed(ServerPlayer player) {
        // Read on every call, so a changed mode applies at once.
        GFConfig.DodgeMode mode = GFConfig.COMMON.dodgeMode.get();
        if (mode == GFConfig.DodgeMode.DISABLED) return false;
        if (mode == GFConfig.DodgeMode.SANCTUM_ONLY) {
            // The sanctum is only looked up when the modifier does not unlock the dodge.
            return modifier.unlocksEverywhere(player)
                    || SanctumZones.insideSanctum(player.m_284548_(), player.m_20183_());
        }
        return true;
    }

    /**
     * Launch a dodge along steering {@code (dx, dz)}. A near-zero direction does nothing.
     * Every gate is server-side.
     */
    public static void tryDodge(ServerPlayer player, float dx, float dz) {
        if (!player.m_6084_() || player.m_5833_() || player.m_20159_()
                || player.m_5803_() || player.m_21255_() || player.m_6069_()) {
            return;
        }
        if (!allowed(player)) return;

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        PlayerCombat.State s = PlayerCombat.of(player);
        // 2-tick grace so a press slightly before the cooldown ends still counts.
        if (now + 2L < s.dodgeReadyAt) return;

        double len = Math.sqrt(dx * dx + dz * dz);
        // Checked before any state is written, so a press with no direction spends no cooldown; it
        // also keeps the division by len below away from zero.
        if (len < 1.0e-3) return;

        // Floor of 4 ticks whatever the scale. Example: 20 ticks at scale 0.1 rounds to 2 and is
        // raised to 4.
        int cooldown = Math.max(4, Math.round(
                GFConfig.COMMON.dodgeCooldownTicks.get() * modifier.cooldownScale(player)));
        int frames = GFConfig.COMMON.dodgeIFrameTicks.get() + modifier.extraIFrames(player);
        s.dodgeReadyAt = now + cooldown;
        // The i-frame window restarts from now; it is not added to what is left of an earlier one.
        s.iFramesUntil = now + frames;
        // Dodges within 60 ticks of the previous one extend the chain; otherwise it restarts.
        s.recentDodges = now - s.lastDodgeTick > 60L ? 1 : s.recentDodges + 1;
        s.lastDodgeTick = now;

        player.m_36399_(0.2f);
        player.m_183634_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.DODGE.get(), SoundSource.PLAYERS, 0.7f, 0.95f + level.f_46441_.m_188501_() * 0.15f);

        // The visual: normalized direction, the player's id and the cooldown for the client overlay.
        S2CCine fx = new S2CCine(S2CCine.Kind.DODGE_FX, "", "",
                dx / len, 0, dz / len, 0, player.m_19879_(), cooldown);
        // The dodger is sent the effect directly as well as through tracking.
        GFNet.toTracking(player, fx);
        GFNet.toPlayer(player, fx);
    }

    /** Sends the current dodge rules (i-frames, mode, cooldown) to the client. */
    public static void syncRules(ServerPlayer player) {
        // The mode goes out as its ordinal, so reordering DodgeMode changes what clients read.
        GFNet.toPlayer(player, new S2CCine(S2CCine.Kind.DODGE_RULES, "", "",
                0, 0, 0, GFConfig.COMMON.dodgeIFrameTicks.get(), GFConfig.COMMON.dodgeMode.get().ordinal(),
                GFConfig.COMMON.dodgeCooldownTicks.get()));
    }

    /** The horizontal projection of {@code v}. */
    public static Vec3 horizontal(Vec3 v) {
        // Only y is dropped; the result is not normalised and is shorter for steep vectors.
        return new Vec3(v.f_82479_, 0, v.f_82481_);
    }
}
