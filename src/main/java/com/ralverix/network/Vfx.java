package com.ralverix.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Convenience sender for client VFX. All calls are fire-and-forget. */
public final class Vfx {

    private Vfx() {}

    /** Default broadcast radius for most VFX. */
    public static final double RANGE = 96.0;

    // ---------- Generic primitives ----------

    public static void send(Level level, Fx kind, Vec3 p, float a, float b, float c, float d, int color, int entity) {
        // Non-server levels are ignored. The four float slots mean something different for each Fx
        // kind, as set by the helpers below.
        if (level instanceof ServerLevel sl) {
            GFNet.toNear(sl, p, RANGE, new S2CFx(kind, p.f_82479_, p.f_82480_, p.f_82481_, a, b, c, d, color, entity));
        }
    }

    /** Expanding shockwave ring. */
    public static void ring(Level level, Vec3 p, float r0, float r1, int life, float width, int color) {
        // The int life is widened to float to fit a float slot. Whole numbers up to 16,777,216
        // survive the conversion exactly.
        send(level, Fx.RING, p, r0, r1, life, width, color, 0);
    }

    /** Damage pillar. */
    public static void pillar(Level level, Vec3 p, float radius, float height, int life, int delay, int color) {
        send(level, Fx.PILLAR, p, radius, height, life, delay, color, 0);
    }

    /** Directional slash arc. */
    public static void arc(Level level, Vec3 p, float yaw, float roll, float radius, float sweep, int color) {
        send(level, Fx.ARC, p, yaw, roll, radius, sweep, color, 0);
    }

    /** Brief emissive flash. */
    public static void flare(Level level, Vec3 p, float size, int life, int color) {
        send(level, Fx.FLARE, p, size, life, 0, 0, color, 0);
    }

    /** Particle burst; preset = particle preset, spread = spread. */
    public static void burst(Level level, Vec3 p, int count, float speed, int preset, float spread) {
        // The particle count, speed and preset travel as floats. The colour is fixed here rather
        // than taken from the caller.
        send(level, Fx.BURST, p, count, speed, preset, spread, 0xFFFF8A2B, 0);
    }

    /** Ground decal with a random rotation. */
    public static void decal(Level level, Vec3 p, float radius, int life, int style, int color) {
        // The angle is picked on the server from the level's random source, so every receiving
        // player sees the same rotation.
        send(level, Fx.DECAL, p, radius, life, style, level.f_46441_.m_188501_() * 360f, color, 0);
    }

    /** Telegraphed circle (warning zone). */
    public static void circle(Level level, Vec3 p, float radius, int fillTicks, int style) {
        send(level, Fx.TELEGRAPH_CIRCLE, p, radius, fillTicks, style, 0, 0, 0);
    }

    /** Telegraphed cone / fan. */
    public static void sector(Level level, Vec3 p, float radius, int fillTicks, float yaw, float halfAngle, int color) {
        send(level, Fx.TELEGRAPH_SECTOR, p, radius, fillTicks, yaw, halfAngle, color, 0);
    }

    /** Emissive line between two points. */
    public static void beam(Level level, Vec3 from, Vec3 to, int life, int color) {
        // Sends the offset from the start point, not the end point. For example, from (0,64,0) to
        // (3,64,4) sends (3,0,4).
        send(level, Fx.BEAM, from, (float) (to.f_82479_ - from.f_82479_), (float) (to.f_82480_ - from.f_82480_), (float) (to.f_82481_ - from.f_82481_), life, color, 0);
    }

    /** Blooming lotus petals. petals = count. */
    public static void lotus(Level level, Vec3 p, float radius, float height, int life, int petals, int color) {
        send(level, Fx.LOTUS, p, radius, height, life, petals, color, 0);
    }

    /** Emissive point-light sprite. */
    public static void light(Level level, Vec3 p, float radius, int life, int color) {
        send(level, Fx.LIGHT, p, radius, life, 0, 0, color, 0);
    }

