/*
 * Static effects kit for the Raiko boss: ARGB colour constants, sound-cue suppliers, and helpers
 * that combine Sprites, Vfx and sound calls into one-call effects. bolt, burst, glint and hitSpark
 * each place sprites at fixed offsets from a position, then scale light radius, particle count and
 * spread from one radius or heavy flag. The alt flag chooses the alternate sprite look, the
 * COL_STORM light and the alt spark type. yawTo and dir convert between a horizontal direction and
 * a yaw in degrees.
 */
package com.ralverix.boss.raiko;

import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Raiko FX kit: palette, sound cues and sprite/particle helpers. */
public final class RaikoFx {
    public static final int COL_THUNDER = 0xFFC3A6FF;
    public static final int COL_CORE    = 0xFFF1E9FF;
    /**
     * Used for the light flash whenever alt is true; COL_THUNDER is used otherwise.
     */
    public static final int COL_STORM   = 0xFFFF5C7C; // alternate light colour
    public static final int COL_GOLD    = 0xFFFFD36A;
    /**
     * The suppliers are stored as they are and only resolved by s.get() inside sound, so each
     * cue's event is looked up at play time, not when this class loads.
     */
    public static final Supplier<SoundEvent> DRAW      = ModSounds.RAIKO_DRAW;
    public static final Supplier<SoundEvent> SHEATHE   = ModSounds.RAIKO_SHEATHE;
    public static final Supplier<SoundEvent> CUT       = ModSounds.RAIKO_CUT;
    public static final Supplier<SoundEvent> CUT_HEAVY = ModSounds.RAIKO_CUT_HEAVY;
    public static final Supplier<SoundEvent> GLAIVE    = ModSounds.RAIKO_GLAIVE;
    public static final Supplier<SoundEvent> DASH      = ModSounds.RAIKO_DASH;
    public static final Supplier<SoundEvent> BLINK     = ModSounds.RAIKO_BLINK;
    public static final Supplier<SoundEvent> BOLT      = ModSounds.RAIKO_BOLT;      // small lightning strike
    public static final Supplier<SoundEvent> THUNDER   = ModSounds.RAIKO_THUNDER;   // big lightning strike
    public static final Supplier<SoundEvent> CRACKLE   = ModSounds.RAIKO_CRACKLE;
    public static final Supplier<SoundEvent> TELL      = ModSounds.RAIKO_TELL;      // telegraph tick
    public static final Supplier<SoundEvent> DANGER    = ModSounds.RAIKO_DANGER;
    public static final Supplier<SoundEvent> WARD_UP   = ModSounds.RAIKO_WARD_UP;
    public static final Supplier<SoundEvent> WARD_HIT  = ModSounds.RAIKO_WARD_HIT;
    public static final Supplier<SoundEvent> ANSWER    = ModSounds.RAIKO_ANSWER;
    public static final Supplier<SoundEvent> POSTURE   = ModSounds.RAIKO_POSTURE;
    public static final Supplier<SoundEvent> REASSERT  = ModSounds.RAIKO_REASSERT;
    public static final Supplier<SoundEvent> ORB_HUM   = ModSounds.RAIKO_ORB_HUM;
    public static final Supplier<SoundEvent> ORB_BURST = ModSounds.RAIKO_ORB_BURST;
    public static final Supplier<SoundEvent> ORB_BREAK = ModSounds.RAIKO_ORB_BREAK;
    public static final Supplier<SoundEvent> BELL      = ModSounds.RAIKO_BELL;
    public static final Supplier<SoundEvent> HAND      = ModSounds.RAIKO_HAND;
    public static final Supplier<SoundEvent> SPEAR     = ModSounds.RAIKO_SPEAR;
    public static final Supplier<SoundEvent> LANTERN   = ModSounds.RAIKO_LANTERN;
    public static final Supplier<SoundEvent> REFUGE    = ModSounds.RAIKO_REFUGE;
    public static final Supplier<SoundEvent> VERDICT   = ModSounds.RAIKO_VERDICT;
    public static final Supplier<SoundEvent> TRANSFORM = ModSounds.RAIKO_TRANSFORM;
    public static final Supplier<SoundEvent> REVERT    = ModSounds.RAIKO_REVERT;
    public static final Supplier<SoundEvent> UNDERTOW  = ModSounds.RAIKO_UNDERTOW;
    public static final Supplier<SoundEvent> PHANTOM   = ModSounds.RAIKO_PHANTOM;
    public static final Supplier<SoundEvent> SEED      = ModSounds.RAIKO_SEED;
    public static final Supplier<SoundEvent> HIT       = ModSounds.RAIKO_HIT;          // struck / hit spark
    public static final Supplier<SoundEvent> VOICE     = ModSounds.RAIKO_VOICE;
    public static final Supplier<SoundEvent> CLOTH     = ModSounds.RAIKO_CLOTH;
    public static final Supplier<SoundEvent> ORB_CHARGE = ModSounds.RAIKO_ORB_CHARGE;
    public static final Supplier<SoundEvent> DEATH     = ModSounds.RAIKO_DEATH;

    /**
     * Holds only static members and is never instantiated.
     */
    private RaikoFx() {}

