/*
 * Defines the boss's timed hazards, each a Hazard subclass whose tick reads the inherited age
 * counter. It returns true while a fuse, flight, crawl or orbit is still running, then applies
 * damage through the boss's hit helpers and returns false. Warning and travel visuals are sent
 * once, on the tick the phase begins. Strike and Lane mark ground and then hit it. Shot and Pulse
 * sweep a moving front and remember whom they struck. Crawler and Cupped track a living target,
 * then lock in place and strike.
 */
package com.ralverix.boss.raiko;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.HitSpec;
import com.ralverix.boss.hazard.Hazard;
import com.ralverix.network.Props;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Telegraph;
import com.ralverix.network.Vfx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The {@link Hazard}s used by Raiko's attacks.
 *
 * Warnings are drawn with {@link com.ralverix.network.Telegraph}, effects with
 * {@link com.ralverix.network.Sprites}/{@link com.ralverix.network.Vfx}.
 */
public final class RaikoHazards {
    /** Strike looks: how the impact is shown when it lands. */
    public static final int BOLT = 0, SEED = 1, EYE = 2, BURST = 3, QUIET = 4;
    /** Shot looks: the sprite that flies down the line. */
    public static final int NEEDLE = 0, FAN = 1, CRESCENT = 2, WAVE = 3, CURTAIN = 4;

    private RaikoHazards() {
    }

    /* ---------------------------------------------------------------- Strike */

    /**
     * A spot on the ground that is marked, waits out a fuse, and then gets hit.
     *
     * <p>Every variant shares the same contract — a mark on the floor, a fuse, a thing landing.
     * Only the effect shown on landing differs.
     */
    public static final class Strike extends Hazard {
        private final Vec3 center;
        private final float radius;
        /**
         * Fuse in ticks, clamped to at least 1 so the setup tick at age 0 never also lands the
         * hit.
         */
        private final int delay;
        /**
         * One of the strike looks; QUIET or any value not handled in the landing switch shows no
         * landing effect but still deals damage.
         */
        private final int look;
        private final HitSpec spec;
        /**
         * Picks telegraph style 2 instead of 1 and is passed to every landing effect.
         */
        private final boolean alt;

        /** Hits only a low band near the ground instead of a tall cylinder. */
        public boolean low;
        /** Telegraphs with a spot marker instead of a circle. */
        public boolean spot;
        /**
         * Cleared by silent(); the SEED and EYE setup visuals still play without it.
         */
        public boolean warn = true;
        /**
         * Runs on the landing tick after damage and effects, so it can queue a follow-up hazard.
         */
        @Nullable public Consumer<AbstractGodBoss> onLand;

        public Strike(Vec3 center, float radius, int delay, HitSpec spec, int look, boolean alt) {
            this.center = center;
            this.radius = radius;
            // Example: a requested delay of 0 becomes 1, so the hit lands on the tick after setup.
            this.delay = Math.max(1, delay);
            this.spec = spec;
            this.look = look;
            this.alt = alt;
        }

        /**
         * These builders return this so flags can be chained after the constructor.
         */
        public Strike low() { this.low = true; return this; }
        public Strike spot() { this.spot = true; return this; }
        /** Skips the ground telegraph. */
        public Strike silent() { this.warn = false; return this; }
        public Strike then(Consumer<AbstractGodBoss> action) { this.onLand = action; return this; }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            // Setup runs only on the first tick; the marks are drawn at floor, while damage is
            // measured from center.
            if (age == 0) {
                int style = alt ? 2 : 1;
                Vec3 floor = center.m_82520_(0, 0.02, 0);
                if (warn) {
                    if (spot) Telegraph.spot(level, floor, radius, delay, style);
                    else Telegraph.circle(level, floor, radius, delay, style);
                }
                // Seeds fall in from above; eyes leave a sigil on the floor for the fuse.
                if (look == SEED) {
                    // The falling seed starts at max(0, delay - 10) and runs 10 ticks, so with
                    // delay 30 it begins at tick 20 and ends as the fuse ends at 30. Fuses under
                    // 10 start it at once.
                    Sprites.send(level, SpriteId.SEED_FALL, center.m_82520_(0, 2, 0), 0, 0, 0, 1f,
                            1 | (alt ? 4 : 0), 0, Math.max(0, delay - 10), 10);
                } else if (look == EYE) {
                    // The sigil lasts delay + 2 ticks, just past the hit, scaled to radius / 2.6
                    // and turned to the boss's m_146908_.
                    Sprites.decal(level, SpriteId.EYE_SIGIL, floor, boss.m_146908_(), radius / 2.6f,
                            alt, 0, delay + 2);
                }
            }
            // Keeps waiting until age reaches the fuse, so the hit happens exactly once at age ==
            // delay.
            if (age < delay) return true;

