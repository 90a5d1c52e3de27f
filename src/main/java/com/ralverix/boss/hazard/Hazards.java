package com.ralverix.boss.hazard;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.HitSpec;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * <p>The built-in hazards, plus internal helpers:</p>
 * <ul>
 *   <li><b>Burst / Ring / Sectors / Cloud</b> — floor hazards with a telegraph (circle, ring or
 *       sector) before the hit resolves.</li>
 *   <li><b>Wave</b> — a hazard band rolling along a line; hit detection is pure math, so the wave's
 *       particles stay a single emitter.</li>
 *   <li><b>Tendril</b> — a seeker that turns toward the live target, laying Bursts as it goes and
 *       ending on the first direct hit.</li>
 *   <li><b>FloorBloom</b> — a telegraphed floor-wide hit that spares anyone standing inside one of
 *       the safe circles.</li>
 * </ul>
 */
public final class Hazards {
    private Hazards() {}

    // ================================================================== shared helpers

    private static void sound(Level level, Vec3 p, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
    }

    // ================================================================== Burst — growing patch → lethal pillar

    /**
     * <p>Ground circle for {@code delay} ticks, then the hit resolves. Styles: 0 = Ember (pillar and
     * embers), 1 = Bloom (small lotus), 2 = Blossom (bigger lotus, with a growing sound during the
     * telegraph).</p>
     */
    public static final class Burst extends Hazard {
        public static final int EMBER = 0, BLOOM = 1, BLOSSOM = 2;

        private final Vec3 center;
        private final float radius;
        private final int delay;
        private final int style;
        private final HitSpec spec;

        public Burst(Vec3 center, float radius, int delay, HitSpec spec, int style) {
            this.center = center;
            this.radius = radius;
            this.delay = delay;
            this.spec = spec;
            this.style = style;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            // The circle telegraph is drawn only on the first tick and only when there is time to
            // show it. With a delay of 2 or less the hit lands unannounced.
            if (age == 0 && delay > 2) {
                Vfx.circle(level, center.m_82520_(0.0, 0.06, 0.0), radius, delay, style == EMBER ? 0 : 1);
                if (style == BLOSSOM) {
                    sound(level, center, ModSounds.BLOOM_GROW.get(), 1.3F, 0.9F);
                }
            }
            if (age < delay) {
                return true;
            }
            // This is reached once, on the first tick where age >= delay, and the method always
            // returns false after it. A delay of 0 hits immediately.
            boss.hitCircle(center, radius, 1.0, 4.5, spec, null);
            if (style == EMBER) {
                Vfx.pillar(level, center, radius * 0.8F, 4.5F + radius * 0.5F, 16, 0, -30165);
                Vfx.burst(level, center.m_82520_(0.0, 0.6, 0.0), Math.round(14 + radius * 8.0F),
                        0.45F, 0, radius * 0.6F);
                Vfx.decal(level, center.m_82520_(0.0, 0.05, 0.0), radius * 1.1F, 120, 0, -30165);
                sound(level, center, ModSounds.EMBER_BURST.get(), 1.3F, 0.95F + boss.m_217043_().m_188501_() * 0.15F);
            } else {
                // bloom: a small lotus for style 1, a bigger one for style 2
                Vfx.lotus(level, center, radius, style == BLOSSOM ? 4.5F : 2.4F,
                        style == BLOSSOM ? 34 : 22, style == BLOSSOM ? 9 : 6, -32848);
                Vfx.burst(level, center.m_82520_(0.0, 0.6, 0.0), Math.round(12 + radius * 7.0F),
                        0.4F, 3, radius * 0.6F);
                Vfx.decal(level, center.m_82520_(0.0, 0.05, 0.0), radius * 1.1F, 140, 2, -1557894);
                sound(level, center, ModSounds.BLOOM_BURST.get(), 1.3F, 0.95F + boss.m_217043_().m_188501_() * 0.15F);
            }
            // For radius 3 the intensity is min(0.6, 0.15 + 0.18) = 0.33 over 24 blocks. The cap
            // stops large bursts from shaking harder than 0.6.
            Vfx.shake(level, center, Math.min(0.6F, 0.15F + radius * 0.06F), 18 + radius * 2.0F);
            return false;
        }
    }

    // ================================================================== Ring — expanding shockwave

