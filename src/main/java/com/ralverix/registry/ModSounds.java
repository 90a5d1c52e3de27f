/*
 * Declares the mod's custom sound events for Forge's deferred registration. Each field calls reg
 * with a name; reg queues that name on REG with a supplier, and the SoundEvent is only built when
 * Forge runs the sound-event registration for REG. Static fields initialize top to bottom when the
 * class is first touched, so entries are queued in declaration order. Callers keep the
 * RegistryObject fields and call get() to reach a sound, which works only after that registration
 * has run.
 */
package com.ralverix.registry;

import com.ralverix.Ralverix;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom {@link SoundEvent}s.
 */
public final class ModSounds {
    /**
     * Holds static fields only, so nothing creates an instance.
     */
    private ModSounds() {}

    /**
     * Must stay above every field that calls reg. Static initializers run in source order, so a
     * field placed before REG would call reg while REG is still null and fail while the class
     * loads. The "ralverix" namespace is applied to every name passed to register. The entries are
     * only created if REG is attached to the mod event bus; otherwise every get() on these fields
     * fails.
     */
    public static final DeferredRegister<SoundEvent> REG =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ralverix");

    // ── swings
    public static final RegistryObject<SoundEvent> SWING_LIGHT = reg("maelthia.swing_light");
    /**
     * A group prefix such as "maelthia." is a plain part of the registry path, and reg adds
     * nothing to it. For example, SWING_HEAVY is registered as "ralverix:maelthia.swing_heavy".
     */
    public static final RegistryObject<SoundEvent> SWING_HEAVY = reg("maelthia.swing_heavy");
    /**
     * Changing one of these strings changes the registered id. Anything that looks the sound up by
     * id would then miss it, but code that uses the field itself is unaffected.
     */
    public static final RegistryObject<SoundEvent> THRUST       = reg("maelthia.thrust");

    // ── movement / body
    public static final RegistryObject<SoundEvent> STEP    = reg("maelthia.step");
    /**
     * Names must be unique within REG. Forge throws when a name is registered twice, so a
     * duplicate here stops ModSounds from initializing at all.
     */
    public static final RegistryObject<SoundEvent> DASH    = reg("maelthia.dash");
    public static final RegistryObject<SoundEvent> LAND    = reg("maelthia.land");
    public static final RegistryObject<SoundEvent> CLOTH   = reg("maelthia.cloth");

    // ── impacts
    public static final RegistryObject<SoundEvent> BLADE_HIT = reg("maelthia.blade_hit");
    public static final RegistryObject<SoundEvent> HURT       = reg("maelthia.hurt");
    public static final RegistryObject<SoundEvent> STAGGER    = reg("maelthia.stagger");

    // ── breath / voice
    public static final RegistryObject<SoundEvent> BREATH        = reg("maelthia.breath");
    /**
     * Each RegistryObject is a handle resolved at registration. Keeping it in a final static field
     * lets every caller share it without looking the sound up again.
     */
    public static final RegistryObject<SoundEvent> VOICE_EFFORT  = reg("maelthia.voice_effort");
    public static final RegistryObject<SoundEvent> VOICE_PAIN    = reg("maelthia.voice_pain");

    // ── boss tells
    public static final RegistryObject<SoundEvent> TELL_GUARD  = reg("maelthia.tell_guard");
    public static final RegistryObject<SoundEvent> TELL_DANGER = reg("maelthia.tell_danger");
    public static final RegistryObject<SoundEvent> COUNTER_READY = reg("maelthia.counter_ready");
    public static final RegistryObject<SoundEvent> COUNTER_HIT   = reg("maelthia.counter_hit");

    // ── charms
    public static final RegistryObject<SoundEvent> FLURRY_WINDUP = reg("maelthia.flurry_windup");
    public static final RegistryObject<SoundEvent> FLURRY_WHOOSH = reg("maelthia.flurry_whoosh");
    public static final RegistryObject<SoundEvent> FLURRY_FINAL  = reg("maelthia.flurry_final");
    public static final RegistryObject<SoundEvent> CRESCENT_CAST = reg("maelthia.crescent_cast");
    public static final RegistryObject<SoundEvent> RING_BURST    = reg("maelthia.ring_burst");
    public static final RegistryObject<SoundEvent> EMBER_BURST   = reg("maelthia.ember_burst");
    public static final RegistryObject<SoundEvent> ULT_CHARGE    = reg("maelthia.ult_charge");
    public static final RegistryObject<SoundEvent> ULT_RELEASE   = reg("maelthia.ult_release");

