/*
 * Builds each cinematic as a Cutscene and stores it under its id in Cutscene's static map, so
 * Cutscene.get returns null for these ids until register() has run. In every scene the shots cover
 * ticks 0 to the scene length back to back, and in each shot the second key sits at the shot's
 * duration. Each beat lambda receives the CutsceneDirector.Running scene and acts through its say,
 * title, music and sound helpers or through Vfx calls on the scene's level.
 * CutsceneDirector.tickAll fires a beat only on the tick that exactly equals its tick, and only if
 * that tick is below the scene length.
 */
package com.ralverix.cinematic;

import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * Registers the cutscenes, each built from the {@link Shot}/{@link Cutscene} DSL, plus a
 * test scene. Effects are fired by beats through {@link com.ralverix.network.Vfx}.
 */
public final class Cutscenes {

    private Cutscenes() {}

    /**
     * Registering an id a second time replaces the earlier scene in the map, so calling this again
     * rebuilds all five scenes and overwrites them without creating duplicates.
     */
    public static void register() {
        test();
        intro();
        introShort();
        transform();
        death();
    }

    // ---------------------------------------------------------------- smoke test

    private static void test() {
        // The two shots, 0–80 and 80–160, meet at tick 80 and together span the full 160-tick
        // length; their second keys sit at 80 because each shot lasts 80 ticks.
        Cutscene cs = new Cutscene("test", 160);
        cs.shot(new Shot(0, 80).fade(8, 0)
                .lookAt(0, 0f, 1.5f, 0f).fov(55f)
                .key(0, -10f, 3f, -10f)
                .key(80, 10f, 6f, -10f, 3));
        cs.shot(new Shot(80, 160).fade(0, 10)
                .lookAt(0, 0f, 1.2f, 0f).fov(40f)
                .key(0, 0f, 1.6f, -14f)
                .key(80, 0f, 1.6f, -5f, 5));
        // The scene counter starts at 0 and advances once per tickAll, so this beat fires on the
        // sixth step.
        cs.beat(5, r -> r.say("cutscene.ralverix.test.line", 60));
        cs.beat(40, r -> {
            // A zero offset comes back unrotated, so for (0, 0, 0) local returns the scene origin
            // whatever the yaw.
            Vec3 c = r.local(0, 0, 0);
            Vfx.lotus(r.level, c, 4.0f, 6.0f, 110, 9, 0xFFFF8A2B);
        });
        cs.beat(85, r -> r.title("entity.ralverix.maelthia.title",
                "entity.ralverix.maelthia.subtitle", 0, 70));
        cs.register();
    }

    // ---------------------------------------------------------------- helpers

    /** The bound boss's position, or the scene origin when there is no boss. */
    private static Vec3 bossPos(CutsceneDirector.Running r) {
        // Unlike Running.clip, this does not check whether the boss is alive; it only checks for
        // null, and falls back to the origin.
        return r.boss != null ? r.boss.m_20182_() : r.origin;
    }

    // ---------------------------------------------------------------- intro