    /**
     * <p>After {@code delay} ticks, a ring grows from {@code start} to {@code max} by {@code speed}
     * per tick, hitting any victim inside the current band of {@code band} width and within
     * {@code height}. Each victim is hit at most once. One emitter regardless of size.</p>
     */
    public static final class Ring extends Hazard {
        private final Vec3 center;
        private final float start;
        private final float speed;
        private final float max;
        private final float band;
        private final float height;
        private final HitSpec spec;
        private final int color;
        private final int delay;
        private final Set<Integer> already = new HashSet<>();

        public Ring(Vec3 center, float start, float speed, float max, float band, float height,
                    HitSpec spec, int color, int delay) {
            this.center = center;
            this.start = start;
            this.speed = speed;
            this.max = max;
            this.band = band;
            this.height = height;
            this.spec = spec;
            this.color = color;
            this.delay = delay;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            if (age < delay) return true;
            if (age == delay) {
                Vfx.ring(boss.m_9236_(), center.m_82520_(0.0, 0.08, 0.0), start, max,
                        Math.round((max - start) / speed), band, color);
                sound(boss.m_9236_(), center, ModSounds.RING_BURST.get(), 1.4F, 0.9F + boss.m_217043_().m_188501_() * 0.2F);
            }
            // The radius grows linearly from the delay tick. With start 1, speed 0.5 and age
            // delay+4 it is 3.0, so the band hit is 3.0-band to 3.0, floored at 0.
            float r = start + speed * (age - delay);
            // The already set lives as long as the ring, so a victim standing in the band across
            // several ticks is hit only once.
            boss.hitRing(center, Math.max(0F, r - band), r, height, spec, already);
            // The final tick is the first one where r reaches max, and that tick still hits before
            // retiring.
            return r < max;
        }
    }

    // ================================================================== Sectors — directed multi-beam

    /**
     * <p>Several cones fanning from one center. The telegraph lights the sectors, then they
     * detonate together and the gaps between them are the safe zones.</p>
     */
    public static final class Sectors extends Hazard {
        private final Vec3 center;
        private final float radius;
        private final float inner;
        private final float halfAngle;
        private final float[] yaws;
        private final int delay;
        private final int color;
        private final HitSpec spec;

        public Sectors(Vec3 center, float radius, float inner, float[] yaws, float halfAngle,
                       int delay, HitSpec spec, int color) {
            this.center = center;
            this.radius = radius;
            this.inner = inner;
            this.yaws = yaws;
            this.halfAngle = halfAngle;
            this.delay = delay;
            this.spec = spec;
            this.color = color;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            // Unlike Burst, the sectors are telegraphed even when delay is small.
            if (age == 0) {
                for (float yaw : yaws) {
                    Vfx.sector(level, center.m_82520_(0.0, 0.07, 0.0), radius, delay, yaw, halfAngle, color);
                }
                sound(level, center, ModSounds.TELL_DANGER.get(), 1.5F, 0.8F);
            }
            if (age < delay) return true;
            // A fresh set is built for each detonation and shared by all cones, so overlapping
            // sectors hit a victim once.
            Set<Integer> already = new HashSet<>();
            for (float yaw : yaws) {
                boss.hitCone(center, yaw, halfAngle, inner, radius, 1.0, 5.0, spec, already);
                // the beams themselves — layered columns riding each sector
                float yr = yaw * 0.017453292F;
                for (int k = 1; k <= 3; k++) {
                    // The three columns sit at 0.2, 0.53 and 0.87 of the span. With inner 2 and
                    // radius 8 that is 3.2, 5.2 and 7.2.
                    double d = inner + (radius - inner) * (k - 0.4) / 3.0;
                    Vec3 p = center.m_82520_(-Mth.m_14031_(yr) * d, 0, Mth.m_14089_(yr) * d);
                    // Each column is 75% of the cone's half-width at that distance, so it stays
                    // inside the sector.
                    Vfx.pillar(level, p, (float) (d * Math.tan(Math.toRadians(halfAngle)) * 0.75), 5.5F,
                            18, k * 2, color);
                }
                Vec3 mid = center.m_82520_(-Mth.m_14031_(yr) * radius * 0.55, 0.5, Mth.m_14089_(yr) * radius * 0.55);
                // The ember colour -30165 used by Burst selects particle style 0, and any other
                // colour selects 3.
                Vfx.burst(level, mid, 26, 0.5F, color == -30165 ? 0 : 3, radius * 0.4F);
            }
            sound(level, center, ModSounds.EMBER_BURST.get(), 1.8F, 0.8F);
            Vfx.shake(level, center, 0.45F, radius * 2.2F);
            return false;
        }
    }