    // ── boss-exclusive
    public static final RegistryObject<SoundEvent> GRAB        = reg("maelthia.grab");
    public static final RegistryObject<SoundEvent> WING_FLAP   = reg("maelthia.wing_flap");
    public static final RegistryObject<SoundEvent> BLOOM_GROW  = reg("maelthia.bloom_grow");
    public static final RegistryObject<SoundEvent> BLOOM_BURST = reg("maelthia.bloom_burst");
    public static final RegistryObject<SoundEvent> SPORE_HISS  = reg("maelthia.spore_hiss");
    public static final RegistryObject<SoundEvent> ROOT_RUMBLE = reg("maelthia.root_rumble");
    public static final RegistryObject<SoundEvent> MOTH_FLUTTER= reg("maelthia.moth_flutter");

    // ── cinematic timeline
    public static final RegistryObject<SoundEvent> INTRO_DESCEND    = reg("maelthia.intro_descend");
    /**
     * These cues are independent entries. Nothing in this class fixes the order in which they
     * play; that order is left to whatever code uses the fields.
     */
    public static final RegistryObject<SoundEvent> TRANSFORM_FALL   = reg("maelthia.transform_fall");
    public static final RegistryObject<SoundEvent> TRANSFORM_BLOOM  = reg("maelthia.transform_bloom");
    public static final RegistryObject<SoundEvent> TRANSFORM_RISE   = reg("maelthia.transform_rise");
    public static final RegistryObject<SoundEvent> DEATH_KNEEL      = reg("maelthia.death_kneel");
    public static final RegistryObject<SoundEvent> DEATH_DISSOLVE   = reg("maelthia.death_dissolve");
    public static final RegistryObject<SoundEvent> DEATH_DAWN       = reg("maelthia.death_dawn");

    // ── altar
    public static final RegistryObject<SoundEvent> ALTAR_SOCKET = reg("block.altar_socket");
    /**
     * The prefix switches from "maelthia." to "block." here. Because reg passes the string through
     * unchanged, ALTAR_KINDLE becomes "ralverix:block.altar_kindle".
     */
    public static final RegistryObject<SoundEvent> ALTAR_KINDLE = reg("block.altar_kindle");
    public static final RegistryObject<SoundEvent> ALTAR_REFUSE = reg("block.altar_refuse");
    public static final RegistryObject<SoundEvent> VEIL_SEAL    = reg("block.veil_seal");
    public static final RegistryObject<SoundEvent> VEIL_OPEN    = reg("block.veil_open");

    // ── sanctum
    public static final RegistryObject<SoundEvent> HEARTH_REST  = reg("block.hearth_rest");
    public static final RegistryObject<SoundEvent> TABLET_READ  = reg("block.tablet_read");
    /**
     * This entry uses an "ambient." prefix even though it sits in the block-style group. The
     * prefix only shapes the id, which is "ralverix:ambient.sanctum".
     */
    public static final RegistryObject<SoundEvent> SANCTUM_AMBIENCE = reg("ambient.sanctum");

    // ── player mechanics
    public static final RegistryObject<SoundEvent> DODGE           = reg("player.dodge");
    public static final RegistryObject<SoundEvent> PERFECT_GUARD   = reg("player.perfect_guard");
    public static final RegistryObject<SoundEvent> GUARD_BREAK     = reg("player.guard_break");
    public static final RegistryObject<SoundEvent> ASHBLOOM_TICK   = reg("player.ashbloom_tick");
    public static final RegistryObject<SoundEvent> ASHBLOOM_BLOSSOM= reg("player.ashbloom_blossom");

