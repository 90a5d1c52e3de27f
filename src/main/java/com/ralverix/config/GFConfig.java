/*
 * Builds two Forge config specs, common and client, once when the class is first loaded, each
 * paired with a holder object whose constructor defines every key through a builder. Common covers
 * the fight, rituals, dodge, rewards, the Raiko section and summoned-boss behaviour, with the
 * Preset enum supplying fixed baseline numbers per difficulty tier. Client covers visuals and
 * controls and resolves how sprites are drawn, detecting shader mods once for the AUTO mode. The
 * static helpers at the end read live values through COMMON, so they return the current config on
 * every call.
 */
package com.ralverix.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Balance and tuning knobs:
 *
 *  - COMMON holds the fight, ritual and reward settings.
 *  - CLIENT is cosmetic.
 */
public final class GFConfig {

    /**
     * Each spec is paired with the holder built from the same configure call, so the handles in
     * COMMON and CLIENT belong to exactly these specs and are read through them.
     */
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Common COMMON;
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    static {
        // configure runs Common's constructor with a fresh builder, then builds the spec from
        // whatever that constructor defined, and returns both as a pair; the holder must finish
        // all its define calls before the spec exists.
        Pair<Common, ForgeConfigSpec> common = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = common.getLeft();
        COMMON_SPEC = common.getRight();

        // A separate builder keeps the client keys out of the common spec, so the two can be
        // loaded as different config types.
        Pair<Client, ForgeConfigSpec> client = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();
    }

    /**
     * Only static members and nested types are used, so no instance is ever needed.
     */
    private GFConfig() {}

    /** The baseline difficulty; the multipliers below are an extra fine slider on top of it. */
    public enum Preset {
        /**
         * Arguments follow the constructor order. For example, HARD gives health 1200, damage
         * 1.25, gaps of 8 to 18 ticks and poise 120. Going NORMAL to HARD to LEGENDARY, every
         * value rises except gapMin and gapMax, which shrink (14/26, 8/18, 4/12).
         */
        NORMAL(900f, 1.0f, 0.90f, 0.82f, 0.010f, 0.05f, 0.40f, 0.80f, 14, 26, 0.35f, 100f),
        HARD(1200f, 1.25f, 1.00f, 1.00f, 0.015f, 0.07f, 0.70f, 0.90f, 8, 18, 0.50f, 120f),
        LEGENDARY(1500f, 1.5f, 1.10f, 1.20f, 0.020f, 0.09f, 1.00f, 1.00f, 4, 12, 0.65f, 140f);

        /**
         * The fields are final and fixed per constant; nothing in this class combines them with
         * the Common sliders, so a preset's own numbers never change when a multiplier is edited.
         */
        public final float health;
        public final float damage;
        public final float windupTempo;
        public final float recoverTempo;
        public final float lifesteal;
        public final float lifestealWindowCap;
        public final float lifestealPhaseCap;
        /** Health fraction at which phase two begins. */
        public final float phaseTwoHealth;
        /** Tick range between attacks. */
        public final int gapMin;
        /**
         * The upper end of the gap range; each shown preset keeps it above gapMin.
         */
        public final int gapMax;
        public final float chainChance; public final float poise;
        /**
         * Copies the arguments unchanged; an enum constructor is implicitly private, so only the
         * three constants exist.
         */
        Preset(float health, float damage, float windupTempo, float recoverTempo, float lifesteal,
               float lifestealWindowCap, float lifestealPhaseCap, float phaseTwoHealth,
               int gapMin, int gapMax, float chainChance, float poise) {
            this.health = health;
            this.damage = damage;
            this.windupTempo = windupTempo;
            this.recoverTempo = recoverTempo;
            this.lifesteal = lifesteal;
            this.lifestealWindowCap = lifestealWindowCap;
            this.lifestealPhaseCap = lifestealPhaseCap;
            this.phaseTwoHealth = phaseTwoHealth;
            this.gapMin = gapMin;
            this.gapMax = gapMax;
            this.chainChance = chainChance;
            this.poise = poise;
        }
    }

