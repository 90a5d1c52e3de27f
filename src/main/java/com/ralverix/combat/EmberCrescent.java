package com.ralverix.combat;

import com.ralverix.item.AubadeItem;
import com.ralverix.item.CinderCageItem;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A crescent of flame loosed along the ground by a player. It travels in a straight line,
 * strikes each foe in its band once, and ends against a full block, at the edge of the
 * loaded world, at the end of its range, or when its owner is gone.
 *
 * Every hit sets the target alight; a target that was already burning takes bonus damage
 * and the flame bursts onto foes close by.
 */
public final class EmberCrescent {

    /**
     * The flight ends on the tick where SPEED * age reaches RANGE. That is tick 18, 17.1 blocks
     * out.
     */
    public static final float SPEED       = 0.95f;      // blocks per tick
    public static final float RANGE       = 17f;        // blocks along the ground
    public static final float HALF_WIDTH  = 1.5f;       // either side of the line
    public static final float DAMAGE      = 8f;

    // Extra damage against a target already on fire, and the reach of the burst it sets off.
    public static final float   KINDLE_BONUS  = 5f;
    public static final float   KINDLE_RADIUS = 2.6f;

    /**
     * Crescents in flight, server-wide across all levels. They are ticked at the end of each
     * server tick and dropped when the server stops.
     */
    private static final List<EmberCrescent> LIVE = new ArrayList<>();

    /** How the most recent crescent ended, and how many it struck. */
    public static String lastReport = "";

    private final ServerLevel level;
    private final UUID owner;
    private final Vec3 origin;

    /** Fixed at the cast. The crescent flies where it was loosed, not wherever the owner turns. */
    private final float yaw;
    /**
     * Entity ids already struck, so each target takes one hit per crescent.
     */
    private final Set<Integer> already = new HashSet<>();
    private int age;

    private EmberCrescent(ServerLevel level, UUID owner, Vec3 origin, float yaw) {
        this.level = level; this.owner = owner; this.origin = origin; this.yaw = yaw;
    }