    // ── item effects
    public static final RegistryObject<SoundEvent> AUBADE_SWING    = reg("item.aubade_swing");
    public static final RegistryObject<SoundEvent> AUBADE_FLOURISH = reg("item.aubade_flourish");
    public static final RegistryObject<SoundEvent> AUBADE_WALTZ    = reg("item.aubade_waltz");
    public static final RegistryObject<SoundEvent> CAGE_FIRE       = reg("item.cage_fire");
    public static final RegistryObject<SoundEvent> LAST_EMBER      = reg("item.last_ember");
    public static final RegistryObject<SoundEvent> SALVE_USE       = reg("item.salve_use");
    public static final RegistryObject<SoundEvent> COMPASS_FIND    = reg("item.compass_find");

    // ── events
    public static final RegistryObject<SoundEvent> REWARD_APPEAR   = reg("event.reward_appear");
    public static final RegistryObject<SoundEvent> TITLE_CARD      = reg("event.title_card");

    // ── OST cues
    public static final RegistryObject<SoundEvent> MUSIC_VIGIL   = reg("music.vigil_of_embers");
    public static final RegistryObject<SoundEvent> MUSIC_REQUIEM = reg("music.requiem_in_bloom");
    public static final RegistryObject<SoundEvent> MUSIC_DAWN    = reg("music.dawn");
    /**
     * Each disc entry is a separate event from the "music." cue with the same suffix. For example,
     * DISC_VIGIL ("music_disc.vigil_of_embers") and MUSIC_VIGIL ("music.vigil_of_embers") are two
     * ids, and the caller chooses between them by field.
     */
    public static final RegistryObject<SoundEvent> DISC_VIGIL    = reg("music_disc.vigil_of_embers");
    public static final RegistryObject<SoundEvent> DISC_REQUIEM  = reg("music_disc.requiem_in_bloom");

    public static final RegistryObject<SoundEvent> MUSIC_STILL_HOUR  = reg("music.still_hour");
    public static final RegistryObject<SoundEvent> MUSIC_WITHHELD_RAIN = reg("music.withheld_rain");
    public static final RegistryObject<SoundEvent> MUSIC_AFTER_RAIN    = reg("music.after_rain");
    /**
     * Like the first set, only two of these three cues get a "music_disc." twin. MUSIC_AFTER_RAIN
     * has no disc entry here.
     */
    public static final RegistryObject<SoundEvent> DISC_STILL_HOUR   = reg("music_disc.still_hour");
    public static final RegistryObject<SoundEvent> DISC_WITHHELD_RAIN= reg("music_disc.withheld_rain");

    // ── Kuon
    public static final RegistryObject<SoundEvent> RAIKO_DRAW       = reg("raiko.draw");
    /**
     * Entries from here on use the "raiko." prefix. For example, RAIKO_DRAW is registered as
     * "ralverix:raiko.draw".
     */
    public static final RegistryObject<SoundEvent> RAIKO_SHEATHE    = reg("raiko.sheathe");
    public static final RegistryObject<SoundEvent> RAIKO_CUT        = reg("raiko.cut");
    public static final RegistryObject<SoundEvent> RAIKO_CUT_HEAVY  = reg("raiko.cut_heavy");
    public static final RegistryObject<SoundEvent> RAIKO_GLAIVE     = reg("raiko.glaive");
    public static final RegistryObject<SoundEvent> RAIKO_DASH       = reg("raiko.dash");
    public static final RegistryObject<SoundEvent> RAIKO_BLINK      = reg("raiko.blink");
    public static final RegistryObject<SoundEvent> RAIKO_BOLT       = reg("raiko.bolt");
    public static final RegistryObject<SoundEvent> RAIKO_THUNDER    = reg("raiko.thunder");
    public static final RegistryObject<SoundEvent> RAIKO_CRACKLE    = reg("raiko.crackle");
    public static final RegistryObject<SoundEvent> RAIKO_TELL       = reg("raiko.tell");
    public static final RegistryObject<SoundEvent> RAIKO_DANGER     = reg("raiko.danger");
    public static final RegistryObject<SoundEvent> RAIKO_WARD_UP    = reg("raiko.ward_up");
    public static final RegistryObject<SoundEvent> RAIKO_WARD_HIT   = reg("raiko.ward_hit");
    public static final RegistryObject<SoundEvent> RAIKO_ANSWER     = reg("raiko.answer");
    public static final RegistryObject<SoundEvent> RAIKO_POSTURE    = reg("raiko.posture");
    public static final RegistryObject<SoundEvent> RAIKO_REASSERT   = reg("raiko.reassert");
    public static final RegistryObject<SoundEvent> RAIKO_ORB_HUM    = reg("raiko.orb_hum");
    public static final RegistryObject<SoundEvent> RAIKO_ORB_BURST  = reg("raiko.orb_burst");
    public static final RegistryObject<SoundEvent> RAIKO_ORB_BREAK  = reg("raiko.orb_break");
    public static final RegistryObject<SoundEvent> RAIKO_BELL       = reg("raiko.bell");