    /** The full intro — 5 shots, 12.5s. */
    private static void intro() {
        // At 20 ticks per second, 250 ticks is 12.5 seconds, and the five shot ranges end at 70,
        // 118, 150, 190 and 250.
        Cutscene cs = new Cutscene("maelthia_intro", 250);
        cs.shot(new Shot(0, 70).fade(16, 0).sway(0.10f)
                .lookAt(1, 0f, 2.0f, 0f).fov(58f).from(0)
                .key(0, 0f, 10.0f, -21f)
                .key(70, 0f, 5.5f, -14f, 11));
        cs.shot(new Shot(70, 118).sway(0.12f)
                .lookAt(2, 0f, -0.05f, 0f).fov(34f).from(1)
                .key(0, 1.7f, 1.5f, 3.4f)
                .key(48, 1.2f, 1.9f, 2.7f, 11));
        cs.shot(new Shot(118, 150).sway(0.20f)
                .lookAt(3, 0f, 0f, 0f).fov(42f).from(1)
                .key(0, -1.9f, 0.5f, 2.3f)
                .key(32, -1.5f, 1.5f, 2.9f, 5));
        cs.shot(new Shot(150, 190).sway(0.10f)
                .lookAt(2, 0f, -0.2f, 0f).fov(38f).from(1)
                .key(0, 0.3f, 2.3f, 4.4f)
                .key(40, 0.1f, 2.5f, 3.7f, 11));
        cs.shot(new Shot(190, 250).sway(0.15f)
                .lookAt(1, 0f, 1.8f, 0f).fov(50f).from(1)
                .key(0, 6.5f, 2.8f, 6f)
                .key(60, 3.5f, 2.0f, 8f, 11));

        // Descent: light shaft, ground light and gather effect at the boss, plus the descent sound.
        cs.beat(1, r -> {
            // The beat fires on the scene's second tick, so every effect here and the descent
            // sound start at the boss's position at that moment.
            Vec3 c = bossPos(r);
            Vfx.lightShaft(r.level, c, 2.0f, 22.0f, 84, 0xFFFFD27A);
            Vfx.light(r.level, c.m_82520_(0, 0.10, 0), 7.0f, 250, 0xFFFF8A2B);
            Vfx.gather(r.level, c.m_82520_(0, 2.0, 0), 9.0f, 40, 0x000000);
            r.sound(ModSounds.INTRO_DESCEND.get(), c, 2.0f, 1.0f);
        });
        // The line runs for 78 ticks, from 66 to 144, so it ends before the next line starts at
        // 150.
        cs.beat(66, r -> r.say("cutscene.ralverix.intro.1", 78));
        // The second line runs from 150 to 246, which is still inside the 250-tick scene.
        cs.beat(150, r -> r.say("cutscene.ralverix.intro.2", 96));
        // Title card with its sound.
        cs.beat(206, r -> {
            // The title card's 44 ticks, starting at 206, end exactly at tick 250, the scene
            // length.
            r.title("entity.ralverix.maelthia.title", "entity.ralverix.maelthia.subtitle", 0, 44);
            r.sound(ModSounds.TITLE_CARD.get(), bossPos(r), 1.6f, 1.0f);
        });
        cs.register();
    }

    /** The short intro — a single shot, 3.7s. */
    private static void introShort() {
        // At 74 ticks the scene lasts 3.7 seconds, and its single shot spans the whole length.
        Cutscene cs = new Cutscene("maelthia_intro_short", 74);
        cs.shot(new Shot(0, 74).fade(6, 0).sway(0.15f)
                .lookAt(2, 0f, -0.3f, 0f).fov(48f).from(1)
                .key(0, 4.5f, 2.2f, 8.5f)
                .key(74, 2.0f, 1.9f, 5.5f, 11));
        // This is the same descent beat as the full intro with different numbers, and without the
        // ground light and the gather effect.
        cs.beat(1, r -> {
            Vec3 c = bossPos(r);
            Vfx.lightShaft(r.level, c, 2.6f, 22.0f, 70, 0xFFFFD27A);
            r.sound(ModSounds.INTRO_DESCEND.get(), c, 1.6f, 1.2f);
        });
        cs.register();
    }

    // ---------------------------------------------------------------- transform