    // ================================================================== Cloud — persistent lingering hazard

    /**
     * <p>A circle that lingers and deals damage periodically while inside. {@code grow} ticks to
     * form, {@code life} total, hitting every {@code period} ticks once formed.</p>
     */
    public static final class Cloud extends Hazard {
        public final Vec3 center;
        public final float radius;
        private final int life;
        private final int period;
        private final int grow;
        private final HitSpec spec;

        public Cloud(Vec3 center, float radius, int grow, int life, int period, HitSpec spec) {
            this.center = center;
            this.radius = radius;
            this.grow = grow;
            this.life = life;
            this.period = period;
            this.spec = spec;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            if (age == 0) {
                Vfx.circle(level, center.m_82520_(0.0, 0.06, 0.0), radius, grow, 1);
                Vfx.decal(level, center.m_82520_(0.0, 0.05, 0.0), radius * 1.15F, life, 2, -8658776);
                sound(level, center, ModSounds.SPORE_HISS.get(), 1.1F, 1.0F);
            }
            if (age >= grow) {
                if (age % 6 == 0) {
                    Vfx.burst(level, center.m_82520_(0.0, 0.7, 0.0), 5, 0.05F, 5, radius * 0.8F);
                }
                // Hits land on the formed tick and every period after it, e.g. grow 20 and period
                // 10 gives 20, 30, 40. The call where age equals life still hits before retiring.
                if ((age - grow) % period == 0) {
                    boss.hitCircle(center, radius, 0.5, 3.0, spec, null);
                }
            }
            return age < life;
        }
    }

    // ================================================================== Wave — rolling line hazard

    /**
     * <p>A hazard band rolling along a line from {@code origin} at {@code yaw}, hitting entities
     * as its front edge sweeps them, each at most once. {@code tall} reaches up to 5.5 blocks above
     * the origin; otherwise only entities near the floor are hit, so it can be jumped.</p>
     */
    public static final class Wave extends Hazard {
        private final Vec3 origin;
        private final float yaw;
        private final float speed;
        private final float range;
        private final float halfWidth;
        private final boolean tall;
        private final HitSpec spec;
        private final int color;
        private final Set<Integer> already = new HashSet<>();

        public Wave(Vec3 origin, float yaw, float speed, float range, float halfWidth,
                    boolean tall, HitSpec spec, int color) {
            this.origin = origin;
            this.yaw = yaw;
            this.speed = speed;
            this.range = range;
            this.halfWidth = halfWidth;
            this.tall = tall;
            this.spec = spec;
            this.color = color;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            if (age == 0) {
                Vfx.wave(boss.m_9236_(), origin, yaw, speed, Math.round(range / speed), halfWidth, tall, color);
            }
            float yr = yaw * 0.017453292F;
            double fx = -Mth.m_14031_(yr), fz = Mth.m_14089_(yr);   // facing direction
            // the band swept since last tick: distance from speed*(age-1) to speed*age, with some slack
            double d0 = speed * (age - 1) - 0.45, d1 = speed * age + 0.45;
            Vec3 front = origin.m_82520_(fx * speed * age, 0.0, fz * speed * age);
            // This is only a coarse prefilter around the front. The along/side tests below decide
            // the hit.
            List<LivingEntity> near = boss.victimsNear(front.m_82520_(0.0, 1.0, 0.0), halfWidth + 3.0);
            for (LivingEntity e : near) {
                if (already.contains(e.m_19879_())) continue;
                double dx = e.m_20185_() - origin.f_82479_, dz = e.m_20189_() - origin.f_82481_;
                double along = dx * fx + dz * fz;                // distance along the roll direction
                // (fx, fz) is a unit vector, so this cross product is the perpendicular distance
                // from the roll line.
                double side = Math.abs(dx * fz - dz * fx);        // sideways offset
                // Half the entity's width is added so a wide body is caught by its edge rather
                // than its centre.
                if (along < d0 || along > d1 || side > halfWidth + e.m_20205_() * 0.5) continue;
                // vertical screen: tall waves reach up to 5.5 blocks; grounders only catch feet near the floor
                double feet = e.m_20186_() - origin.f_82480_;
                if (tall) {
                    if (feet > 5.5 || feet + e.m_20206_() < -0.5) continue;
                } else {
                    if (feet > 0.8 || feet + e.m_20206_() < -0.5) continue;
                }
                already.add(e.m_19879_());
                boss.resolveHit(e, spec, front);
            }
            // The wave ends once the front has travelled range or leaves the arena plus a 3-block
            // margin. The visual length round(range / speed) matches this.
            return speed * age < range && boss.inArena(front, 3.0);
        }
    }

