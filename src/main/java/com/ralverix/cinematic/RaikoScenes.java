package com.ralverix.cinematic;

import com.ralverix.arena.CitadelHeartBlockEntity;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.boss.raiko.RaikoFx;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import net.minecraft.world.phys.Vec3;

/**
 * Raiko's cutscenes: intro, short intro, phase-two transformation and death.
 * Each scene is a set of {@link Shot}s plus timed beats that fire effects, lines and music.
 */
public final class RaikoScenes {

    public static final String INTRO = "raiko_intro";
    public static final String INTRO_SHORT = "raiko_intro_short";
    public static final String TRANSFORM = "raiko_transform";
    public static final String DEATH = "raiko_death";

    /** Intro tick at which Raiko steps out. */
    public static final int INTRO_STEP_OUT = 144;

    private RaikoScenes() {}

    public static void register() {
        intro();
        introShort();
        transform();
        death();
    }

    // ------------------------------------------------------------------ helpers

    /** Boss position, or the arena origin when there is no boss. */
    private static Vec3 bossPos(CutsceneDirector.Running r) {
        // Evaluated when each beat fires, so effects follow the boss if it moves; with no boss
        // they land at the arena origin instead of failing.
        return r.boss != null ? r.boss.m_20182_() : r.origin;
    }

    /** The Heart tile hosting the boss, or null. */
    private static CitadelHeartBlockEntity heart(CutsceneDirector.Running r) {
        // Null both when there is no boss and when its host is not a Heart, so door beats skip the
        // door but still play their sound.
        return r.boss != null && r.boss.host() instanceof CitadelHeartBlockEntity h ? h : null;
    }

    /** A distant lightning strike: the column sprite, a light, a brief flash and thunder. */
    private static void skyBolt(CutsceneDirector.Running r, double x, double z, float size) {
        // The column sprite sits 6 below the local plane. The light is pulled in to 0.4 of the
        // offset and the thunder to 0.3. For example, skyBolt(r, -58, 30, …) puts the light at
        // local(-23.2, 14, 12) and the sound at local(-17.4, 8, 9).
        Vec3 p = r.local(x, -6, z);
        Sprites.send(r.level, SpriteId.BOLT_COLUMN, p, 0f, 0f, 0f, size, 1, 0, 0, 0);
        Vfx.light(r.level, r.local(x * 0.4, 14, z * 0.4), 60f, 5, 0xFFC3A6FF);
        Vfx.flash(r.level, r.origin.m_82520_(0, 4, 0), 0.22f, 4, 0xFFC3A6FF);
        // Pitch is 0.6 plus up to 0.2 of random jitter, so back-to-back strikes do not sound
        // identical.
        r.sound(RaikoFx.THUNDER.get(), r.local(x * 0.3, 8, z * 0.3), 3f, 0.6f + r.level.f_46441_.m_188501_() * 0.2f);
    }

    // --------------------------------------------------------- ralverix:raiko_intro