    /**
     * The setting read through Common.dodgeMode, whose default is ALWAYS.
     */
    public enum DodgeMode { ALWAYS, SANCTUM_ONLY, DISABLED }

    /** Who may skip a cutscene. */
    public enum SkipMode { PARTICIPANTS_VOTE, OPS_ONLY, NOBODY }

    /**
     * Each field is a handle whose get() returns the value currently held by the loaded config
     * file, not a snapshot. Only the static initializer constructs this class, through configure.
     */
    public static final class Common {
        // Difficulty.
        public final ForgeConfigSpec.EnumValue<Preset> preset;
        /**
         * Ranges limit the sliders: health and damage from 0.1 to 20, tempo only from 0.5 to 1.6,
         * and lifesteal from 0 to 5, where 0 turns it off according to its option text.
         */
        public final ForgeConfigSpec.DoubleValue healthMultiplier;
        public final ForgeConfigSpec.DoubleValue damageMultiplier;
        public final ForgeConfigSpec.DoubleValue tempoMultiplier;
        public final ForgeConfigSpec.DoubleValue lifestealMultiplier;
        /** Per-hit damage ceiling, as a fraction of her max health (stops modded weapons deleting the fight). */
        public final ForgeConfigSpec.DoubleValue maxDamagePerHit;
        /** Cap on the Resistance effect's reduction of her damage (Resistance II = 0.40). */
        public final ForgeConfigSpec.DoubleValue resistanceCap;

        // Multiplayer scaling.
        public final ForgeConfigSpec.DoubleValue healthPerExtraPlayer;
        /**
         * Works with healthPerExtraPlayer according to their descriptions: with the defaults 0.55
         * and 8, four players add 3 × 0.55 = 1.65 of the one-player value, and twelve players stop
         * at 7 extra, 3.85.
         */
        public final ForgeConfigSpec.IntValue maxScalingPlayers;

        // Ritual and access.
        public final ForgeConfigSpec.IntValue altarCooldownTicks;
        /**
         * Whether allowRejoinAfterDeath has any effect depends on this flag, as its option text
         * says.
         */
        public final ForgeConfigSpec.BooleanValue allowLateJoin;
        public final ForgeConfigSpec.BooleanValue allowRejoinAfterDeath;
        public final ForgeConfigSpec.BooleanValue protectArena;
        /** Re-stamp the arena from its blueprint on every reset. */
        public final ForgeConfigSpec.BooleanValue restoreArenaFromBlueprint;

        // Presentation.
        public final ForgeConfigSpec.BooleanValue cinematics;
        /**
         * With cinematics off, the intro is always the short one, so this flag only matters while
         * cinematics is on.
         */
        public final ForgeConfigSpec.BooleanValue shortIntroOnRetry;
        /**
         * Defaults to PARTICIPANTS_VOTE, where a skip needs every participant holding the key.
         */
        public final ForgeConfigSpec.EnumValue<SkipMode> skipMode;

        // Dodge.
        public final ForgeConfigSpec.EnumValue<DodgeMode> dodgeMode;
        /**
         * Default 14 ticks is 0.7 seconds at the 20 ticks per second implied by "24000 = 20
         * minutes"; the range is 4 to 200.
         */
        public final ForgeConfigSpec.IntValue dodgeCooldownTicks;
        /**
         * Range 0 to 20 ticks; 0 is allowed and gives a dodge with no invulnerability frames.
         */
        public final ForgeConfigSpec.IntValue dodgeIFrameTicks;
        /** If true, I-frames cover all damage, not just Ralverix damage. */
        public final ForgeConfigSpec.BooleanValue dodgeIFramesAllDamage;