    /** Soft vertical light shaft. */
    public static void lightShaft(Level level, Vec3 p, float radius, float height, int life, int color) {
        send(level, Fx.LIGHT_SHAFT, p, radius, height, life, 0, color, 0);
    }

    /** Particle gather into p. ticks = charge duration, preset = particle preset. */
    public static void gather(Level level, Vec3 p, float radius, int ticks, int preset) {
        // Uses the same fixed colour as burst.
        send(level, Fx.GATHER, p, radius, ticks, preset, 0, 0xFFFF8A2B, 0);
    }

    // ---------- Camera & feel ----------

    /** Screen shake with distance falloff. */
    public static void shake(Level level, Vec3 p, float trauma, float falloff) {
        // The falloff travels with the shake so each receiver can scale it by its own distance
        // from p.
        send(level, Fx.SHAKE, p, trauma, falloff, 0, 0, 0, 0);
    }

    /** Screen flash / vignette; strength, ticks duration. */
    public static void flash(Level level, Vec3 p, float strength, int ticks, int color) {
        send(level, Fx.FLASH, p, strength, ticks, 0, 0, color, 0);
    }

    /** Impact hitch on the given entity for the duration. */
    public static void hitStop(Entity boss, int ticks) {
        // The entity's network id goes in the last slot so the effect can be tied to that entity.
        // Its level and current position are used for broadcasting.
        send(boss.m_9236_(), Fx.HITSTOP, boss.m_20182_(), ticks, 0, 0, 0, 0, boss.m_19879_());
    }

    /** Expanding wavefront from origin. yaw = facing, halfWidth = leading-edge thickness, tall = full-height wall. */
    public static void wave(Level level, Vec3 p, float yaw, float speed, int life, float halfWidth, boolean tall, int color) {
        // The boolean is packed into the entity slot as 1 or 0, since this kind has no entity.
        send(level, Fx.WAVE, p, yaw, speed, life, halfWidth, color, tall ? 1 : 0);
    }

    /** What this boss is about to do; type selects the cue. */
    public static void tell(Entity boss, int type) {
        send(boss.m_9236_(), Fx.TELL, boss.m_20182_(), type, 0, 0, 0, 0, boss.m_19879_());
    }

    /** Streak of afterimages behind a boss. color = tint. */
    public static void afterimage(Entity boss, int ticks, int perTick, int color) {
        send(boss.m_9236_(), Fx.AFTERIMAGE, boss.m_20182_(), ticks, perTick, 0, 0, color, boss.m_19879_());
    }

    // ---------- Server-local helpers ----------

    /** Freeze frame for clients within the given range. */
    public static void impactFrame(Level level, Vec3 p, int ticks, double range) {
        if (level instanceof ServerLevel sl) {
            // Uses the caller's range instead of RANGE, so the freeze frame can reach farther or
            // less far than other effects.
            GFNet.toNear(sl, p, range, new S2CFx(Fx.IMPACT_FRAME, p.f_82479_, p.f_82480_, p.f_82481_, ticks, 0, 0, 0, 0, 0));
        }
    }

    /** Shake just the one player. */
    public static void shakePlayer(ServerPlayer player, float trauma) {
        // Sent only to this player and placed at the player's own position. Falloff is sent as 0.
        GFNet.toPlayer(player, new S2CFx(Fx.SHAKE, player.m_20185_(), player.m_20186_(), player.m_20189_(), trauma, 0, 0, 0, 0, 0));
    }

    /** Flash just the one player. */
    public static void flashPlayer(ServerPlayer player, float strength, int ticks, int color) {
        // Sent only to this player and placed at the player's position, so nearby players see
        // nothing.
        GFNet.toPlayer(player, new S2CFx(Fx.FLASH, player.m_20185_(), player.m_20186_(), player.m_20189_(), strength, ticks, 0, 0, color, 0));
    }
}