    /**
     * The full intro: six shots, sky bolts, the Heart's doors opening, Raiko stepping out
     * at {@link #INTRO_STEP_OUT}, then the title card.
     */
    private static void intro() {
        // Scene length matches the last shot's end (310), so the final shot runs to the very last
        // tick.
        Cutscene cs = new Cutscene(INTRO, 310);

        // 1. Arena establishing push-in.
        cs.shot(new Shot(0, 60).fade(18, 0).sway(0.08f).lookAt(0, 0f, 9f, 38f).fov(62f).from(Shot.ARENA)
                .key(0, 0f, 24f, -27f)
                .key(60, 0f, 13f, -8f, 11));

        // 2. Arena detail toward the gate.
        cs.shot(new Shot(60, 110).sway(0.06f).lookAt(0, 0f, 6.4f, 38f).fov(40f).from(Shot.ARENA)
                .key(0, -5.5f, 2f, 13f)
                .key(50, -3.2f, 2.2f, 21f, 11));

        // 3. Close on the boss's head.
        cs.shot(new Shot(110, 150).sway(0.05f).lookAt(2, 0f, -0.4f, 0f).fov(34f).from(Shot.BOSS)
                .key(0, 1.4f, 0.5f, 6.2f)
                .key(40, 0.9f, 0.7f, 5.2f, 11));

        // 4. Low, wide shot looking up at the boss.
        cs.shot(new Shot(150, 196).sway(0.10f).lookAt(1, 0f, 2.3f, 0f).fov(54f).from(Shot.BOSS)
                .key(0, 1.9f, 0.3f, 4.4f)
                .key(46, 1.2f, 0.45f, 3.6f, 11));

        // 5. Narrow shot on the blade.
        cs.shot(new Shot(196, 250).sway(0.05f).lookAt(3, 0f, 0f, 0f).fov(30f).from(Shot.BOSS)
                .key(0, 3.0f, 2.3f, 2.2f)
                .key(54, 2.2f, 1.25f, 2.9f, 11));

        // 6. Closing shot on the head for the title card.
        cs.shot(new Shot(250, 310).sway(0.08f).lookAt(2, 0f, 0.42f, 0f).fov(36f).from(Shot.BOSS)
                .key(0, -0.5f, 2.3f, 4.4f)
                .key(60, -0.15f, 2.6f, 3.3f, 11));

        cs.beat(1, r -> {
            Vfx.flash(r.level, r.origin.m_82520_(0, 4, 0), 0.18f, 60, 0xFF100820);
            r.sound(RaikoFx.CRACKLE.get(), r.origin.m_82520_(0, 6, 0), 2.5f, 0.5f);
        });
        // Four distant strikes about 12–15 ticks apart, covering the first two shots before the
        // doors open.
        cs.beat(12, r -> skyBolt(r, -58, 30, 3.2f));
        cs.beat(27, r -> skyBolt(r, 62, 8, 3.6f));
        cs.beat(39, r -> skyBolt(r, -40, 66, 3.0f));
        cs.beat(51, r -> skyBolt(r, 44, 60, 4.0f));

        // -- the Heart's doors open --
        cs.beat(66, r -> {
            CitadelHeartBlockEntity h = heart(r);
            if (h != null) h.setDoor(1);
            r.sound(ModSounds.VEIL_OPEN.get(), r.local(0, 6, 38), 2.4f, 0.7f);
        });
        cs.beat(76, r -> {
            CitadelHeartBlockEntity h = heart(r);
            if (h != null) h.setDoor(2);
            Vfx.lightShaft(r.level, r.local(0, 3, 42), 2.6f, 9f, 80, 0xFFF1E9FF);
            Vfx.light(r.level, r.local(0, 6, 42), 12f, 80, 0xFFC3A6FF);
        });
        cs.beat(88, r -> skyBolt(r, 20, 78, 4.2f));

        cs.beat(112, r -> r.say("cutscene.ralverix.raiko.intro.1", 70));
        cs.beat(128, r -> skyBolt(r, -30, 70, 3.4f));

        // -- Raiko steps out --
        cs.beat(INTRO_STEP_OUT, r -> {
            if (r.boss instanceof RaikoEntity raiko) raiko.introStepOut();
        });
        // The arrival strike lands 8 ticks after the step-out, at the boss's position at that
        // moment.
        cs.beat(152, r -> {
            Vec3 p = bossPos(r);
            RaikoFx.bolt(r.level, p, 3.2f, false);
            Vfx.impactFrame(r.level, p, 2, 64);
            Vfx.shake(r.level, p, 0.5f, 48f);
        });

        cs.beat(182, r -> r.say("cutscene.ralverix.raiko.intro.2", 62));
        cs.beat(248, r -> r.say("cutscene.ralverix.raiko.intro.3", 58));

        // -- title card --
        cs.beat(266, r -> {
            // The title card comes 16 ticks into the closing shot, which was set up for it, and
            // the fight music starts with it.
            r.title("entity.ralverix.raiko", "entity.ralverix.raiko.subtitle", 3, 46);
            r.sound(ModSounds.TITLE_CARD.get(), bossPos(r), 1.6f, 1.1f);
            r.music("still_hour", 0);
        });

        cs.register();
    }

    // --------------------------------------------------- ralverix:raiko_intro_short

    /** The short intro: one shot on the boss, a bolt and the fight music. */
    private static void introShort() {
        // A single shot spans the whole 64 ticks; its last key at shot-local 64 lands exactly on
        // the scene end.
        Cutscene cs = new Cutscene(INTRO_SHORT, 64);

        cs.shot(new Shot(0, 64).fade(6, 0).sway(0.12f).lookAt(2, 0f, -0.3f, 0f).fov(46f).from(Shot.BOSS)
                .key(0, 3.6f, 1.2f, 8.0f)
                .key(64, 1.4f, 1.9f, 4.6f, 11));

        cs.beat(1, r -> {
            Vec3 p = bossPos(r);
            RaikoFx.bolt(r.level, p.m_82520_(0, 0, 0), 2.6f, false);
            r.music("still_hour", 0);
        });

        cs.register();
    }