    // ================================================================== Tendril — roaming seeker

    /**
     * <p>A slow seeker: turns toward the live target each tick and leaves small {@link Burst}s as
     * its trail. The first time it touches a victim it hits it, blooms a Burst there and ends.
     * Lifetime and arena bounds end it otherwise.</p>
     */
    public static final class Tendril extends Hazard {
        private Vec3 head;
        private float yaw;
        private final float speed;
        private final float turn;
        private final int life;
        private final HitSpec touch;
        private final HitSpec bud;

        public Tendril(Vec3 start, float yaw, float speed, float turn, int life,
                       HitSpec touch, HitSpec bud) {
            this.head = start;
            this.yaw = yaw;
            this.speed = speed;
            this.turn = turn;
            this.life = life;
            this.touch = touch;
            this.bud = bud;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            LivingEntity t = boss.getCombatTarget();
            // For the first ticks the tendril flies straight along its launch yaw before it starts
            // steering.
            if (t != null && age > 3) {
                // The bearing uses the same convention as movement: yaw 0 points to +Z and yaw 90
                // to -X. The result is converted from radians to degrees.
                float want = (float) (Mth.m_14136_(-(t.m_20185_() - head.f_82479_), t.m_20189_() - head.f_82481_) * 57.2957763671875D);
                // turn bounds how far yaw moves toward the bearing in one tick, so low values give
                // wide arcs.
                yaw = Mth.m_14148_(yaw, want, turn);
            }
            float yr = yaw * 0.017453292F;
            head = head.m_82520_(-Mth.m_14031_(yr) * speed, 0.0, Mth.m_14089_(yr) * speed);
            // The arena check runs after the move and before any effect, so nothing is spawned
            // outside.
            if (!boss.inArena(head, 0.5)) return false;

            Vfx.burst(level, head.m_82520_(0.0, 0.25, 0.0), 3, 0.12F, 5, 0.3F);
            if (age % 3 == 0) {
                Vfx.decal(level, head.m_82520_(0.0, 0.05, 0.0), 0.9F, 70, 1, -1557894);
            }
            // Trail buds spawn at ages 2, 7, 12 and so on, each with a 16-tick telegraph.
            if (age % 5 == 2) {
                boss.addHazard(new Burst(head, 1.5F, 16, bud, Burst.BLOOM));   // a small bloom branches off the trail
            }
            for (LivingEntity e : boss.victimsNear(head.m_82520_(0.0, 0.5, 0.0), 1.6)) {
                double dx = e.m_20185_() - head.f_82479_, dz = e.m_20189_() - head.f_82481_;
                // Contact is a 0.85 horizontal radius and only checks that the entity is not 0.9
                // or more above the head. There is no lower bound.
                if (dx * dx + dz * dz < 0.85 * 0.85 && e.m_20186_() - head.f_82480_ < 0.9) {
                    boss.resolveHit(e, touch, head);
                    // The strike bloom uses a shorter 10-tick fuse. Returning here means a tendril
                    // hits at most one victim.
                    boss.addHazard(new Burst(head, 1.5F, 10, bud, Burst.BLOOM));   // …and blooms where it struck
                    return false;
                }
            }
            return age < life;
        }
    }

    // ================================================================== FloorBloom — shelter rule

    /**
     * <p>After the telegraph ({@code delay} ticks, or earlier via {@link #detonate()}) the whole
     * floor explodes in lotus bursts, hitting every victim not standing inside one of the
     * {@code safe} circles.</p>
     */
    public static final class FloorBloom extends Hazard {
        private final Vec3 center;
        private final float arena;
        private final float safeRadius;
        private final Vec3[] safe;
        private final int delay;
        private final HitSpec spec;
        private boolean fire;

        /** Skips the rest of the telegraph. */
        public void detonate() { fire = true; }

        public FloorBloom(Vec3 center, float arena, Vec3[] safe, float safeRadius, int delay, HitSpec spec) {
            this.center = center;
            this.arena = arena;
            this.safe = safe;
            this.safeRadius = safeRadius;
            this.delay = delay;
            this.spec = spec;
        }

        public boolean sheltered(Vec3 p) {
            for (Vec3 s : safe) {
                double dx = p.f_82479_ - s.f_82479_, dz = p.f_82481_ - s.f_82481_;
                // The boundary is inclusive, so standing exactly on the edge counts as sheltered.
                if (dx * dx + dz * dz <= safeRadius * safeRadius) return true;
            }
            return false;
        }

