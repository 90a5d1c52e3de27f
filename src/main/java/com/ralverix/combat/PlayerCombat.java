package com.ralverix.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Server-side per-player combat state, shared by every harness. Held in memory only:
 * a restart resets it.
 */
public final class PlayerCombat {

    private PlayerCombat() {
    }

    /** Mutable per-player state. Fields are public so mechanics elsewhere can touch them directly. */
    public static final class State {
        /** The tick the next dodge is allowed. */
        public long dodgeReadyAt;
        /** Dodge i-frames are active while the game clock is below this tick. */
        public long iFramesUntil;
        /** Guard pressure accumulated by blocking; breaks the guard at {@link #GUARD_BREAK}. */
        public float guardPressure;
        public long guardPressureTick;
        /** Tick of the last dodge. */
        public long lastDodgeTick;
        /** Dodges chained within 60 ticks of each other. */
        public int recentDodges;
        public long lastEmberTick;
        // Aubade combo state.
        public int aubadeCombo;
        public long aubadeLast;
        public long aubadeHeal;
        public long cauterizedUntil;
        // Kept arc and storm state.
        public int keptCombo;
        public long keptLast;
        public long stormLast;
        public long edictUntil;
        // Per-tick guards: the game tick a trigger last fired, so it fires at most once
        // per tick. -1 means none.
        public long amagoiLast = -1;
        public long unrestLast = -1;
        public long rainLast = -1;
    }

    /**
     * One state per UUID, made on the first of() and kept until forget or clearAll.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    public static State of(Player player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    public static void forget(Player player) {
        STATES.remove(player.m_20148_());
    }

    public static void clearAll() {
        STATES.clear();
    }

    /** True while this player is inside their dodge i-frame window. */
    public static boolean hasIFrames(Player player) {
        // Uses get, not of(), so asking never creates a state.
        State s = STATES.get(player.m_20148_());
        // Strict compare: i-frames set at tick 100 for 10 ticks cover ticks 100 to 109.
        return s != null && player.m_9236_().m_46467_() < s.iFramesUntil;
    }

    public static final float GUARD_BREAK = 4.0f;
    public static final int PERFECT_GUARD_WINDOW = 7;
    public static final float BLOCK_REDUCTION = 0.65f;

    /** Add guard pressure, decaying towards zero; true when the guard breaks. */
    public static boolean addGuardPressure(Player player, float amount) {
        State s = of(player);
        long now = player.m_9236_().m_46467_();
        // Pressure decays one point per 16 ticks since the last update. Example: 3.0 at tick 100,
        // then 2.0 added at tick 132, gives 1.0 + 2.0 = 3.0, under the break. A fresh state starts
        // at tick 0, so its first call decays fully.
        float decayed = s.guardPressure - (now - s.guardPressureTick) / 16.0f;
        s.guardPressure = Math.max(0, decayed) + amount;
        s.guardPressureTick = now;
        if (s.guardPressure >= GUARD_BREAK) {
            // A break empties the pressure.
            s.guardPressure = 0;
            return true;
        }
        return false;
    }

    public static int recentDodges(Player player) {
        State s = STATES.get(player.m_20148_());
        if (s == null) return 0;
        long now = player.m_9236_().m_46467_();
        // Same 60-tick rule as PilgrimStep.tryDodge; a lapsed chain reads as 0 without being
        // stored.
        return now - s.lastDodgeTick > 60 ? 0 : s.recentDodges;
    }
}