    // ----------------------------------------------- ralverix:raiko_transform (P2)

    /**
     * The phase-two transformation into Murasame: seven shots around the boss, lines,
     * sky bolts, the sigil and ring of bolts, then the title card.
     */
    private static void transform() {
        // Scene length matches shot 7's end (304).
        Cutscene cs = new Cutscene(TRANSFORM, 304);

        // 1. Close on the head.
        cs.shot(new Shot(0, 48).sway(0.20f).lookAt(2, 0f, -0.3f, 0f).fov(40f).from(Shot.BOSS)
                .key(0, 3.4f, 1.5f, 3.2f)
                .key(48, 2.6f, 1.3f, 2.4f, 5));

        // 2. Tighter on the head from the other side.
        cs.shot(new Shot(48, 92).sway(0.10f).lookAt(2, 0f, -0.1f, 0f).fov(30f).from(Shot.BOSS)
                .key(0, -1.0f, 1.2f, 3.6f)
                .key(44, -0.5f, 1.3f, 2.6f, 11));

        // 3. Low, wide shot.
        cs.shot(new Shot(92, 156).sway(0.12f).lookAt(1, 0f, 3.2f, 0f).fov(58f).from(Shot.BOSS)
                .key(0, -2.2f, 0.3f, 3.8f)
                .key(64, -0.6f, 0.35f, 4.6f, 11));

        // 4. Rising orbit around the boss.
        cs.shot(new Shot(156, 208).sway(0.25f).lookAt(1, 0f, 2.8f, 0f).fov(46f).from(Shot.BOSS)
                .orbit(0, 52, 6.5f, 30f, 150f, 1.2f, 4.6f, 3));

        // 5. Low pull-back with heavy hand-hold.
        cs.shot(new Shot(208, 244).sway(0.55f).lookAt(1, 0f, 4.2f, 0f).fov(68f).from(Shot.BOSS)
                .key(0, 2.8f, 0.3f, 7f)
                .key(36, 3.6f, 0.5f, 10.5f, 5));

        // 6. High orbit looking down.
        cs.shot(new Shot(244, 280).sway(0.15f).lookAt(1, 0f, 4.4f, 0f).fov(54f).from(Shot.BOSS)
                .orbit(0, 36, 9.5f, 205f, 300f, 7.5f, 5.0f, 11));

        // 7. Title card shot.
        cs.shot(new Shot(280, 304).sway(0.30f).lookAt(2, 0f, 0.6f, 0f).fov(40f).from(Shot.BOSS)
                .key(0, 1.0f, 3.9f, 6.8f)
                .key(24, 0.6f, 4.2f, 5.6f, 5));

        cs.beat(1, r -> r.music("", 30)); // fade the music out
        cs.beat(24, r -> r.say("cutscene.ralverix.raiko.transform.1", 70));
        cs.beat(112, r -> r.say("cutscene.ralverix.raiko.transform.2", 64));

        cs.beat(120, r -> skyBolt(r, 50, -20, 3.4f));
        cs.beat(150, r -> skyBolt(r, -54, 12, 3.8f));
        cs.beat(178, r -> r.say("cutscene.ralverix.raiko.transform.3", 34));
        cs.beat(190, r -> skyBolt(r, 10, -64, 3.2f));

        // The new theme starts 5 ticks before the sigil and bolt ring at 214.
        cs.beat(209, r -> r.music("withheld_rain", 0));
        cs.beat(214, r -> {
            Vec3 p = bossPos(r);
            // The sigil sits on the arena origin and turns with the scene yaw. The shock ring sits
            // under the boss with yaw 0. Their small height offsets (0.05 and 0.04) keep them off
            // the floor and off each other.
            Sprites.decal(r.level, SpriteId.DIAL_SIGIL, r.origin.m_82520_(0, 0.05, 0), r.yaw, 1.5f, true, 0, 60);
            Sprites.decal(r.level, SpriteId.SHOCK_RING, p.m_82520_(0, 0.04, 0), 0f, 3.0f, true, 0, 0);
            // a ring of six bolt columns around the boss, staggered by two ticks each
            for (int k = 0; k < 6; k++) {
                // Six columns 60° apart on a radius of 9. For example, k = 1 lands at (4.5, 0,
                // 7.79) from the boss.
                double ang = Math.PI * 2 * k / 6;
                Sprites.send(r.level, SpriteId.BOLT_COLUMN,
                        p.m_82520_(Math.cos(ang) * 9, 0, Math.sin(ang) * 9), 0f, 0f, 0f, 1.4f, 5, 0, k * 2, 0);
            }
        });

        // -- title card: Murasame --
        cs.beat(266, r -> {
            r.title("entity.ralverix.raiko.murasame", "entity.ralverix.raiko.murasame.subtitle", 4, 36);
            r.sound(ModSounds.TITLE_CARD.get(), bossPos(r), 1.6f, 0.7f);
        });

        cs.register();
    }