        @Override
        public boolean tick(AbstractGodBoss boss) {
            Level level = boss.m_9236_();
            if (age == 0) {
                // mark the whole floor, then light the safe circles
                Vfx.decal(level, center.m_82520_(0.0, 0.04, 0.0), arena, delay + 40, 2, -1557894);
                for (Vec3 s : safe) {
                    Vfx.circle(level, s.m_82520_(0.0, 0.08, 0.0), safeRadius, delay, 2);
                    Vfx.lightShaft(level, s, safeRadius * 0.8F, 14.0F, delay + 10, -11654);
                    Vfx.light(level, s.m_82520_(0.0, 0.1, 0.0), safeRadius * 1.6F, delay + 10, -11654);
                }
                sound(level, center, ModSounds.ULT_CHARGE.get(), 2.0F, 0.8F);
            }
            // Without detonate() the floor waits 14 ticks past the telegraph before going off. A
            // detonate() call takes effect on the next tick.
            if (!fire && age < delay + 14) {
                if (age % 8 == 0 && age < delay) {          // the floor blooms more as it prepares
                    for (int i = 0; i < 6; i++) {
                        double a = boss.m_217043_().m_188500_() * Math.PI * 2.0;
                        // The square root spreads samples evenly over the disc's area instead of
                        // bunching them at the centre.
                        double d = Math.sqrt(boss.m_217043_().m_188500_()) * arena;
                        Vec3 p = center.m_82520_(Math.cos(a) * d, 0.0, Math.sin(a) * d);
                        if (!sheltered(p)) {
                            // Blooms grow with progress, from 1.2 to 2.6 across the telegraph.
                            Vfx.lotus(level, p, 1.2F + age / (float) delay * 1.4F,
                                    0.8F + age / (float) delay * 1.2F, 16, 5, -32848);
                        }
                    }
                }
                return true;
            }
            // detonate — everything not sheltered takes the hit
            for (LivingEntity e : boss.victimsNear(center.m_82520_(0.0, 2.0, 0.0), arena + 6.0)) {
                // Shelter is tested on horizontal position only, so height does not matter.
                if (!sheltered(e.m_20182_())) {
                    boss.resolveHit(e, spec, e.m_20182_());
                }
            }
            for (int i = 0; i < 14; i++) {
                // There are 14 evenly spaced spokes with up to 0.3 rad of jitter, at 25% to 95% of
                // the arena radius.
                double a = i * Math.PI * 2.0 / 14.0 + boss.m_217043_().m_188500_() * 0.3;
                double d = arena * (0.25 + 0.7 * boss.m_217043_().m_188500_());
                Vec3 p = center.m_82520_(Math.cos(a) * d, 0.0, Math.sin(a) * d);
                if (!sheltered(p)) {
                    Vfx.lotus(level, p, 3.5F + boss.m_217043_().m_188501_() * 2.0F, 4.5F, 40, 8, -32848);
                }
            }
            Vfx.lotus(level, center, 7.0F, 7.0F, 44, 12, -1557894);
            Vfx.burst(level, center.m_82520_(0.0, 1.5, 0.0), 120, 0.9F, 3, arena * 0.5F);
            Vfx.flash(level, center, 0.55F, 10, -32848);
            Vfx.shake(level, center, 0.8F, arena * 3.0F);
            sound(level, center, ModSounds.ULT_RELEASE.get(), 2.2F, 0.9F);
            return false;
        }
    }

    // ================================================================== geometry helpers

    /** A point {@code distance} ahead of {@code from} along {@code yawDeg} (the game's yaw convention). */
    public static Vec3 ahead(Vec3 from, float yawDeg, double distance) {
        float yr = yawDeg * 0.017453292F;
        // This matches the movement formula used by Wave and Tendril: yaw 0 gives +Z and yaw 90
        // gives -X.
        return from.m_82520_(-Mth.m_14031_(yr) * distance, 0.0, Mth.m_14089_(yr) * distance);
    }

    /** The first hazard of the given type in the list, or {@code null} if there is none. */
    @Nullable
    public static <T extends Hazard> T first(List<Hazard> list, Class<T> type) {
        for (Hazard h : list) {
            // The first match in list order is returned. Subclasses of type also match.
            if (type.isInstance(h)) return type.cast(h);
        }
        return null;
    }
}