    /**
     * Every cue goes out in the HOSTILE sound category, with a null first argument to the level
     * call.
     */
    public static void sound(Level level, Vec3 p, Supplier<SoundEvent> s, float vol, float pitch) {
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, s.get(), SoundSource.HOSTILE, vol, pitch);
    }

    /**
     * The random draw is centred on zero by subtracting 0.5 and scaled by 0.14. For base 1.3 and
     * draws from 0 to 1, the pitch falls between 1.23 and 1.37.
     */
    public static float vary(Level level, float base) {
        return base + (level.f_46441_.m_188501_() - 0.5f) * 0.14f;
    }

    /**
     * Lightning strike: bolt column + shock ring + light flash + spark burst + strike sound; big strikes also shake.
     */
    public static void bolt(Level level, Vec3 p, float radius, boolean alt) {
        // The threshold is strict, so radius 2.6 still gives a small strike. Radius 3 gives a big
        // one with column scale max(0.7, 1.0) = 1.0, ring scale 0.6, light radius 7.5, 15 sparks
        // spread over 1.5, and a shake reaching 12. Radius 1 gives column scale 0.7 (the floor),
        // because 1/2.2 is about 0.45, and 9 sparks.
        boolean big = radius > 2.6f;
        SpriteId col = big ? SpriteId.BOLT_COLUMN : SpriteId.BOLT_SMALL;
        Sprites.upright(level, col, p, Math.max(0.7f, radius / (big ? 3f : 2.2f)), alt, 0);
        // The ring is lifted 0.03 off the ground point and given a random rotation from 0 to 360
        // degrees, so repeated strikes do not line up.
        Sprites.decal(level, SpriteId.SHOCK_RING, p.m_82520_(0.0, 0.03, 0.0), level.f_46441_.m_188501_() * 360f, radius / 5f, alt, 0, 0);
        Vfx.light(level, p.m_82520_(0.0, 1.2, 0.0), radius * 2.5f, 6, alt ? COL_STORM : COL_THUNDER);
        Vfx.burst(level, p.m_82520_(0.0, 0.4, 0.0), Math.round(6 + radius * 3), 0.4f, sparks(alt), radius * 0.5f);
        sound(level, p, big ? THUNDER : BOLT, big ? 1.6f : 1.1f, vary(level, big ? 0.95f : 1.1f));
        if (big) Vfx.shake(level, p, 0.3f, radius * 4f);
    }

    /** Caller-chosen sprite + shock ring + light flash + spark burst, without sound. */
    public static void burst(Level level, Vec3 p, float radius, boolean alt, SpriteId sprite) {
        // The sprite is raised by half the radius, capped at 1.6. Radius 4 would give 2.0, which
        // is capped to 1.6, and the sprite scale is 1.25. The same radius gives 17 sparks.
        Sprites.billboard(level, sprite, p.m_82520_(0.0, Math.min(1.6, radius * 0.5), 0.0), radius / 3.2f, alt);
        Sprites.decal(level, SpriteId.SHOCK_RING, p.m_82520_(0.0, 0.03, 0.0), level.f_46441_.m_188501_() * 360f, radius / 5f, alt, 0, 0);
        Vfx.light(level, p.m_82520_(0.0, 1.0, 0.0), radius * 2.2f, 5, alt ? COL_STORM : COL_THUNDER);
        Vfx.burst(level, p.m_82520_(0.0, 0.4, 0.0), Math.round(5 + radius * 3), 0.35f, sparks(alt), radius * 0.5f);
    }

    /** Slash arc sprite. */
    public static void cut(Level level, Vec3 p, float yaw, float roll, float scale, boolean alt, boolean mirror) {
        Sprites.slash(level, SpriteId.SLASH_ARC, p, yaw, 0, roll, scale, alt, mirror);
    }

    /** Draw glint flash with a telegraph tick. */
    public static void glint(Level level, Vec3 p, boolean alt) {
        Sprites.billboard(level, SpriteId.DRAW_GLINT, p, 1.4f, alt);
        sound(level, p, TELL, 0.9f, vary(level, 1.3f));
    }

    /** Blade-hit sparks (smaller when not heavy). */
    public static void hitSpark(Level level, Vec3 p, boolean heavy, boolean alt) {
        Sprites.billboard(level, heavy ? SpriteId.IMPACT_STAR : SpriteId.SPARK_BURST, p, heavy ? 1.1f : 1.0f, alt);
        Vfx.burst(level, p, heavy ? 10 : 5, 0.3f, sparks(alt), 0.3f);
        sound(level, p, HIT, 0.9f, vary(level, heavy ? 0.85f : 1.05f));
    }

    /**
     * Passed to Vfx.burst in the same argument slot where shatter passes 11 or 12. Both burst
     * helpers and hitSpark go through this method, so they agree on the spark type.
     */
    public static int sparks(boolean alt) { return alt ? 9 : 8; }

    /** Shatter burst; ink picks the particle type. */
    public static void shatter(Level level, Vec3 p, int count, boolean ink) {
        // Spread is fixed at 0.8 whatever the count.
        Vfx.burst(level, p, count, 0.45f, ink ? 12 : 11, 0.8f);
    }

    /** Aim yaw (degrees) from origin to target. */
    public static float yawTo(Vec3 from, Vec3 to) {
        // The X difference is negated before it is passed with the Z difference. The result is
        // multiplied by a radians-to-degrees factor so it matches the degrees that dir and cut
        // take.
        return (float) (Mth.m_14136_(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_) * 57.2957763671875);
    }

    /** Unit horizontal vector for a yaw. */
    public static Vec3 dir(float yaw) {
        // Converts degrees to radians. The X component is negated to mirror the negated X delta in
        // yawTo, and Y is always zero, so the vector stays horizontal.
        float r = yaw * 0.017453292f;
        return new Vec3(-Mth.m_14031_(r), 0, Mth.m_14089_(r));
    }
}