        // Rewards.
        public final ForgeConfigSpec.DoubleValue aubadeRepeatChance;
        /**
         * These chances are probabilities from 0 to 1, rolled per eligible player; the first
         * kill's guaranteed drops are described in the rewards section comment.
         */
        public final ForgeConfigSpec.DoubleValue cinderCageChance;
        public final ForgeConfigSpec.DoubleValue bloomwingsChance;
        public final ForgeConfigSpec.DoubleValue effigyRepeatChance;
        public final ForgeConfigSpec.DoubleValue discChance;

        // Raiko Shogun & the Kuon Citadel ("raiko" section).
        /** Verdict of the Last Hour kills the unprotected outside the Refuge, or only to one heart. */
        public final ForgeConfigSpec.BooleanValue verdictLethal;
        /** Her second-form saturation and hunger drain. */
        public final ForgeConfigSpec.BooleanValue undertow;
        /** The citadel never generates closer to the End centre than this. */
        public final ForgeConfigSpec.IntValue citadelMinDistance;
        /** Ticks the Hour Altar stays silent after a victory. */
        public final ForgeConfigSpec.IntValue citadelAltarCooldownTicks;
        /**
         * Raiko's drop chances follow the same 0 to 1 per-player rule, with Shizuri and the Mask
         * guaranteed on a player's first victory.
         */
        public final ForgeConfigSpec.DoubleValue shizuriRepeatChance;
        public final ForgeConfigSpec.DoubleValue amagoiChance;
        public final ForgeConfigSpec.DoubleValue maskRepeatChance;
        public final ForgeConfigSpec.DoubleValue puppeteerChance;

        // Summoned bosses ("summoned" section): outside the arena, by command
        // or spawn egg.

        /** Summoned bosses fight mobs that pick a fight with them. A boss in
         *  her arena duel never fights mobs. */
        public final ForgeConfigSpec.BooleanValue fightMobs;

