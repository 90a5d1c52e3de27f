package com.ralverix.combat;

import com.ralverix.Ralverix;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModDamageTypes;
import com.ralverix.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Delayed weapon effects: closures scheduled to run a number of game ticks later,
 * plus the shared thunder strikes those closures use.
 *
 * The scheduler stores closures only; anything a closure needs that may change
 * between schedule and fire time must be captured or re-checked by the closure itself.
 */
public final class KeptStorm {

    /**
     * A closure due once its own level's game time reaches at; each task reads the clock of the
     * level it was scheduled on.
     */
    private static final class Task {
        final ServerLevel level;
        final long at;
        final Runnable run;
        Task(ServerLevel level, long at, Runnable run) {
            this.level = level;
            this.at = at;
            this.run = run;
        }
    }

    private static final List<Task> TASKS = new ArrayList<>();
    private static final List<Task> DUE = new ArrayList<>();

    /** Run {@code run} once, {@code ticks} game ticks from now. Runs next tick at the earliest. */
    public static void later(ServerLevel level, int ticks, Runnable run) {
        // Delays below 1 are raised to 1, so the task is always due on a later tick, never this
        // one. Example: at game time 1000 with ticks 2, it runs once the level clock reads 1002.
        TASKS.add(new Task(level, level.m_46467_() + Math.max(1, ticks), run));
    }

    /** Once per server tick: fire whatever is due. Called from RegaliaRules' ServerTickEvent.END. */
    public static void tickAll() {
        if (TASKS.isEmpty()) return;
        // Walks backwards so remove(i) never shifts an entry not yet visited.
        for (int i = TASKS.size() - 1; i >= 0; i--) {
            Task t = TASKS.get(i);
            if (t.level.m_46467_() >= t.at) {
                // Due tasks are moved out before any of them runs, so a closure calling later()
                // only appends to TASKS and never disturbs this pass.
                TASKS.remove(i);
                DUE.add(t);
            }
        }
        // DUE was filled back to front, so reading it backwards runs due tasks in the order they
        // were scheduled.
        for (int i = DUE.size() - 1; i >= 0; i--) {
            try {
                DUE.get(i).run.run();
            } catch (RuntimeException e) {
                // One closure throwing must not stop the others from running.
                Ralverix.LOGGER.error("A delayed weapon effect failed", e);
            }
        }
        DUE.clear();
    }

    /** Server stopped — drop pending strikes; their levels are going away. */
    public static void clear() {
        TASKS.clear();
        DUE.clear();
    }

    /** Number of tasks still waiting to run. */
    public static int pending() {
        return TASKS.size();
    }

    /** A living thing that is fair game for a strike from {@code player}'s hand. */
    public static boolean foe(Player player, LivingEntity e) {
        if (e == player || !e.m_6084_() || e instanceof ArmorStand) return false;
        if (e instanceof OwnableEntity o && o.m_269323_() == player) return false;
        if (e instanceof Player other && !player.m_7099_(other)) return false;
        return true;
    }

    /** Thunder damage credited to the wielder. */
    public static DamageSource thunder(ServerPlayer owner) {
        // The thunder has no direct entity, only the owner as cause; RegaliaRules.onHurt requires
        // the direct entity to be the player, so bolts never lay Unrest.
        return new DamageSource(ModDamageTypes.holder(owner.m_9236_(), ModDamageTypes.THUNDER), null, owner);
    }

    /**
     * One bolt on one target: lightning sprite, burst and sound, then reset its
     * invulnerability window and deal {@code damage} as thunder. Does nothing if
     * either side is dead or they are in different levels.
     */
    public static void bolt(ServerPlayer owner, LivingEntity target, float damage, boolean ink) {
        // Re-checked at fire time, since the bolt usually runs ticks after it was scheduled.
        if (!target.m_6084_() || target.m_9236_() != owner.m_9236_() || !owner.m_6084_()) return;
        ServerLevel level = owner.m_284548_();
        Vec3 p = target.m_20182_();
        Sprites.upright(level, SpriteId.BOLT_SMALL, p, 0.8f, ink, 0);
        Vfx.burst(level, p.m_82520_(0, target.m_20206_() * 0.5, 0), 8, 0.35f, ink ? 9 : 8, 0.4f);
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, ModSounds.RAIKO_BOLT.get(), SoundSource.PLAYERS,
                0.6f, 1.2f + level.f_46441_.m_188501_() * 0.3f);
        // Without the reset, a target still in its window from the swing that called the bolt
        // would ignore it.
        target.f_19802_ = 0;
        target.m_6469_(thunder(owner), damage);
    }

    /**
     * One blast of thunder on a saved point: a bolt, a shock ring on the ground, and
     * {@code damage} to every foe within {@code radius} of it. Returns how many were hurt.
     */
    public static int strikeAt(ServerPlayer owner, Vec3 at, float radius, float damage, boolean ink) {
        if (!owner.m_6084_()) return 0;
        ServerLevel level = owner.m_284548_();
        // Bolt size follows the radius but never drops below 0.7: radius 2.2 gives 1.0, radius 1
        // gives 0.7.
        Sprites.upright(level, SpriteId.BOLT_SMALL, at, Math.max(0.7f, radius / 2.2f), ink, 0);
        Sprites.decal(level, SpriteId.SHOCK_RING, at.m_82520_(0, 0.03, 0),
                level.f_46441_.m_188501_() * 360f, radius / 5f, ink, 0, 0);
        Vfx.burst(level, at.m_82520_(0, 0.4, 0), 8, 0.35f, ink ? 9 : 8, radius * 0.5f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.RAIKO_BOLT.get(), SoundSource.PLAYERS,
                0.7f, 1.0f + level.f_46441_.m_188501_() * 0.3f);
        int n = 0;
        // The box reaches 2.5 blocks up and down; the check below trims it to a vertical cylinder.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius, 2.5, radius),
                x -> foe(owner, x))) {
            double dx = e.m_20185_() - at.f_82479_;
            double dz = e.m_20189_() - at.f_82481_;
            // Reach grows by half the foe's width and is compared squared. Example: radius 3 and
            // width 0.6 give a reach of 3.3, so dx² + dz² must be at most 10.89.
            if (dx * dx + dz * dz <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5)) {
                e.f_19802_ = 0; // storm never waits out an i-frame — same rule as the bolt
                // Only hits the damage call reports as landing are counted.
                if (e.m_6469_(thunder(owner), damage)) n++;
            }
        }
        return n;
    }

    private KeptStorm() {}
}