    public static final RegistryObject<SoundEvent> RAIKO_HAND       = reg("raiko.hand");
    public static final RegistryObject<SoundEvent> RAIKO_SPEAR      = reg("raiko.spear");
    public static final RegistryObject<SoundEvent> RAIKO_LANTERN    = reg("raiko.lantern");
    public static final RegistryObject<SoundEvent> RAIKO_REFUGE     = reg("raiko.refuge");
    public static final RegistryObject<SoundEvent> RAIKO_VERDICT    = reg("raiko.verdict");
    public static final RegistryObject<SoundEvent> RAIKO_TRANSFORM  = reg("raiko.transform");
    public static final RegistryObject<SoundEvent> RAIKO_REVERT     = reg("raiko.revert");
    public static final RegistryObject<SoundEvent> RAIKO_UNDERTOW   = reg("raiko.undertow");
    public static final RegistryObject<SoundEvent> RAIKO_PHANTOM    = reg("raiko.phantom");
    public static final RegistryObject<SoundEvent> RAIKO_SEED       = reg("raiko.seed");

    public static final RegistryObject<SoundEvent> RAIKO_HIT        = reg("raiko.hit");
    public static final RegistryObject<SoundEvent> RAIKO_VOICE      = reg("raiko.voice");
    /**
     * Names that repeat an earlier field's suffix do not clash, because the prefix differs.
     * RAIKO_STEP is "raiko.step" while STEP is "maelthia.step".
     */
    public static final RegistryObject<SoundEvent> RAIKO_STEP       = reg("raiko.step");
    public static final RegistryObject<SoundEvent> RAIKO_CLOTH      = reg("raiko.cloth");
    public static final RegistryObject<SoundEvent> RAIKO_ORB_CHARGE = reg("raiko.orb_charge");
    public static final RegistryObject<SoundEvent> RAIKO_DOME_SEAL   = reg("raiko.dome_seal");
    public static final RegistryObject<SoundEvent> RAIKO_DOME_OPEN   = reg("raiko.dome_open");
    public static final RegistryObject<SoundEvent> RAIKO_DOME_TOUCH  = reg("raiko.dome_touch");
    public static final RegistryObject<SoundEvent> RAIKO_ALTAR_OFFER = reg("raiko.altar_offer");
    public static final RegistryObject<SoundEvent> RAIKO_ALTAR_WAKE  = reg("raiko.altar_wake");
    /**
     * This does not collide with ALTAR_REFUSE: the paths are "raiko.altar_refuse" and
     * "block.altar_refuse". Only an exact repeat of the full string is rejected.
     */
    public static final RegistryObject<SoundEvent> RAIKO_ALTAR_REFUSE= reg("raiko.altar_refuse");
    /**
     * New entries can go anywhere below REG. Their position only decides the order in which they
     * are queued.
     */
    public static final RegistryObject<SoundEvent> RAIKO_DEATH       = reg("raiko.death");

    /**
     * Every field shares this helper. It hands back the RegistryObject at once, while the
     * SoundEvent itself is created later by Forge.
     */
    private static RegistryObject<SoundEvent> reg(String name) {
        // The same string is used twice: as the path under REG's namespace, and as the argument to
        // Ralverix.id for the location stored in the SoundEvent. Since this is a lambda, neither
        // Ralverix.id nor the SoundEvent factory runs at class load. Both run only when Forge
        // invokes the supplier during registration.
        return REG.register(name, () -> SoundEvent.m_262824_(Ralverix.id(name)));
    }
}