        /**
         * Each push opens a section that later keys are nested under until the matching pop, so
         * every push must be popped before the next section starts or its keys would land inside
         * the previous one. The order of the define calls is the order of keys in the file.
         */
        Common(ForgeConfigSpec.Builder b) {
            // A comment placed before push is attached to the section itself, not to the next
            // value.
            b.comment("Difficulty of Maelthia. The preset sets the baseline, the multipliers are the fine slider on top of it.")
                    .push("difficulty");
            preset = b.comment(
                            "NORMAL: longer tells and punish windows, least lifesteal.",
                            "HARD: the intended experience.",
                            "LEGENDARY: faster wind-ups, short recoveries, full second health bar.")
                    .defineEnum("preset", Preset.HARD);
            healthMultiplier = b.comment("Extra multiplier on her max health.")
                    .defineInRange("healthMultiplier", 1.0, 0.1, 20.0);
            damageMultiplier = b.comment("Extra multiplier on all damage she deals.")
                    .defineInRange("damageMultiplier", 1.0, 0.1, 20.0);
            tempoMultiplier = b.comment("Extra multiplier on her wind-up and recovery speed. Above 1 is faster and harder.")
                    .defineInRange("tempoMultiplier", 1.0, 0.5, 1.6);
            lifestealMultiplier = b.comment("Extra multiplier on the health she recovers when her attacks land. 0 turns lifesteal off.")
                    .defineInRange("lifestealMultiplier", 1.0, 0.0, 5.0);
            // The key name is maxDamagePerHitFraction, not the field name. With a max health of
            // 1200 (HARD's base) and the default 0.045, one hit does at most 54 damage; 1.0 lets a
            // hit take her whole bar.
            maxDamagePerHit = b.comment(
                            "The most damage a single hit can do to her, as a fraction of her max health.",
                            "Stops modded weapons from deleting the fight. 1.0 disables the cap.")
                    .defineInRange("maxDamagePerHitFraction", 0.045, 0.005, 1.0);
            // Vanilla Resistance removes 20% per level, so the default 0.40 equals Resistance II
            // and higher levels give no more reduction against her.
            resistanceCap = b.comment("The most damage reduction the Resistance effect gives against her (0.4 = Resistance II).")
                    .defineInRange("resistanceCap", 0.40, 0.0, 1.0);
            b.pop();

            b.push("multiplayer");
            healthPerExtraPlayer = b.comment("Extra max health per additional participant, as a fraction of the one-player value.")
                    .defineInRange("healthPerExtraPlayer", 0.55, 0.0, 5.0);
            maxScalingPlayers = b.comment("Participants beyond this number no longer add health.")
                    .defineInRange("maxScalingPlayers", 8, 1, 64);
            b.pop();

            b.push("ritual");
            // The upper bound 1728000 ticks is 24 hours at 20 ticks per second; -1 and 0 are
            // special values, not lengths.
            altarCooldownTicks = b.comment(
                            "Ticks an altar stays cold after a victory. 24000 = 20 minutes.",
                            "0 = no cooldown. -1 = each altar can be won only once.")
                    .defineInRange("altarCooldownTicks", 24000, -1, 1728000);
            allowLateJoin = b.comment("Allow players to step through the Ember Veil after the fight has started.")
                    .define("allowLateJoin", false);
            allowRejoinAfterDeath = b.comment("Allow a player who died in an attempt to rejoin that same attempt (needs allowLateJoin).")
                    .define("allowRejoinAfterDeath", false);
            protectArena = b.comment("Protect the arena, veil, altar and heart from survival breaking, placing, buckets, pistons and explosions.")
                    .define("protectArena", true);
            restoreArenaFromBlueprint = b.comment("Re-stamp the arena from its blueprint on every reset. Turn off only if you rebuilt the arena by hand.")
                    .define("restoreArenaFromBlueprint", true);
            b.pop();

            b.push("cinematics");
            cinematics = b.comment(
                            "Play the intro, transformation and death as camera cutscenes.",
                            "When off, the same scenes play in the world without taking the camera (players keep control and cannot be hurt",
                            "until the scene ends), and the intro is always the short one.")
                    .define("enabled", true);
            shortIntroOnRetry = b.comment("After a failed attempt at the same altar, play a short version of the intro.")
                    .define("shortIntroOnRetry", true);
            skipMode = b.comment(
                            "Who may skip a cutscene (hold the skip key).",
                            "PARTICIPANTS_VOTE: skipped once every participant holds skip. OPS_ONLY. NOBODY.")
                    .defineEnum("skipMode", SkipMode.PARTICIPANTS_VOTE);
            b.pop();

            // The dodge keys carry no option text except the all-damage flag, so the file only
            // shows the section comment above them.
            b.comment("Pilgrim's Step, the player dodge.").push("dodge");
            // Stored as dodge.mode; the key differs from the field name.
            dodgeMode = b.defineEnum("mode", DodgeMode.ALWAYS);
            dodgeCooldownTicks = b.defineInRange("cooldownTicks", 14, 4, 200);
            dodgeIFrameTicks = b.defineInRange("iFrameTicks", 8, 0, 20);
            dodgeIFramesAllDamage = b.comment("If false (default) the invulnerability frames only work against Ralverix damage.")
                    .define("iFramesAgainstAllDamage", false);
            b.pop();

            b.comment("Drop chances per eligible player. The first kill of each player always grants Aubade and the Effigy.")
                    .push("rewards");
            aubadeRepeatChance = b.defineInRange("aubadeRepeatChance", 0.20, 0.0, 1.0);
            cinderCageChance = b.defineInRange("cinderCageChance", 0.30, 0.0, 1.0);
            bloomwingsChance = b.defineInRange("bloomwingsChance", 0.08, 0.0, 1.0);
            effigyRepeatChance = b.defineInRange("effigyRepeatChance", 0.15, 0.0, 1.0);
            // The field discChance is saved under the key musicDiscChance.
            discChance = b.defineInRange("musicDiscChance", 0.25, 0.0, 1.0);
            b.pop();

            b.comment("Raiko Shogun and the Kuon Citadel (the End). The difficulty preset and the sliders above apply to her too.")
                    .push("raiko");
            verdictLethal = b.comment(
                            "Verdict of the Last Hour kills every player outside the Refuge (totems of undying still work).",
                            "false: it leaves an unprotected player at one heart instead.")
                    .define("verdictLethal", true);
            undertow = b.comment("In her second form she drains saturation, then hunger (never below 7 points), from everyone in the arena.")
                    .define("undertow", true);
            // The lower bound of 1100 blocks keeps it outside the ring near 1000 blocks where the
            // option text says gateways put players; the default is 2000.
            citadelMinDistance = b.comment(
                            "The Kuon Citadel never generates closer to the centre of the End than this many blocks.",
                            "Gateways put players near 1000 blocks; 2000 keeps the citadel off the first islands they reach.")
                    .defineInRange("citadelMinDistance", 2000, 1100, 100000);
            // Shares the key name altarCooldownTicks with the ritual section, but the pushed
            // section makes the paths differ (ritual.altarCooldownTicks and
            // raiko.altarCooldownTicks), so the two never clash.
            citadelAltarCooldownTicks = b.comment("Ticks the Hour Altar stays silent after a victory. 0 = none, -1 = once per altar.")
                    .defineInRange("altarCooldownTicks", 24000, -1, 1728000);
            shizuriRepeatChance = b.comment("Drop chances per eligible player. The first victory of each player always grants Shizuri and the Mask.")
                    .defineInRange("shizuriRepeatChance", 0.2, 0.0, 1.0);
            amagoiChance = b.defineInRange("amagoiChance", 0.3, 0.0, 1.0);
            maskRepeatChance = b.defineInRange("maskRepeatChance", 0.15, 0.0, 1.0);
            // The field puppeteerChance is saved under the key puppeteersHandChance.
            puppeteerChance = b.defineInRange("puppeteersHandChance", 0.08, 0.0, 1.0);
            b.pop();

            b.comment("The bosses when they are summoned outside their arena (by command or spawn egg).")
                    .push("summoned");
            // Lives in its own summoned section; the option text says a boss in her arena duel
            // never fights mobs, whatever this is set to.
            fightMobs = b.comment(
                            "They fight any mob that picks a fight with them: one set on them by Mob Battle or a similar mod,",
                            "one that targets them, one that strikes them; vanilla or modded. When no foe is left they return to their vigil.",
                            "A boss in her arena duel never fights mobs, whatever this says.")
                    .define("fightMobs", true);
            b.pop();
        }
    }