    /** Loose one from in front of the player, in the direction they face. */
    public static void fire(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        float yaw = player.m_146908_();
        // Starts 0.8 blocks ahead of the player along (-sin yaw, cos yaw), just above the feet.
        Vec3 origin = player.m_20182_()
                .m_82520_(-Mth.m_14031_(yaw * 0.017453292f) * 0.8, 0.05,
                        Mth.m_14089_(yaw * 0.017453292f) * 0.8);
        LIVE.add(new EmberCrescent(level, player.m_20148_(), origin, yaw));
        // The wave visual uses the same speed and a lifetime of round(17 / 0.95) = 18 ticks, so it
        // matches the server flight.
        Vfx.wave(level, origin.m_82520_(0, 0.35, 0), yaw, SPEED, Math.round(RANGE / SPEED),
                HALF_WIDTH, false, 0xFFFF8A2B);

        boolean cageInMain = player.m_21205_().m_41720_() instanceof CinderCageItem;
        Vfx.flare(level,
                AubadeItem.handPoint(player, cageInMain), 0.4f, 6, 0xFFFF8A2B);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.CAGE_FIRE.get(),
                SoundSource.PLAYERS, 1f, 0.95f + level.f_46441_.m_188501_() * 0.1f);
    }

    public static void tickAll() {
        if (LIVE.isEmpty()) return;
        Iterator<EmberCrescent> it = LIVE.iterator();
        while (it.hasNext()) if (!it.next().tick()) it.remove();
    }

    public static void clear() { LIVE.clear(); }

    public static int count() { return LIVE.size(); }

    // ── the flight ──────────────────────────────────────────────────────────

    private boolean tick() {
        age++;
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
        if (player == null) {
            // Fall back to the level's own player lookup.
            Player any = level.m_46003_(owner);
            player = any instanceof ServerPlayer sp ? sp : null;
        }
        // The flight also ends if the owner has moved to another level.
        if (player == null || player.m_9236_() != level) {
            lastReport = "its owner is gone";
            return false;
        }

        float yawRad = yaw * 0.017453292f;
        double fx = -Mth.m_14031_(yawRad), fz = Mth.m_14089_(yawRad);
        // age is raised before this, so on the first tick the front is already SPEED ahead of
        // origin.
        double travelled = SPEED * age;
        Vec3 front = origin.m_82520_(fx * travelled, 0, fz * travelled);

        // The flight ends where the chunk is not loaded or a full block stands in the way.
        BlockPos at = BlockPos.m_274561_(front.f_82479_, front.f_82480_ + 0.9, front.f_82481_);
        // The loaded check comes before the block read, so the crescent never reads a block from
        // an unloaded chunk.
        if (!level.m_46749_(at)) {
            lastReport = "left the loaded world at " + at.m_123344_() + ", struck "
                    + already.size();
            return false;
        }
        BlockState state = level.m_8055_(at);
        if (state.m_60838_(level, at)) {
            Vfx.burst(level, front.m_82520_(0, 0.9, 0), 14, 0.3f, 0, 0.6f);
            lastReport = "stopped by " + state.m_60734_().m_7705_() + " at "
                    + at.m_123344_() + " after " + age + " ticks, struck " + already.size();
            return false;                               // its flight ends against a wall
        }

        // A band, not a point: everything the front swept over since the last tick.
        double backEdge = travelled - SPEED - 0.45;
        double frontEdge = travelled + 0.45;
        // A coarse search box around the front. It has to reach the back edge (up to 1.4 behind)
        // plus the half-width and the entity's width.
        AABB box = new AABB(front, front).m_82377_(4.0, 3.5, 4.0);

        ServerPlayer shooter = player;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> foe(shooter, e))) {
            if (already.contains(e.m_19879_())) continue;
            double dx = e.m_20185_() - origin.f_82479_, dz = e.m_20189_() - origin.f_82481_;
            // along is the distance down the flight line from origin; side is the distance across
            // it.
            double along = dx * fx + dz * fz;
            double side = Math.abs(dx * fz - dz * fx);
            if (along < backEdge || along > frontEdge) continue;
            // Half the entity's width is added, so a wide mob whose edge reaches into the band
            // still counts.
            if (side > HALF_WIDTH + e.m_20205_() * 0.5) continue;
            // Vertical reach of the shape, measured from the height it was cast at.
            double feet = e.m_20186_() - origin.f_82480_;
            if (feet > 3.2 || feet + e.m_20206_() < -0.6) continue;
            already.add(e.m_19879_());
            strike(shooter, e);
        }

        // Range is checked after striking, so the last band still lands its hits.
        if (travelled >= RANGE) {
            lastReport = "flew its whole range, struck " + already.size();
            return false;
        }
        return true;
    }

    /** Whether e is a living target the caster may harm: not the caster, an armour stand, its pet, or a protected player. */
    static boolean foe(Player caster, LivingEntity e) {
        if (e == caster || !e.m_6084_()
                || e instanceof ArmorStand) return false;
        if (e instanceof OwnableEntity o && o.m_269323_() == caster) return false;
        // Also excludes a player the caster is not allowed to harm.
        if (e instanceof Player other && !caster.m_7099_(other)) return false;
        return true;
    }

    private void strike(ServerPlayer player, LivingEntity target) {
        // Checked before the blow, because the blow sets it alight.
        boolean kindled = target.m_6060_();
        Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);

        target.f_19802_ = 0;   // ignore the hurt cooldown
        // If the hurt is refused, the target is not set alight and no effects or spread follow.
        if (!target.m_6469_(player.m_269291_().m_269075_(player),
                DAMAGE + (kindled ? KINDLE_BONUS : 0f))) return;
        target.m_20254_(6);

        Vfx.burst(level, center, 10, 0.3f, 0, 0.3f);
        if (!kindled) return;

        // The target was already burning: flare, ring and a louder burst.
        Vfx.flare(level, center, 2.4f, 8, 0xFFFF8A2B);
        Vfx.ring(level, target.m_20182_().m_82520_(0, 0.1, 0), 0.4f, KINDLE_RADIUS, 8, 0.7f, 0xFFFF8A2B);
        Vfx.burst(level, center, 22, 0.45f, 0, 0.6f);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                ModSounds.EMBER_BURST.get(),
                SoundSource.PLAYERS, 0.7f, 1.25f);

        // The burst spreads to foes close to the target.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(KINDLE_RADIUS),
                e -> e != target && foe(player, e))) {
            // The inflated box is square. This trims it to 3.1 blocks between positions, which is
            // 9.61 when squared.
            if (e.m_20280_(target) > (KINDLE_RADIUS + 0.5) * (KINDLE_RADIUS + 0.5)) continue;
            e.f_19802_ = 0;
            // Splash targets do not set off further bursts. They are not added to already, so the
            // crescent can still strike them itself later.
            if (e.m_6469_(player.m_269291_().m_269075_(player), 5f)) e.m_20254_(4);
        }
    }
}