    /** The transformation — 7 shots, 18.6s. */
    private static void transform() {
        // 372 ticks is 18.6 seconds, and the seven shot ranges end at 56, 150, 204, 258, 300, 346
        // and 372.
        Cutscene cs = new Cutscene("maelthia_transform", 372);
        cs.shot(new Shot(0, 56).sway(0.25f)
                .lookAt(1, 0f, 1.5f, 0f).fov(50f).from(1)
                .key(0, 5.6f, 1.9f, 3.6f)
                .key(56, 4.6f, 1.4f, 2.6f, 5));
        cs.shot(new Shot(56, 150).sway(0.08f)
                .lookAt(2, 0f, -0.15f, 0f).fov(34f).from(1)
                .key(0, 0.9f, 0.8f, 4.8f)
                .key(94, 0.5f, 1.0f, 3.1f, 11));
        cs.shot(new Shot(150, 204).sway(0.08f)
                .lookAt(1, 0.3f, 1.3f, 0.7f).fov(30f).from(1)
                .key(0, 1.6f, 1.6f, 1.9f)
                .key(54, 1.3f, 1.55f, 1.5f, 11));
        cs.shot(new Shot(204, 258).sway(0.10f)
                .lookAt(1, 0f, 1.5f, 0f).fov(40f).from(1)
                .key(0, 0f, 2.7f, 5.6f)
                .key(54, 0f, 1.6f, 4.4f, 11));
        cs.shot(new Shot(258, 300).sway(0.50f)
                .lookAt(1, 0f, 2.2f, 0f).fov(64f).from(1)
                .key(0, -3.2f, -1.2f, 7.0f)
                .key(42, -2.4f, -0.6f, 9.4f, 5));
        cs.shot(new Shot(300, 346).sway(0.12f)
                .lookAt(1, 0f, 2.3f, 0f).fov(52f).from(1)
                .key(0, 6.6f, 2.2f, 3.0f)
                .key(46, 3.0f, 1.2f, 6.6f, 11));
        cs.shot(new Shot(346, 372).sway(0.35f)
                .lookAt(2, 0f, -0.1f, 0f).fov(44f).from(1)
                .key(0, 0.7f, 1.0f, 5.2f)
                .key(26, 0.4f, 1.3f, 4.3f, 5));

        // The dialogue windows do not overlap: 70+78=148 is before 152, and 152+52=204 is before
        // 206.
        cs.beat(70, r -> r.say("cutscene.ralverix.transform.1", 78));
        cs.beat(152, r -> r.say("cutscene.ralverix.transform.2", 52));
        cs.beat(206, r -> r.say("cutscene.ralverix.transform.3", 40));
        cs.beat(262, r -> r.music("requiem", 0));
        // Title card (style 1) with the transformed subtitle.
        cs.beat(348, r -> {
            // This call passes 1 as the style argument, where the other title cards in these
            // scenes pass 0.
            r.title("entity.ralverix.maelthia.title",
                    "entity.ralverix.maelthia.subtitle.blight", 1, 40);
            r.sound(ModSounds.TITLE_CARD.get(), bossPos(r), 1.6f, 0.8f);
        });
        cs.register();
    }

    // ---------------------------------------------------------------- death

    /** The death scene — 4 shots, 15.2s, fading out at the end. */
    private static void death() {
        // 304 ticks is 15.2 seconds, and the fourth shot ends exactly at tick 304.
        Cutscene cs = new Cutscene("maelthia_death", 304);
        cs.shot(new Shot(0, 60).sway(0.25f)
                .lookAt(1, 0f, 1.5f, 0f).fov(50f).from(1)
                .key(0, -5.6f, 1.9f, 3.2f)
                .key(60, -4.6f, 1.4f, 2.5f, 5));
        cs.shot(new Shot(60, 170).sway(0.06f)
                .lookAt(2, 0f, -0.15f, 0f).fov(36f).from(1)
                .key(0, -1.1f, 0.8f, 5.4f)
                .key(110, -0.6f, 1.1f, 3.5f, 11));
        cs.shot(new Shot(170, 236).sway(0.06f)
                .lookAt(1, 0f, 4.8f, 3.5f).fov(52f).from(1)
                .key(0, 1.3f, 1.2f, -3.0f)
                .key(66, 0.8f, 1.6f, -4.4f, 11));
        cs.shot(new Shot(236, 304).fade(0, 24).sway(0.05f)
                .lookAt(1, 0f, 2.0f, 0f).fov(48f).from(1)
                .key(0, 0f, 1.7f, 6.0f)
                .key(68, 0f, 4.6f, 9.0f, 11));

        // The lines run from 80 to 150 and from 188 to 258, and the music switch at 172 falls
        // between them.
        cs.beat(80, r -> r.say("cutscene.ralverix.death.1", 70));
        cs.beat(172, r -> r.music("dawn", 40));
        cs.beat(188, r -> r.say("cutscene.ralverix.death.2", 70));
        // If any beat throws, tickAll ends the scene as skipped rather than running its remaining
        // beats.
        cs.register();
    }
}