    // -------------------------------------------------------- ralverix:raiko_death

    /**
     * The death scene: four shots, two lines, a light shaft with falling rain light,
     * and a final seed burst as the boss dissolves.
     */
    private static void death() {
        // Scene length matches shot 4's end (208).
        Cutscene cs = new Cutscene(DEATH, 208);

        // 1. Low shot on the boss.
        cs.shot(new Shot(0, 58).sway(0.30f).lookAt(1, 0f, 3.6f, 0f).fov(56f).from(Shot.BOSS)
                .key(0, -4.8f, 1.4f, 6.4f)
                .key(58, -3.4f, 0.9f, 5.0f, 5));

        // 2. Close on the head.
        cs.shot(new Shot(58, 108).sway(0.06f).lookAt(2, 0f, -0.2f, 0f).fov(36f).from(Shot.BOSS)
                .key(0, 1.4f, 0.9f, 4.6f)
                .key(50, 0.8f, 1.0f, 3.4f, 11));

        // 3. From behind, looking up past the boss.
        cs.shot(new Shot(108, 168).sway(0.05f).lookAt(1, 0f, 5.5f, 4.0f).fov(54f).from(Shot.BOSS)
                .key(0, -1.2f, 1.0f, -2.8f)
                .key(60, -0.7f, 1.3f, -3.8f, 11));

        // 4. Rising pull-back, fading out.
        cs.shot(new Shot(168, 208).fade(0, 22).sway(0.04f).lookAt(1, 0f, 1.2f, 0f).fov(46f).from(Shot.BOSS)
                .key(0, 0.0f, 1.4f, 5.0f)
                .key(40, 0.0f, 4.4f, 8.5f, 11));

        cs.beat(1, r -> r.music("", 20)); // fade the music out
        cs.beat(66, r -> r.say("cutscene.ralverix.raiko.death.1", 44));

        // The gold shaft and the closing music start together, 4 ticks before the first rain-light
        // beat.
        cs.beat(100, r -> {
            Vec3 p = bossPos(r);
            Vfx.lightShaft(r.level, p, 5.0f, 26f, 110, 0xFFFFD36A);
            r.music("after_rain", 20);
        });
        // every 6 ticks, four rain-light sprites at random spots around the boss
        for (int t = 104; t < 200; t += 6) {
            final int seed = t;
            cs.beat(seed, r -> {
                Vec3 p = bossPos(r);
                for (int k = 0; k < 4; k++) {
                    // Angle is uniform around the boss, distance runs from 1.5 to 8.5 blocks, and
                    // height from 1 to 6 above the boss.
                    double a = r.level.f_46441_.m_188500_() * Math.PI * 2;
                    double d = 1.5 + r.level.f_46441_.m_188500_() * 7.0;
                    Sprites.send(r.level, SpriteId.RAIN_LIGHT,
                            p.m_82520_(Math.cos(a) * d, 1.0 + r.level.f_46441_.m_188500_() * 5.0, Math.sin(a) * d),
                            0f, 0f, 0f, 2f, 1, 0, k, 16);
                }
            });
        }

        cs.beat(124, r -> r.say("cutscene.ralverix.raiko.death.2", 50));
        cs.beat(178, r -> {
            // The burst is raised 1 block so it centres on the body rather than the feet.
            Vec3 p = bossPos(r).m_82520_(0, 1, 0);
            Sprites.billboard(r.level, SpriteId.SEED_BURST, p, 1.2f, false);
            Vfx.burst(r.level, p, 40, 0.25f, 6, 0.8f);
            r.sound(ModSounds.DEATH_DISSOLVE.get(), p, 1.6f, 1.2f);
        });

        cs.register();
    }
}