    /**
     * AUTO defers to vanillaSpriteTypes, which detects shader mods; VANILLA and CUSTOM force the
     * choice.
     */
    public enum SpriteTypes { AUTO, VANILLA, CUSTOM }

    /**
     * Holds cosmetic settings plus the cached result of AUTO sprite detection; built only by the
     * static initializer.
     */
    public static final class Client {
        public final ForgeConfigSpec.DoubleValue screenShake;
        public final ForgeConfigSpec.DoubleValue particleDensity;
        public final ForgeConfigSpec.BooleanValue vignette;
        public final ForgeConfigSpec.BooleanValue hitStop;
        public final ForgeConfigSpec.BooleanValue customBossBar;
        public final ForgeConfigSpec.BooleanValue cutsceneFov;
        public final ForgeConfigSpec.BooleanValue sanctumAtmosphere;
        public final ForgeConfigSpec.BooleanValue doubleTapDodge;
        public final ForgeConfigSpec.BooleanValue lightPools;
        public final ForgeConfigSpec.BooleanValue reduceFlashes;
        public final ForgeConfigSpec.BooleanValue impactFrames;
        public final ForgeConfigSpec.EnumValue<SpriteTypes> spriteTypes;

        /** Cached AUTO result: whether the vanilla render types should be used. */
        private Boolean useVanillaSprites;