            // low tests a band starting at radius 0 through hitRing; otherwise hitCircle uses its
            // taller vertical bounds.
            if (low) boss.hitRing(center, 0, radius, 0.75f, spec, null);
            else boss.hitCircle(center, radius, 1.0, 5.0, spec, null);
            switch (look) {
                case BOLT -> RaikoFx.bolt(level, center, radius, alt);
                case SEED -> {
                    RaikoFx.burst(level, center, radius, alt, SpriteId.SEED_BURST);
                    RaikoFx.sound(level, center, RaikoFx.SEED, 1f, RaikoFx.vary(level, 1f));
                }
                case EYE -> {
                    RaikoFx.burst(level, center, radius, alt, SpriteId.IMPACT_STAR);
                    RaikoFx.sound(level, center, RaikoFx.BOLT, 1.1f, RaikoFx.vary(level, 1.25f));
                }
                case BURST -> {
                    RaikoFx.burst(level, center, radius, alt, SpriteId.ORB_BURST);
                    RaikoFx.sound(level, center, RaikoFx.THUNDER, 1.3f, RaikoFx.vary(level, 0.9f));
                    // The shake reach scales with the strike, e.g. radius 3 gives 12.
                    com.ralverix.network.Vfx.shake(level, center, 0.3f, radius * 4f);
                }
                default -> { }
            }
            if (onLand != null) onLand.accept(boss);
            // A Strike always ends after its single hit.
            return false;
        }
    }

    /* ---------------------------------------------------------------- Shot */

    /**
     * A projectile that travels in a straight line from its origin, hitting each target at most
     * once as its front sweeps past.
     */
    public static final class Shot extends Hazard {
        private final Vec3 origin;
        private final float yaw;
        private final float speed;
        private final float range;
        private final float halfWidth;
        private final boolean tall;
        private final boolean alt;
        private final int look;
        private final HitSpec spec;
        /**
         * Holds the m_19879_ of every entity already struck and persists across ticks, so a target
         * inside several consecutive sweep windows is hit at most once per flight.
         */
        private final Set<Integer> already = new HashSet<>();

        /**
         * Ticks to wait before flying, set through after(); until then tick does nothing but
         * return true.
         */
        public int delay;

        public Shot(Vec3 origin, float yaw, float speed, float range, float halfWidth, boolean tall,
                    HitSpec spec, int look, boolean alt) {
            this.origin = origin;
            this.yaw = yaw;
            this.speed = speed;
            this.range = range;
            this.halfWidth = halfWidth;
            this.tall = tall;
            this.spec = spec;
            this.look = look;
            this.alt = alt;
        }

        public Shot after(int ticks) { this.delay = ticks; return this; }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            // t counts ticks since launch and goes negative while the start delay runs.
            int t = age - delay;
            if (t < 0) return true;
            // Flight length in ticks, e.g. range 20 at speed 0.8 gives 25. Very short ranges still
            // get at least 1 tick.
            int life = Math.max(1, Math.round(range / speed));

            // The flying sprite is sent once with speed and life, so its motion is not resent on
            // later ticks.
            if (t == 0) {
                // CURTAIN sits on the ground; the other looks fly a block up.
                Vec3 at = origin.m_82520_(0, look == CURTAIN ? 0 : 1, 0);
                switch (look) {
                    case NEEDLE -> {
                        Sprites.fly(level, SpriteId.NEEDLE_BOLT,
                                at.m_82546_(RaikoFx.dir(yaw).m_82490_(1.5)), yaw, 0, 0,
                                0.5f, 2, alt, speed, life);
                        RaikoFx.sound(level, origin, RaikoFx.BOLT, 0.9f, RaikoFx.vary(level, 1.5f));
                    }
                    case FAN -> Sprites.fly(level, SpriteId.FAN_SHARD,
                            at.m_82546_(RaikoFx.dir(yaw).m_82490_(0.6)), yaw, 0, 0,
                            Math.max(0.45f, halfWidth / 1.6f), 2, alt,
                            speed, life);
                    case CRESCENT -> {
                        Sprites.fly(level, SpriteId.CRESCENT_WAVE, at.m_82520_(0, -0.3, 0), yaw,
                                0, 0, halfWidth / 3.4f, 2, alt, speed, life);
                        RaikoFx.sound(level, origin, RaikoFx.CUT_HEAVY, 1.2f, 0.8f);
                    }
                    case CURTAIN -> Sprites.fly(level, SpriteId.SLASH_VERTICAL, at, yaw,
                            0, 0, 0.8f, 1, alt, speed, life);
                    default -> Sprites.fly(level, SpriteId.CRESCENT_WAVE, at.m_82520_(0, -0.3, 0), yaw,
                            0, 0, halfWidth / 3.4f, 2, alt, speed, life);
                }
            }

            Vec3 f = RaikoFx.dir(yaw);
            // The hit window covers the stretch the front crossed since the last tick, padded by
            // 0.45 on each side. With speed 1 and t 3 it spans 1.55 to 3.45, so consecutive
            // windows overlap and nothing is skipped between ticks.
            double d0 = speed * (t - 1) - 0.45;
            double d1 = speed * t + 0.45;
            // The front moves only horizontally along f, speed * t from the origin.
            Vec3 front = origin.m_82520_(f.f_82479_ * speed * t, 0, f.f_82481_ * speed * t);
            // The search reaches halfWidth + 3 around the front, wider than the lane, so the exact
            // test below does the filtering.
            List<LivingEntity> near = boss.victimsNear(front.m_82520_(0, 1, 0), halfWidth + 3);
            for (LivingEntity e : near) {
                if (already.contains(e.m_19879_())) continue;
                double dx = e.m_20185_() - origin.f_82479_;
                double dz = e.m_20189_() - origin.f_82481_;
                // along projects the offset from origin onto the facing f, and side is its
                // perpendicular distance from the shot's line.
                double along = dx * f.f_82479_ + dz * f.f_82481_;
                double side = Math.abs(dx * f.f_82481_ - dz * f.f_82479_);
                if (along < d0 || along > d1) continue;
                // Half of the target's m_20205_ is added, so a target whose edge reaches the lane
                // counts as hit.
                if (side > halfWidth + e.m_20205_() * 0.5) continue;
                double feet = e.m_20186_() - origin.f_82480_;
                // Tall shots reach targets whose feet offset is up to 6 above the origin; flat
                // shots only up to 0.8. Both skip targets where feet plus m_20206_ falls below
                // -0.5.
                if (tall ? (feet > 6 || feet + e.m_20206_() < -0.5)
                        : (feet > 0.8 || feet + e.m_20206_() < -0.5)) continue;
                // The id is recorded before resolveHit, so this target cannot be hit again later
                // in the flight.
                already.add(e.m_19879_());
                boss.resolveHit(e, spec, front);
            }
            // The shot ends after life ticks, or earlier once the front leaves the arena by more
            // than the margin of 3.
            return t < life && boss.inArena(front, 3);
        }
    }

    /* ------------------------------------------------------------ Crawler */

    /**
     * A portal that crawls toward its prey, then stops, telegraphs, and a hand slams down where it
     * stopped.
     */
    public static final class Crawler extends Hazard {
        /**
         * The portal position moves each crawl tick and is frozen once the crawl ends.
         */
        private Vec3 at;
        private final LivingEntity prey;
        private final float speed;
        private final float radius;
        private final int crawl;
        private final int wait;
        private final HitSpec spec;
        /**
         * Handle returned by Props.spawn for the slam hand.
         */
        private int prop;

        public Crawler(Vec3 start, LivingEntity prey, float speed, float radius, int crawl, int wait, HitSpec spec) {
            this.at = start;
            this.prey = prey;
            this.speed = speed;
            this.radius = radius;
            this.crawl = crawl;
            this.wait = wait;
            this.spec = spec;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            // Crawl phase: the first crawl ticks only move the portal and draw it.
            if (age < crawl) {
                if (prey.m_6084_()) {
                    Vec3 to = new Vec3(prey.m_20185_() - at.f_82479_, 0, prey.m_20189_() - at.f_82481_);
                    double d = to.m_82553_();
                    // Steps at most speed toward the prey's horizontal position and never
                    // overshoots. With d 4 and speed 0.5 the factor is 0.125, a step of 0.5. Below
                    // 0.05 it stays put, so it does not jitter on top of the prey.
                    if (d > 0.05) at = at.m_82549_(to.m_82490_(Math.min(1, speed / d)));
                }
                // Clamped every crawl tick, even when the prey is not alive, so the hit always
                // lands inside the arena.
                at = boss.clampToArena(at, 2);
                // A fresh decal every 3 ticks, each lasting 7, so they overlap. The angle age * 23
                // makes the portal appear to spin.
                if (age % 3 == 0) {
                    Sprites.decal(level, SpriteId.INK_PORTAL, at.m_82520_(0, 0.02, 0),
                            age * 23f, radius / 4.2f, true, 0, 7);
                }
                if (age % 10 == 0) RaikoFx.sound(level, at, RaikoFx.CRACKLE, 0.7f, 0.7f);
                return true;
            }
            // t counts ticks after the crawl. The telegraph and the hand are sent once, at t == 0,
            // and both use wait.
            int t = age - crawl;
            if (t == 0) {
                Telegraph.circle(level, at.m_82520_(0, 0.02, 0), radius, wait, 2);
                // The hand gets a random yaw from the boss's m_217043_ and a size scaled to radius
                // / 1.25.
                prop = Props.spawn(level, "puppet_hand", "slam", at, boss.m_217043_().m_188501_() * 360f,
                        radius / 1.25f, 60, 0);
                RaikoFx.sound(level, at, RaikoFx.DANGER, 1.2f, 0.8f);
            }
            // wait has no lower bound; with wait 0 the telegraph and the hit happen on the same
            // tick.
            if (t < wait) return true;
            // The slam hits once at the portal's final position, then the hazard ends.
            boss.hitCircle(at, radius, 1.0, 5.0, spec, null);
            Sprites.upright(level, SpriteId.HAND_DUST, at, radius / 3.2f, true, 0);
            Sprites.decal(level, SpriteId.SHOCK_RING, at.m_82520_(0, 0.03, 0), 0, radius / 4.5f, true, 0, 0);
            RaikoFx.sound(level, at, RaikoFx.HAND, 1.6f, 0.75f);
            com.ralverix.network.Vfx.shake(level, at, 0.45f, 26f);
            return false;
        }
    }

    /* ---------------------------------------------------------------- Cupped */

    /**
     * Two hands orbit the prey, then lock in place and clap together, hitting everything on the
     * line between them.
     */
    public static final class Cupped extends Hazard {
        private final LivingEntity prey;
        private final float reach;
        private final float radius;
        private final int orbit;
        private final int lock;
        private final HitSpec spec;
        /**
         * Follows the prey during the orbit and is frozen from the lock onward. The hands and the
         * clap hit are both measured from it.
         */
        private Vec3 center;
        /**
         * In degrees; converted to radians in hand().
         */
        private float angle;
        private int handA, handB;

        public Cupped(LivingEntity prey, float reach, float radius, int orbit, int lock, HitSpec spec, float startAngle) {
            this.prey = prey;
            this.reach = reach;
            this.radius = radius;
            this.orbit = orbit;
            // At least 10, so the clap clip at lock - 9 plays on tick 1 or later, after the lock
            // snap at tick 0.
            this.lock = Math.max(10, lock);
            this.spec = spec;
            this.angle = startAngle;
            this.center = prey.m_20182_();
        }

        /**
         * The hands sit at reach on opposite sides of center (sign 1 or -1), 1.2 above it.
         */
        private Vec3 hand(double sign) {
            float a = angle * (float) (Math.PI / 180);
            return center.m_82520_(Math.cos(a) * reach * sign, 1.2, Math.sin(a) * reach * sign);
        }

        /**
         * Each hand faces center, so the two hands face each other.
         */
        private float facing(double sign) {
            return RaikoFx.yawTo(hand(sign), center);
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            if (age == 0) {
                // The hands are spawned to last orbit + lock + 30 ticks, past the clap, where they
                // are removed with the value 12.
                handA = Props.spawn(level, "puppet_hand", "hover", hand(1), facing(1), 1.9f, orbit + lock + 30, 10);
                handB = Props.spawn(level, "puppet_hand", "hover", hand(-1), facing(-1), 1.9f, orbit + lock + 30, 10);
                RaikoFx.sound(level, center, RaikoFx.DANGER, 1.1f, 1.1f);
            }
            if (age < orbit) {
                // While the prey is alive the orbit follows it, clamped to the arena; otherwise
                // center stays where it was.
                if (prey.m_6084_()) center = boss.clampToArena(prey.m_20182_(), 1);
                // 9 degrees per tick, so a 40-tick orbit makes one full turn.
                angle += 9f;
                // Hand positions are sent every other tick with 2 as the last argument. The lock
                // snap below sends 1.
                if (age % 2 == 0) {
                    Props.move(level, handA, hand(1), facing(1), 2);
                    Props.move(level, handB, hand(-1), facing(-1), 2);
                }
                return true;
            }
            int t = age - orbit;
            if (t == 0) {
                Props.move(level, handA, hand(1), facing(1), 1);
                Props.move(level, handB, hand(-1), facing(-1), 1);
                // Lifting hand A by -1.18 against its 1.2 height puts the lane 0.02 above center's
                // height. It runs reach * 2 from hand A toward hand B.
                Telegraph.lane(level, hand(1).m_82520_(0, -1.18, 0), reach * 2, radius, facing(1), lock, 2);
                RaikoFx.sound(level, center, RaikoFx.TELL, 1.2f, 0.7f);
            }
            // The clap clip starts 9 ticks before the hit so the motion lines up with the damage.
            if (t == lock - 9) {
                Props.clip(level, center, handA, "clap", 1f, false);
                Props.clip(level, center, handB, "clap", 1f, false);
            }
            if (t < lock) return true;

            Vec3 a = hand(1), b = hand(-1);
            // A unit vector in the horizontal plane from hand A to hand B, used to measure offsets
            // along and across the clap line.
            Vec3 axis = new Vec3(b.f_82479_ - a.f_82479_, 0, b.f_82481_ - a.f_82481_).m_82541_();
            for (LivingEntity e : boss.victimsNear(center.m_82520_(0, 1, 0), reach + 2)) {
                double dx = e.m_20185_() - a.f_82479_;
                double dz = e.m_20189_() - a.f_82481_;
                double along = dx * axis.f_82479_ + dz * axis.f_82481_;
                double side = Math.abs(dx * axis.f_82481_ - dz * axis.f_82479_);
                // Hit region: from 0.5 behind hand A to 0.5 past hand B, and within radius plus
                // half the target's m_20205_ of the line.
                if (along < -0.5 || along > reach * 2 + 0.5 || side > radius + e.m_20205_() * 0.5) continue;
                // Targets 4 or more above or below center are excluded.
                if (Math.abs(e.m_20186_() - center.f_82480_) >= 4) continue;
                boss.resolveHit(e, spec, center);
            }
            Sprites.billboard(level, SpriteId.IMPACT_STAR, center.m_82520_(0, 1.3, 0), 1.6f, true);
            Sprites.upright(level, SpriteId.HAND_DUST, center, 1f, true, 0);
            RaikoFx.sound(level, center, RaikoFx.HAND, 1.7f, 1f);
            com.ralverix.network.Vfx.shake(level, center, 0.4f, 24f);
            // Both hands are removed on the clap tick, with the value 12.
            Props.remove(level, center, handA, 12);
            Props.remove(level, center, handB, 12);
            return false;
        }
    }

    /* ----------------------------------------------------------------- Pulse */

    /**
     * An expanding ring that hits whatever is inside its band as it passes, each target once.
     */
    public static final class Pulse extends Hazard {
        private final Vec3 center;
        private final float start;
        private final float speed;
        private final float max;
        private final float band;
        private final HitSpec spec;
        private final boolean alt;
        private final int delay;
        /**
         * Shared by every hitRing call, so a target struck by the band on one tick is skipped on
         * later ticks.
         */
        private final Set<Integer> already = new HashSet<>();

        public Pulse(Vec3 center, float start, float speed, float max, float band, HitSpec spec, boolean alt, int delay) {
            this.center = center;
            this.start = start;
            this.speed = speed;
            this.max = max;
            this.band = band;
            this.spec = spec;
            this.alt = alt;
            this.delay = delay;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            if (age < delay) return true;
            // The ring visual is sent once with its full duration, round((max - start) / speed)
            // ticks. Example: start 1, speed 0.5 and max 11 give 20. Its color is picked by alt.
            if (age == delay) {
                Vfx.ring(boss.m_9236_(), center.m_82520_(0, 0.08, 0), start, max,
                        Math.round((max - start) / speed), band, alt ? 0xFFFF5C7C : 0xFFC3A6FF);
                RaikoFx.sound(boss.m_9236_(), center, RaikoFx.CRACKLE, 1.2f, RaikoFx.vary(boss.m_9236_(), 1f));
            }
            // The radius grows linearly from start, e.g. 3.5 on the fifth tick after the delay for
            // start 1 and speed 0.5.
            float r = start + speed * (age - delay);
            // The band spans r - band to r, floored at 0 so the inner edge never goes negative
            // near the center.
            boss.hitRing(center, Math.max(0, r - band), r, 0.75f, spec, already);
            // Ends once the radius reaches max, with a last hit at that radius.
            return r < max;
        }
    }

    /* ----------------------------------------------------------------- Lane */

    /**
     * A straight strip on the ground that is telegraphed, then hit all at once.
     */
    public static final class Lane extends Hazard {
        private final Vec3 origin;
        private final float yaw;
        private final float length;
        private final float halfStart;
        private final float halfEnd;
        /**
         * At least 1, so the telegraph tick never lands the hit.
         */
        private final int delay;
        private final HitSpec spec;
        private final boolean alt;
        /** Skips the ground telegraph. */
        public boolean quiet;
        /**
         * Runs after the hit on the landing tick.
         */
        @Nullable public Consumer<AbstractGodBoss> onLand;

        public Lane(Vec3 origin, float yaw, float length, float halfStart, float halfEnd, int delay, HitSpec spec, boolean alt) {
            this.origin = origin;
            this.yaw = yaw;
            this.length = length;
            this.halfStart = halfStart;
            this.halfEnd = halfEnd;
            this.delay = Math.max(1, delay);
            this.spec = spec;
            this.alt = alt;
        }

        public Lane then(Consumer<AbstractGodBoss> action) { this.onLand = action; return this; }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            // The telegraph is sent once, unless quiet is set.
            if (age == 0 && !quiet) {
                int style = alt ? 2 : 1;
                // Differing widths draw a widening strip; when they differ by 0.05 or less a
                // straight lane of halfEnd is drawn.
                if (Math.abs(halfEnd - halfStart) > 0.05f) {
                    Telegraph.widenLane(level, origin.m_82520_(0, 0.02, 0), length, halfStart, halfEnd, yaw, delay, style);
                } else {
                    Telegraph.lane(level, origin.m_82520_(0, 0.02, 0), length, halfEnd, yaw, delay, style);
                }
            }
            if (age < delay) return true;
            Vec3 f = RaikoFx.dir(yaw);
            // The search centers on the strip's midpoint with radius length / 2 + 3, enough to
            // cover both ends.
            for (LivingEntity e : boss.victimsNear(origin.m_82549_(f.m_82490_(length * 0.5)).m_82520_(0, 1, 0), length * 0.5 + 3)) {
                double dx = e.m_20185_() - origin.f_82479_;
                double dz = e.m_20189_() - origin.f_82481_;
                double along = dx * f.f_82479_ + dz * f.f_82481_;
                double side = Math.abs(dx * f.f_82481_ - dz * f.f_82479_);
                // The hit test uses halfEnd along the whole strip, plus half the target's
                // m_20205_, from 0.5 behind the origin to length ahead.
                if (along < -0.5 || along > length || side > halfEnd + e.m_20205_() * 0.5) continue;
                // Only an upper bound applies: targets 6 or more above the origin are skipped.
                if (e.m_20186_() - origin.f_82480_ >= 6) continue;
                boss.resolveHit(e, spec, origin);
            }
            if (onLand != null) onLand.accept(boss);
            // One hit, then the hazard ends.
            return false;
        }
    }
}