        /**
         * An explicit mode answers at once. AUTO checks the mod list only on its first call and
         * caches the answer in useVanillaSprites, which nothing resets, so switching to AUTO again
         * later reuses that first result. A null ModList counts as no shader mod, and that false
         * is cached as well.
         */
        public boolean vanillaSpriteTypes() {
            SpriteTypes mode = spriteTypes.get();
            if (mode != SpriteTypes.AUTO) {
                return mode == SpriteTypes.VANILLA;
            }
            if (useVanillaSprites == null) {
                // True if any of oculus, iris or optifine is loaded; any one of them is enough.
                ModList mods = ModList.get();
                useVanillaSprites = mods != null && (mods.isLoaded("oculus")
                        || mods.isLoaded("iris") || mods.isLoaded("optifine"));
            }
            return useVanillaSprites;
        }

        /**
         * Defines the keys in two sections, visuals and controls, each closed by pop before the
         * next opens.
         */
        Client(ForgeConfigSpec.Builder b) {
            b.push("visuals");
            screenShake = b.comment("Camera shake strength. 0 turns it off.")
                    .defineInRange("screenShake", 1.0, 0.0, 2.0);
            particleDensity = b.comment("Multiplier on Ralverix particle counts (on top of the vanilla Particles option).")
                    .defineInRange("particleDensity", 1.0, 0.0, 2.0);
            vignette = b.comment("Screen-edge tint for blight, low health and ultimates.")
                    .define("vignette", true);
            hitStop = b.comment("Tiny freeze of the boss animation on heavy hits.")
                    .define("hitStop", true);
            customBossBar = b.comment("Draw Maelthia's own health bar with phase and poise instead of the vanilla boss bar.")
                    .define("customBossBar", true);
            cutsceneFov = b.comment("Allow cutscenes to change the field of view.")
                    .define("cutsceneFov", true);
            sanctumAtmosphere = b.comment("Fog tint and drifting embers inside the Dawnless Sanctum.")
                    .define("sanctumAtmosphere", true);
            lightPools = b.comment("Soft light pools on the floor under bright effects (a cheap stand-in for dynamic lights).")
                    .define("lightPools", true);
            reduceFlashes = b.comment(
                            "Accessibility: tone down impact frames, lightning flashes, strobing and screen shake.",
                            "Effects stay readable: warnings on the floor and sounds are not changed.")
                    .define("reduceFlashes", false);
            impactFrames = b.comment("Allow the impact frame (the picture inverted for two frames on the biggest hits, at most once a second).")
                    .define("impactFrames", true);
            // The field spriteTypes is saved under the key spriteRenderTypes; its value is read by
            // vanillaSpriteTypes.
            spriteTypes = b.comment(
                            "How pixel-art sprites are drawn. AUTO: vanilla render types when Oculus, Iris or OptiFine is present,",
                            "the mod's own (slightly better layering on the floor) otherwise.")
                    .defineEnum("spriteRenderTypes", SpriteTypes.AUTO);
            b.pop();

            b.push("controls");
            // Off by default, so the dodge only answers its own key unless a player opts in.
            doubleTapDodge = b.comment("Also dodge by double-tapping a movement key.")
                    .define("doubleTapDodge", false);
            b.pop();
        }
    }

    /** The active preset. */
    public static Preset preset() {
        // Reads the handle on each call, so a changed config shows up on the next call without any
        // restart.
        return COMMON.preset.get();
    }

    /** The tempo multiplier on wind-up and recovery. */
    public static float tempo() {
        // Narrows the stored double to float; the spec already keeps it within 0.5 to 1.6.
        return COMMON.tempoMultiplier.get().floatValue();
    }
}
