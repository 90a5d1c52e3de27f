package com.ralverix.boss.raiko;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.anim.Clip;
import com.ralverix.arena.ArenaHeart;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.BossDamage;
import com.ralverix.boss.BossTuning;
import com.ralverix.boss.FightHost;
import com.ralverix.boss.HitSpec;
import com.ralverix.boss.aide.ChargeOrbEntity;
import com.ralverix.boss.aide.DecoyEntity;
import com.ralverix.boss.move.Move;
import com.ralverix.boss.move.Step;
import com.ralverix.combat.FormCycle;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.combat.StrikeWeight;
import com.ralverix.combat.WardPosture;
import com.ralverix.config.GFConfig;
import com.ralverix.network.GFNet;
import com.ralverix.network.Props;
import com.ralverix.network.S2CCine;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Telegraph;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModDamageTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Raiko, a boss with two forms. In the first form she fights in two stances
 * behind a ward; the form cycle's meter fills until she shifts into the second
 * form (Murasame), which swells the model and raises a shroud shield. Tearing
 * the shroud reverts her to the first form.
 */
public class RaikoEntity extends AbstractGodBoss implements FormCycle.Host, WardPosture.Host, ChargeOrbEntity.OrbOwner, DecoyEntity.DecoyOwner {

    private static final EntityDataAccessor<Integer> DATA_STANCE = SynchedEntityData.m_135353_(RaikoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_UNREST = SynchedEntityData.m_135353_(RaikoEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SHROUD = SynchedEntityData.m_135353_(RaikoEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_MARKS = SynchedEntityData.m_135353_(RaikoEntity.class, EntityDataSerializers.f_135028_);

    // bits of DATA_MARKS, synced to the client
    public static final int MARK_WARD   = 1;
    public static final int MARK_FINAL  = 2;
    public static final int MARK_SHROUD = 4;
    public static final int MARK_VERDICT = 8;
    public static final int MARK_GONE   = 16;

    /** Every scripted move, by id. */
    private static final Map<String, Move> MOVES = RaikoMoves.build();

    // ---- geometry & pacing ----------------------------------------------------
    /** Length of a full posture stagger in the first form. */
    static final int   POSTURE_TICKS = 86;
    static final float CALM_RADIUS   = 5.0f;
    static final float REFUGE_RADIUS = 5.5f;
    /** How far from the centre the Still Hour reaches. */
    static final float STILL_RADIUS  = 12.0f;

    // ---- the cycle (meter, shield, shift, final stand) ------------------------
    public final FormCycle cycle = new FormCycle(this);

    /** The ward of the first form. */
    public final WardPosture ward = new WardPosture(this);

    /** Smoothed blend toward the second form's larger scale. */
    private float formBlend;

    // ---- AI state -------------------------------------------------------------
    /** Model scale the dimensions were last refreshed for. */
    private float lastScale = 1.0f;

    private final Deque<String> queue = new ArrayDeque<>();
    private boolean opened;
    private int idleTicks;
    /** Ticks until the next, randomized stance swap. */
    private int swapIn = 400;
    // melee and ranged pressure, decaying each tick
    private float aggression, rangedPressure;
    private int farTicks, behindTicks, rearCooldown, rollCatchCooldown, repositionCooldown;
    private boolean didRegents, didStillHour;

    /** Victims struck this move (cleared when a move starts). */
    final Set<Integer> moveHits = new HashSet<>();
    /** Set while the current move evades; cleared when it ends. */
    boolean evading;

    /** A stagger from a torn shroud or a revert — hits in it deal extra damage.
     *  Cleared when the stagger ends. */
    private boolean tornStagger;
    /** Just reverted from the second form — shortens the next full stagger and
     *  starts its clip part-way. */
    private boolean afterRevert;

    // ---- the cycle's rituals --------------------------------------------------
    /** Ticks the meter has stayed full without the shift going through. */
    private int meterFullTicks;
    private int secondTicks;
    private boolean verdictGiven;
    /** Earliest game time of the next Verdict in the final stand. */
    private long verdictReadyAt;
    private int undertowIn;
    private boolean toldShroud, toldUndertow;
    private final Map<UUID, Integer> airTicks = new HashMap<>();
    private final List<ChargeOrbEntity> orbs = new ArrayList<>();
    /** Ground where thunderhead orbs were destroyed — safe from their burst. */
    private final List<Vec3> calms = new ArrayList<>();
    private final List<Integer> calmHavens = new ArrayList<>();
    /** Game time of the last orb burst — bursts in the same tick strike once. */
    private long blastTick = -1;
    /** Four Regents standing. */
    boolean regentsActive; private int regentsLeft;
    private final List<DecoyEntity> phantoms = new ArrayList<>();
    /** Players held by the Still Hour, and where they are held. */
    private final Map<UUID, Vec3> frozen = new HashMap<>();
    /** Prop ids of moorings set in the floor; 0 = empty. */
    final int[] moorings = new int[3];
    /** The lit count last written to the dial, so it is only redrawn on change. */
    private int dialLit = -1;
    /** The Verdict is in progress. */
    boolean verdictActive;
    /** The Lantern orb charged during the Verdict. */
    @Nullable private ChargeOrbEntity lantern;
    /** A charged Lantern has opened the Refuge. */
    private boolean refugeOpen;
    /** The Refuge's haven telegraph id. */
    private int refugeHaven;
    /** Debug: she only faces her target and never attacks. */
    public boolean debugPassive;

    // ---- the intro ------------------------------------------------------------
    /** Has the intro reached the step-out yet. */
    private boolean steppedOut;
    /** Where she is placed on the dial during the long intro. */
    @Nullable private Vec3 dialSpot;
    /** Held behind the door during the long intro; lifts the leash. */
    private boolean behindDoor;
    /** The long transform is playing. */
    private boolean longChange;

    public RaikoEntity(EntityType<? extends RaikoEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STANCE, 0);
        this.f_19804_.m_135372_(DATA_UNREST, 0.0f);
        this.f_19804_.m_135372_(DATA_SHROUD, 0.0f);
        this.f_19804_.m_135372_(DATA_MARKS, 0);
    }

    // ---- definition hooks ----------------------------------------------------

    @Override
    protected String rigName() {
        return "raiko";
    }

    @Override
    protected Map<String, Move> moves() {
        return MOVES;
    }

    @Override
    public int phaseCount() {
        return 1;
    }

    @Override
    protected BossTuning tuning() {
        return RaikoTuning.now().base;
    }

    @Override
    protected float[] stageThresholds(int phase) {
        return new float[] { 0.70f, 0.45f };
    }

    /** The final stand tightens her tempo. */
    @Override
    protected float tempoBoost() {
        return super.tempoBoost() * (cycle.finalStand() ? 1.12f : 1.0f);
    }

    @Override
    protected SoundEvent hitSound() {
        return RaikoFx.HIT.get();
    }

    // ---- form & stance --------------------------------------------------------

    /** The first form's stance, 0 or 1 — picks the {@code _b} or {@code _g}
     *  variant of the stance moves. */
    public int stance() {
        return ((Integer) f_19804_.m_135370_(DATA_STANCE)).intValue();
    }

    public void setStance(int stance) {
        // Any value other than 1 becomes stance 0.
        f_19804_.m_135381_(DATA_STANCE, stance == 1 ? 1 : 0);
    }

    /** Whether she is in the second form. */
    public boolean secondForm() {
        return getForm() >= 0.5f;
    }

    /** Which kit is live — the second form is kit 2, otherwise the stance. */
    public int kit() {
        return secondForm() ? 2 : stance();
    }

    /** The shift meter (0..1), synced for the client. */
    public float unrest() {
        return ((Float) f_19804_.m_135370_(DATA_UNREST)).floatValue();
    }

    /** The shroud shield fill (0..1), synced for the client. */
    public float shroud() {
        return ((Float) f_19804_.m_135370_(DATA_SHROUD)).floatValue();
    }

    /** A MARK_* bit is set (mirrored onto the client). */
    public boolean mark(int bit) {
        return (((Integer) f_19804_.m_135370_(DATA_MARKS)).intValue() & bit) != 0;
    }

    private void setMark(int bit, boolean on) {
        int m = ((Integer) f_19804_.m_135370_(DATA_MARKS)).intValue();
        int next = on ? (m | bit) : (m & ~bit);
        // The synced value is written only when a bit actually changes.
        if (next != m) {
            f_19804_.m_135381_(DATA_MARKS, next);
        }
    }

    @Override
    public float modelScale() {
        // A blend of 0 gives scale 1.0 and a blend of 1 gives 1.45.
        return 1.0f + (1.45f - 1.0f) * this.formBlend; // the second form is drawn larger
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return super.m_6972_(pose).m_20388_(modelScale());
    }

    @Override
    protected Component m_5677_() {
        return secondForm() ? Component.m_237115_("entity.ralverix.raiko.murasame") : super.m_5677_();
    }

    @Override
    public void m_8119_() {
        // ease the model scale toward the live form
        float want = secondForm() ? 1.0f : 0.0f;
        // Each tick closes 22% of the gap. From 0 the first tick gives 0.22, a scale of 1.099, and
        // the blend snaps once within 0.004.
        this.formBlend += (want - this.formBlend) * 0.22f;
        if (Math.abs(want - this.formBlend) < 0.004f) {
            this.formBlend = want;
        }
        // the scale drives the bounding box: refresh the dimensions on every
        // noticeable change, and once more when the blend settles
        float scale = modelScale();
        // Small changes under 0.02 are skipped until the blend settles. The final tiny step is
        // then still applied to the bounding box.
        if (Math.abs(scale - this.lastScale) > 0.02f || (this.formBlend == want && scale != this.lastScale)) {
            this.lastScale = scale;
            m_6210_();
        }
        super.m_8119_();
    }

    // ---- helpers --------------------------------------------------------------

    /** The arena's centre at floor height, or her own position off-arena. */
    Vec3 centre() {
        Vec3 c = arenaCenter();
        return c == null ? m_20182_() : new Vec3(c.f_82479_, arenaFloorY(), c.f_82481_);
    }

    /** A point dropped onto the arena floor (or her own height off-arena). */
    Vec3 floor(Vec3 p) {
        return new Vec3(p.f_82479_, arenaCenter() == null ? m_20186_() : arenaFloorY(), p.f_82481_);
    }

    /** Whether effects should use the second form's variant. */
    boolean alt() {
        return secondForm();
    }

    /** Yaw that points at a world position. */
    float yawTo(Vec3 p) {
        return RaikoFx.yawTo(m_20182_(), p);
    }

    /** Teleport to a point kept inside the arena, dropping all motion. */
    void blinkTo(Vec3 p) {
        Vec3 to = clampToArena(p, 1.6);
        m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(Vec3.f_82478_);
    }

    /** Show a hint line to every player in the fight. */
    void hint(String key, int ticks) {
        S2CCine msg = S2CCine.hint("hint.ralverix.raiko." + key, ticks);
        for (ServerPlayer p : validTargets()) GFNet.toPlayer(p, msg);
    }

    // ---- party scaling --------------------------------------------------------

    /** A multiplier that grows by {@code perExtra} for every player beyond the first. */
    private float playerScale(float perExtra) {
        // At least one player is assumed. Three players with perExtra 0.25 give 1.5.
        int n = Math.max(1, validTargets().size());
        return 1.0f + perExtra * (n - 1);
    }

    /** Drive the floor rays: which buffers are lit ({@code mask}), in one mode.
     *  No-op without a fight host. */
    void dial(int mask, int color) {
        FightHost h = host();
        if (h != null) h.floorRays(mask, color);
    }

    /** Signal the fight host (if any). */
    private void signal(FightHost.Signal s) {
        FightHost h = host();
        if (h != null) h.onBossSignal(this, s);
    }

    /** Party size scales the health pool (super) and the shroud shield; the
     *  meter's rates come from the tuning. */
    @Override
    public void applyScaling(int players) {
        super.applyScaling(players);
        RaikoTuning t = RaikoTuning.now();
        int n = Mth.m_14045_(players, 1, ((Integer) GFConfig.COMMON.maxScalingPlayers.get()).intValue());
        // Player count is clamped to 1..maxScalingPlayers, and each extra player adds half the
        // base shroud. Four players give 2.5×.
        this.cycle.setShieldMax(t.shroud * (1.0f + 0.5f * (n - 1)));
        // The passive rate fills the meter in unrestSeconds. For example, 60 s gives 1/1200 per
        // tick.
        this.cycle.meter.passivePerTick = 1.0f / (t.unrestSeconds * 20.0f);
        this.cycle.meter.perLightHit = t.unrestLight;
        this.cycle.meter.perHeavyHit = t.unrestHeavy;
    }

    @Override
    public void beginFight(int players) {
        // This is read before the base call changes the state. Rejoining a running fight keeps the
        // opener and timers.
        boolean fresh = getState() != State.FIGHT && getState() != State.STAGGER
                && getState() != State.TRANSITION;
        // This is cleared before the base fight start so the leash applies from the first fight
        // tick.
        behindDoor = false;
        super.beginFight(players);
        if (fresh) {
            this.opened = false;
            this.idleTicks = 0;
            // The first swap comes after swapMin plus 0 to 119 ticks. That span is fixed and does
            // not follow swapMax.
            this.swapIn = RaikoTuning.now().swapMin + f_19796_.m_188503_(120);
            this.undertowIn = RaikoTuning.now().undertowPeriod;
        }
    }

    @Override
    public void resetEncounter() {
        clearSpecials();
        super.resetEncounter();
        this.cycle.resetAll();
        this.ward.clear(m_9236_().m_46467_());
        setStance(0);
        setForm(0.0f);
        f_19804_.m_135381_(DATA_MARKS, 0);
        f_19804_.m_135381_(DATA_UNREST, 0.0f);
        f_19804_.m_135381_(DATA_SHROUD, 0.0f);
        this.queue.clear();
        this.opened = false;
        this.didRegents = false;
        this.didStillHour = false;
        this.aggression = 0.0f;
        this.rangedPressure = 0.0f;
        this.tornStagger = false;
        this.afterRevert = false;
        this.verdictGiven = false;
        this.secondTicks = 0;
        this.airTicks.clear();
        clearHazards();
    }

    /** Withdraw every summoned entity, haven, prop and hold of hers. */
    void clearSpecials() {
        for (ChargeOrbEntity o : this.orbs) o.m_146870_();
        this.orbs.clear();
        for (int id : this.calmHavens) Telegraph.cancel(m_9236_(), m_20182_(), id);
        this.calmHavens.clear();
        this.calms.clear();
        for (DecoyEntity d : this.phantoms) d.m_146870_();
        this.phantoms.clear();
        this.regentsActive = false; this.regentsLeft = 0;
        if (this.lantern != null) { this.lantern.m_146870_(); this.lantern = null; }
        if (this.refugeHaven != 0) {
            Telegraph.cancel(m_9236_(), m_20182_(), this.refugeHaven);
            this.refugeHaven = 0;
        }
        this.refugeOpen = false;
        this.verdictActive = false;
        setFlag(128, false);
        // FINAL and SHROUD are left alone. The tick resyncs SHROUD and WARD from the cycle and the
        // ward.
        setMark(MARK_GONE | MARK_VERDICT | MARK_WARD, false);
        stillRelease();
        for (int k = 0; k < this.moorings.length; k++) {
            if (this.moorings[k] != 0) {
                Props.remove(m_9236_(), m_20182_(), this.moorings[k], 4);
                this.moorings[k] = 0;
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Summons and props exist only on the server, so cleanup is skipped on the client.
        if (!m_9236_().f_46443_) clearSpecials();
        super.m_142687_(reason);
    }

    @Override
    protected boolean onPreHurt(DamageSource source, LivingEntity attacker, Player owner, float amount) {
        // While evading, during the Regents or the Verdict, or with flag 128, this returns true
        // before any pressure is counted.
        if (this.evading || this.regentsActive || this.verdictActive || hasFlag(128)) return true;
        // count the pressure she is under, by kind
        boolean projectile = source.m_269533_(DamageTypeTags.f_268524_)
                || (source.m_7640_() != null && source.m_7640_() != attacker);
        if (projectile) {
            // Both pressures cap at 6 and decay in the server tick.
            this.rangedPressure = Math.min(6.0f, this.rangedPressure + 1.0f);
        } else {
            this.aggression = Math.min(6.0f, this.aggression + 1.0f);
        }
        return false;
    }

    /** How hard each kind of strike tears the shroud shield. */
    static float shroudFactor(StrikeWeight.Kind kind) {
        return switch (kind) {
            case CRITICAL -> 2.0f;
            case FULL -> 1.0f;
            case LIGHT -> 0.25f;
            case ARROW_FULL -> 1.5f;
            case ARROW -> 0.5f;
            case TRIDENT -> 2.5f;
            case ABILITY -> 2.0f;
            default -> 0.5f;
        };
    }

    @Override
    protected float modifyIncomingDamage(DamageSource source, LivingEntity attacker, Player owner, float amount) {
        StrikeWeight.Kind kind = StrikeWeight.classify(source, this);
        float dmg = amount;
        long now = m_9236_().m_46467_();
        State st = getState();
        if (secondForm()) {
            // the shroud soaks the hit; only the cycle's health share gets through
            if (this.cycle.shieldUp()) {
                float share = this.cycle.healthShare();
                Vec3 p = m_20182_().m_82520_(0.0, (double) m_20206_() * 0.55, 0.0);
                // A strike tears when its factor is at least 1: critical, full, full arrow,
                // trident and ability hits.
                boolean tore = shroudFactor(kind) >= 1.0f;
                Sprites.billboard(m_9236_(), tore ? SpriteId.WARD_BREAK : SpriteId.WARD_FLASH, p,
                        tore ? 0.8f : 0.7f, false);
                if (tore) {
                    RaikoFx.shatter(m_9236_(), p, 6, true);
                }
                RaikoFx.sound(m_9236_(), p, com.ralverix.boss.raiko.RaikoFx.WARD_HIT,
                        tore ? 1.1f : 0.6f, tore ? 0.8f : 1.4f);
                // The shield takes the full amount times the factor, before the share cut. A light
                // hit of 8 removes 2.
                this.cycle.damageShield(amount * shroudFactor(kind));
                dmg *= share;
            }
        } else if (st == State.FIGHT) {
            // the ward only answers while she is free to (idle, recovering, or warding)
            boolean free = !this.runner.running() || this.runner.inRecovery() || isWardMove();
            float share = this.ward.onIncoming(owner, attacker, kind.melee(),
                    kind.heavy() && amount >= 9.0f, now, free && !this.cycle.shifting());
            if (share < 1.0f) {
                Vec3 p = m_20182_().m_82549_(forward().m_82490_(0.7)).m_82520_(0.0, 1.7, 0.0);
                Sprites.billboard(m_9236_(), SpriteId.WARD_FLASH, p, 0.6f, false);
                RaikoFx.sound(m_9236_(), p, RaikoFx.WARD_HIT, 0.9f, RaikoFx.vary(m_9236_(), 1.1f));
            }
            dmg *= share;
        }
        // a torn stagger takes extra damage
        if (st == State.STAGGER && this.tornStagger) {
            // This is about 15/13, so a hit of 13 becomes 15. It applies only while tornStagger
            // holds, which is from a torn shroud or a revert until onStaggerEnd.
            dmg *= 1.1538461f;
        }
        // in the first form, never let a hit carry her below the shift line
        if (!secondForm()) {
            // This caps the hit so a first-form blow never takes her below the shift line. The
            // line is 5% in the final stand, otherwise just under the cycle's finalStandAt. Worked
            // example: effective max 400 and line 0.05 gives a floor of 20. With 50 health the
            // room is 30; a stagger hit of 30 scales to 39, so it is cut to 30 / 1.3 ≈ 23.1.
            float line = cycle.finalStand() ? 0.05f : cycle.finalStandAt - 0.012f;
            float staggerBonus = st == State.STAGGER ? 1.3f : 1.0f;
            float health = m_21223_() / healthScale();
            float room = health - effectiveMaxHealth() * line;
            if (dmg * staggerBonus > room) {
                // The 0.01 minimum means a hit still lands, barely, even when the room is zero or
                // negative.
                dmg = Math.max(0.01f, room / staggerBonus);
            }
        }
        return dmg;
    }

    /** Whether the current move is one of her ward moves. */
    private boolean isWardMove() {
        Move m = this.runner.move();
        return m != null && m.id.startsWith("ward_");
    }

    /** The current stance's variant of a move ({@code _b} or {@code _g}). */
    @Nullable
    private Move stanceMove(String base) {
        return MOVES.get(base + (stance() == 1 ? "_g" : "_b"));
    }

    @Override
    protected void onBurstThreshold() {
        // no burst pose — the cycle owns her shifts
    }

    // ---- hit listeners --------------------------------------------------------

    @Override
    protected void hitFeedback(LivingEntity victim, HitSpec spec, BossDamage.Outcome out) {
        Vec3 p = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.6, 0.0);
        RaikoFx.hitSpark(m_9236_(), p, spec.heavy, alt());
        if (spec.hitStop > 0 && (out == BossDamage.Outcome.HIT)) {
            Vfx.hitStop(this, spec.hitStop);
        }
    }

    /** Her connecting hits on players feed the shift meter in the first form. */
    @Override
    protected void onHitResolved(LivingEntity victim, HitSpec spec, BossDamage.Outcome outcome) {
        // Only connected hits on players count, and only in the first form outside a shift. Any
        // outcome other than a clean HIT is passed as true.
        if (victim instanceof Player && outcome.connected() && !secondForm() && !this.cycle.shifting()) {
            this.cycle.meter.onHit(spec.heavy, outcome != BossDamage.Outcome.HIT);
        }
    }

    /** A perfect guard chips her shroud. */
    @Override
    public void onPerfectGuard(Player player, HitSpec spec) {
        super.onPerfectGuard(player, spec);
        if (this.cycle.shieldUp()) {
            // A heavy perfect guard takes 30 from the shroud and a light one 18.
            this.cycle.damageShield(spec.heavy ? 30.0f : 18.0f);
        }
    }

    // ---- staggers -------------------------------------------------------------

    /** Short staggers are flinches; long ones are full staggers whose length
     *  depends on the kit and on whether she just reverted. */
    @Override
    public void beginStagger(int ticks) {
        if (getState() != State.FIGHT) return;
        boolean full = ticks > 40;
        int kit = kit();
        // Anything over 40 ticks is a full stagger, whose length ignores the requested ticks. It
        // lasts 72 after a revert, 80 in the second form, or POSTURE_TICKS (86) otherwise.
        int length = !full ? ticks : (this.afterRevert ? 72 : (kit == 2 ? 80 : POSTURE_TICKS));
        this.ward.clear(m_9236_().m_46467_());
        setMark(MARK_WARD, false);
        dropSpecialsOnStagger();
        super.beginStagger(length);
        // If the base class refused the stagger, no clip plays and afterRevert stays set for the
        // next full stagger.
        if (getState() != State.STAGGER) return;
        String flinch = kit == 1 ? "g_flinch" : (kit == 2 ? "m_flinch" : "b_flinch");
        String breaker = kit == 1 ? "g_stagger" : (kit == 2 ? "m_stagger" : "stagger");
        // The clip starts 75% in only for a full stagger right after a revert.
        startClip(this.rig.clipId(full ? breaker : flinch), 1.0f, (this.afterRevert && full) ? 0.75f : 0.0f);
        this.afterRevert = false;
        if (full) {
            RaikoFx.sound(m_9236_(), m_20182_(), RaikoFx.POSTURE, 1.3f, 1.0f);
            Sprites.billboard(m_9236_(), SpriteId.WARD_BREAK, m_20182_().m_82520_(0.0, m_20206_() * 0.6, 0.0), 1.2f, false);
            RaikoFx.shatter(m_9236_(), m_20182_().m_82520_(0.0, m_20206_() * 0.6, 0.0), 22, false);
            // a torn stagger does not count as a posture break
            if (!this.tornStagger) award("raiko_posture");
        }
    }

    /** A stagger dismisses the Regents. */
    private void dropSpecialsOnStagger() {
        if (this.regentsActive) {
            for (DecoyEntity d : this.phantoms) d.m_146870_();
            this.phantoms.clear();
            this.regentsActive = false;
            setFlag(128, false);
            setMark(MARK_GONE, false);
        }
    }

    /** Back on her feet: in the first form she re-asserts with the stance's
     *  {@code reassert} move. */
    @Override
    protected void onStaggerEnd() {
        this.tornStagger = false;
        if (!secondForm()) {
            Move m = stanceMove("reassert");
            if (m != null) this.runner.start(m);
        }
    }

    // ---- the ward listeners ---------------------------------------------------

    @Override
    public void wardRaised() {
        setMark(MARK_WARD, true);
        Vec3 p = m_20182_().m_82549_(forward().m_82490_(0.7)).m_82520_(0.0, 1.7, 0.0);
        Sprites.billboard(m_9236_(), SpriteId.WARD_FLASH, p, 1.0f, false);
        RaikoFx.sound(m_9236_(), p, RaikoFx.WARD_UP, 1.2f, 1.0f);
        Move m = stanceMove("ward");
        if (m != null && getState() == State.FIGHT) {
            if (this.runner.running()) this.runner.abort();
            this.runner.start(m);
        }
    }

    @Override
    public void wardDropped() {
        setMark(MARK_WARD, false);
    }

    @Override
    public void wardAnswer(@Nullable LivingEntity attacker) {
        setMark(MARK_WARD, false);
        if (getState() != State.FIGHT) return;
        if (attacker != null && attacker.m_6084_() && canDamage(attacker)) forceTarget(attacker);
        Move m = stanceMove("answer");
        if (m != null) {
            if (this.runner.running()) this.runner.abort();
            this.runner.start(m);
        }
    }

    @Override
    public void heavyOnWard(Player by) {
        Vec3 p = m_20182_().m_82549_(forward().m_82490_(0.7)).m_82520_(0.0, 1.7, 0.0);
        Sprites.billboard(m_9236_(), SpriteId.WARD_BREAK, p, 0.8f, false);
        RaikoFx.shatter(m_9236_(), p, 8, false);
        // a heavy on the ward takes about a third of her poise
        damagePoise(tuning().poise * playerScale(0.25f) * 0.34f);
    }

    // ---- the shifts -----------------------------------------------------------

    /** The meter broke her into the second form: play the transform move (long
     *  the first time when cinematics are on), and commit the kit in
     *  {@link #formChanged} when it completes. */
    @Override
    public void formBreaking(boolean firstTime) {
        this.meterFullTicks = 0;
        if (this.runner.running()) this.runner.abort();
        this.ward.clear(m_9236_().m_46467_());
        clearSpecials();
        clearHazards();
        // The state is forced back to FIGHT before perform switches it to TRANSITION. This matters
        // when the shift arrives mid-stagger.
        setState(State.FIGHT);
        boolean longVersion = firstTime && ((Boolean) GFConfig.COMMON.cinematics.get()).booleanValue();
        Move script = MOVES.get(longVersion ? "transform_long" : "transform_short");
        // With no transform move the form changes at once, without TRANSITION or the FORM_BREAKING
        // signal.
        if (script == null) { // no transform move: swap at once
            burstIntoSecond();
            formChanged();
            return;
        }
        this.longChange = longVersion;
        // the long transform plays near the arena centre
        if (longVersion && isBound()) centreForScene();
        signal(FightHost.Signal.FORM_BREAKING);
        perform(script, State.TRANSITION, this::formChanged);
    }

    /** Enter the second form: set the form, recolour the bar and burst. Does
     *  nothing if she is already in it. */
    void burstIntoSecond() {
        // This guard makes a second call harmless. formChanged relies on it after the script may
        // already have burst.
        if (this.cycle.second()) return;
        this.cycle.enterSecond();
        setForm(1.0f);
        this.bar.m_6456_(m_5446_());
        this.bar.m_6451_(BossEvent.BossBarColor.RED);
        Vec3 p = m_20182_().m_82520_(0.0, 2.4, 0.0);
        Sprites.billboard(m_9236_(), SpriteId.TRANSFORM_BURST, p, 1.0f, true);
        Vfx.impactFrame(m_9236_(), p, 3, 64.0);
        Vfx.flash(m_9236_(), p, 0.8f, 10, 0xFFFF5C7C);
        Vfx.shake(m_9236_(), p, 0.7f, 60.0f);
        RaikoFx.sound(m_9236_(), p, RaikoFx.TRANSFORM, 2.0f, 1.0f);
        dial(0xFF, 2);
    }

    /** The shift completes: commit the second form and resume the fight. */
    public void formChanged() {
        // A late callback is ignored once the second form is committed and no shift is running.
        // The check is skipped while still in TRANSITION so the scripted end can commit.
        if (getState() != State.TRANSITION && (this.cycle.second() && !this.cycle.shifting())) return;
        burstIntoSecond(); // no-op if it already ran
        this.longChange = false;
        if (this.runner.running()) this.runner.abort();
        debugState(State.FIGHT);
        refreshTempo();
        this.gapTicks = 16;
        this.secondTicks = 0;
        this.verdictGiven = false;
        this.undertowIn = RaikoTuning.now().undertowPeriod;
        if (!this.toldShroud) {
            this.toldShroud = true;
            hint("shroud", 160);
        }
        signal(FightHost.Signal.FORM_CHANGED);
        if (host() instanceof ArenaHeart heart) heart.performanceDone();
    }

    /** The shroud is torn: in the final stand she staggers; otherwise she
     *  reverts to the first form. */
    @Override
    public void shieldBroken(boolean finalStand) {
        Vec3 p = m_20182_().m_82520_(0.0, (double) m_20206_() * 0.55, 0.0);
        Sprites.billboard(m_9236_(), SpriteId.WARD_BREAK, p, 2.2f, false);
        RaikoFx.shatter(m_9236_(), p, 40, true);
        award("raiko_shroud_torn");
        Vfx.impactFrame(m_9236_(), p, 2, 48.0);
        Vfx.shake(m_9236_(), p, 0.6f, 48.0f);
        RaikoFx.sound(m_9236_(), p, RaikoFx.REVERT, 1.8f, 1.0f);
        if (this.runner.running()) this.runner.abort();
        clearSpecials();
        clearHazards();
        // beginStagger returns at once unless the state is FIGHT, so the state must be reset
        // before the final-stand stagger below.
        setState(State.FIGHT);
        if (finalStand) {
            this.tornStagger = true;
            beginStagger(80);
            return;
        }
        Move script = MOVES.get("revert");
        if (script == null) {
            restoreFirst();
            return;
        }
        perform(script, State.TRANSITION, this::restoreFirst);
    }

    /** Return to the first form: reset form and stance and recolour the bar.
     *  Does nothing if she is already in it. */
    void burstIntoFirst() {
        // The same guard applies on the way back: a second call changes nothing.
        if (!this.cycle.second()) return;
        this.cycle.restoreFirst();
        setForm(0.0f);
        setStance(0);
        this.bar.m_6456_(m_5446_());
        this.bar.m_6451_(BossEvent.BossBarColor.YELLOW);
        dial(0xFF, 1);
    }

    /** The revert completes: back in the first form, straight into a torn stagger. */
    void restoreFirst() {
        burstIntoFirst();
        if (this.runner.running()) this.runner.abort();
        debugState(State.FIGHT);
        refreshTempo();
        this.tornStagger = true;
        this.afterRevert = true;
        this.swapIn = RaikoTuning.now().swapMin + this.f_19796_.m_188503_(120);
        // Since 90 > 40 this is a full stagger. With afterRevert set it lasts 72 ticks and its
        // clip starts 75% in. It only takes hold because debugState(FIGHT) ran first.
        beginStagger(90);
        signal(FightHost.Signal.FORM_RESTORED);
    }

    /** The final stand begins: mark it, warn, and drop any queued beats. */
    @Override
    public void finalStandBegan() {
        setMark(MARK_FINAL, true);
        refreshTempo();
        hint("final", 120);
        Vec3 p = m_20182_().m_82520_(0.0, 2.0, 0.0);
        Vfx.flash(m_9236_(), p, 0.5f, 12, 0xFFFF5C7C);
        RaikoFx.sound(m_9236_(), p, RaikoFx.DANGER, 1.8f, 0.6f);
        this.queue.clear();
    }

    /** THUNDERHEADS: fused orbs around the centre — one early on, three once she
     *  has escalated or shifted. Destroyed orbs leave calm ground; expired ones
     *  burst across the arena. */
    void summonThunderheads() {
        RaikoTuning t = RaikoTuning.now();
        // One orb spawns before the first escalation and shift, otherwise three, spaced 120° apart
        // from a random start.
        int n = (getStage() >= 1 || cycle.shifts() > 0) ? 3 : 1;
        float health = t.orbHealth * playerScale(0.6f);
        float base = this.f_19796_.m_188501_() * 360.0f;
        Vec3 c = centre();
        // The ring is at most 11 blocks and stays 6 inside the rim. A radius of 14 gives 8.
        double ring = Math.min(11.0, arenaRadius() - 6.0);
        for (int k = 0; k < n; k++) {
            float a = (base + k * 120.0f) * 0.017453292f;
            Vec3 at = c.m_82520_(Math.cos(a) * ring, 2.2, Math.sin(a) * ring);
            ChargeOrbEntity o = ChargeOrbEntity.fuse(this, at, 0, health, t.orbFuse, (float) arenaRadius());
            o.slot = k;
            this.orbs.add(o);
            Sprites.billboard(m_9236_(), SpriteId.IMPACT_STAR, at, 1.2f, false);
        }
        // the charge sound's pitch follows the tuned fuse length
        RaikoFx.sound(m_9236_(), c.m_82520_(0.0, 2.0, 0.0), RaikoFx.ORB_HUM, 1.8f, 0.9f);
        RaikoFx.sound(m_9236_(), c.m_82520_(0.0, 2.0, 0.0), RaikoFx.ORB_CHARGE, 2.2f,
                Mth.m_14036_(120.0f / Math.max(1, t.orbFuse), 0.5f, 2.0f));
        hint("thunderheads", 100);
    }

    /** A thunderhead was destroyed: its ground becomes a calm haven. */
    @Override
    public void orbDestroyed(ChargeOrbEntity orb, @Nullable Player by) {
        this.orbs.remove(orb);
        Vec3 at = floor(orb.m_20182_());
        // Only mode-0 orbs leave calm ground. The Lantern uses mode 1.
        if (orb.mode() == 0) {
            this.calms.add(at);
            this.calmHavens.add(Telegraph.haven(m_9236_(), at.m_82520_(0.0, 0.02, 0.0), CALM_RADIUS,
                    RaikoTuning.now().orbFuse + 30));
            Sprites.billboard(m_9236_(), SpriteId.WARD_BREAK, orb.m_20182_(), 1.4f, false);
            RaikoFx.shatter(m_9236_(), orb.m_20182_(), 16, false);
            RaikoFx.sound(m_9236_(), orb.m_20182_(), RaikoFx.ORB_BREAK, 1.5f, 1.1f);
            if (this.orbs.isEmpty()) endThunderheads();
        }
    }

    /** The Lantern charged during the Verdict: open the Refuge around it. */
    @Override
    public void orbCharged(ChargeOrbEntity orb) {
        if (orb == this.lantern && this.verdictActive) {
            this.refugeOpen = true;
            Vec3 c = floor(orb.m_20182_());
            this.refugeHaven = Telegraph.haven(m_9236_(), c.m_82520_(0.0, 0.03, 0.0), REFUGE_RADIUS, 400);
            Sprites.decal(m_9236_(), SpriteId.REFUGE_RING, c.m_82520_(0.0, 0.05, 0.0),
                    0.0f, REFUGE_RADIUS / 5.6f, false, 0, 400);
            Vfx.lightShaft(m_9236_(), c, REFUGE_RADIUS * 0.8f, 14.0f, 60, 0xFFFFD36A);
            RaikoFx.sound(m_9236_(), c.m_82520_(0.0, 1.5, 0.0), RaikoFx.REFUGE, 2.0f, 1.0f);
            hint("refuge", 80);
            return;
        }
    }

    /** The Refuge is open. */
    public boolean refugeOpen() {
        return this.refugeOpen;
    }

    /** The Verdict is in progress. */
    public boolean verdictActive() {
        return this.verdictActive;
    }

    /** The Regents are standing. */
    public boolean regentsActive() {
        return this.regentsActive;
    }

    /** Whether a point stands inside the open Refuge. */
    boolean sheltered(Vec3 p) {
        if (!this.refugeOpen || this.lantern == null) return false;
        double dx = p.f_82479_ - this.lantern.m_20185_(), dz = p.f_82481_ - this.lantern.m_20189_();
        return dx * dx + dz * dz <= REFUGE_RADIUS * REFUGE_RADIUS;
    }

    /** A thunderhead's fuse ran out: it bursts across the whole arena. */
    @Override
    public void orbExpired(ChargeOrbEntity orb) {
        this.orbs.remove(orb);
        Vec3 at = orb.m_20182_();
        Sprites.billboard(m_9236_(), SpriteId.ORB_BURST, at, 2.4f, false);
        RaikoFx.sound(m_9236_(), at, RaikoFx.ORB_BURST, 2.2f, 0.9f);
        // orbs expiring in the same tick strike only once
        long now = m_9236_().m_46467_();
        // Several expiries in one game tick share a single arena-wide strike, though each still
        // shows its own burst.
        if (this.blastTick != now) {
            this.blastTick = now;
            HitSpec blast = HitSpec.of(24.0f, 0.3f).unblockable().heavy().knock(1.0f, 0.35f)
                    .type(ModDamageTypes.THUNDER);
            Vec3 c = centre();
            for (LivingEntity e : victimsNear(c.m_82520_(0.0, 2.0, 0.0), arenaRadius() + 4.0)) {
                // Calm ground only exists from destroyed mode-0 orbs in this set.
                if (inCalm(e.m_20182_())) continue; // calm ground is safe
                resolveHit(e, blast, at);
            }
            Vfx.flash(m_9236_(), c.m_82520_(0.0, 2.0, 0.0), 0.75f, 8, 0xFFF1E9FF);
            Vfx.impactFrame(m_9236_(), c.m_82520_(0.0, 2.0, 0.0), 2, 64.0);
            Vfx.shake(m_9236_(), c, 0.7f, 64.0f);
            Sprites.decal(m_9236_(), SpriteId.SHOCK_RING, c.m_82520_(0.0, 0.04, 0.0),
                    0.0f, (float) arenaRadius() / 5.5f, false, 0, 0);
        }
        if (this.orbs.isEmpty()) endThunderheads();
    }

    /** Inside a calm's ground ({@link #CALM_RADIUS} around it). */
    private boolean inCalm(Vec3 p) {
        for (Vec3 c : this.calms) {
            double dx = p.f_82479_ - c.f_82479_, dz = p.f_82481_ - c.f_82481_;
            if (dx * dx + dz * dz <= CALM_RADIUS * CALM_RADIUS) return true;
        }
        return false;
    }

    private void endThunderheads() {
        for (int id : this.calmHavens) Telegraph.cancel(m_9236_(), m_20182_(), id);
        this.calmHavens.clear();
        this.calms.clear();
    }

    /** A thunderhead is still up. */
    boolean thunderheadsOut() {
        return !this.orbs.isEmpty();
    }

    /** A stance swap finished: roll the time to the next one. */
    void swapDone() {
        RaikoTuning t = RaikoTuning.now();
        // The random bound stays at least 1 when swapMax is not above swapMin. Worked example: 300
        // and 500 give 300 to 499 ticks.
        this.swapIn = t.swapMin + this.f_19796_.m_188503_(Math.max(1, t.swapMax - t.swapMin));
        this.farTicks = 0;
    }

    /** THE STILL HOUR: every player within {@link #STILL_RADIUS} of the centre
     *  and not currently invulnerable is frozen in place. */
    void stillFreeze() {
        this.frozen.clear();
        Vec3 c = centre();
        for (ServerPlayer p : validTargets()) {
            if (p.m_7500_() || p.m_5833_()) continue;
            double dx = p.m_20185_() - c.f_82479_, dz = p.m_20189_() - c.f_82481_;
            if (dx * dx + dz * dz > STILL_RADIUS * STILL_RADIUS) continue;
            // players in dodge i-frames escape the freeze
            if (PlayerCombat.of(p).iFramesUntil > m_9236_().m_46467_()) continue;
            this.frozen.put(p.m_20148_(), p.m_20182_());
            RaikoMoves.freeze(p, 70);
            Sprites.follow(p, SpriteId.WARD_FLASH, new Vec3(0, 1.0, 0), 0.8f, 0, false, 12);
        }
    }

    /** Keep frozen players where they were frozen, with no motion. */
    void stillHold() {
        if (this.frozen.isEmpty() || !(m_9236_() instanceof ServerLevel sl)) return;
        for (Map.Entry<UUID, Vec3> e : this.frozen.entrySet()) {
            if (sl.m_46003_(e.getKey()) instanceof ServerPlayer p && p.m_6084_()) {
                Vec3 at = e.getValue();
                // The limit is a squared distance: drift beyond 0.3 blocks snaps them back.
                if (p.m_20182_().m_82557_(at) > 0.09) {
                    p.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                }
                p.m_20256_(Vec3.f_82478_);
                p.f_19864_ = true;
            }
        }
    }

    /** A cut through every frozen player, ignoring their i-frames; the last
     *  cut is heavier. */
    void stillCut(boolean last) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        HitSpec spec = last
                ? HitSpec.of(14.0f, 0.15f).unblockable().heavy().knock(0.9f, 0.35f).type(ModDamageTypes.STILL_BLADE)
                : HitSpec.of(9.0f, 0.1f).unblockable().knock(0.0f, 0.0f).type(ModDamageTypes.STILL_BLADE);
        for (UUID id : this.frozen.keySet()) {
            if (sl.m_46003_(id) instanceof ServerPlayer p && p.m_6084_()) {
                // Their invulnerability is zeroed just before each cut so the cut lands.
                PlayerCombat.of(p).iFramesUntil = 0;
                Sprites.billboard(m_9236_(), SpriteId.SLASH_CROSS, p.m_20182_().m_82520_(0.0, 1.0, 0.0),
                        0.5f, false);
                resolveHit(p, spec, m_20182_());
            }
        }
        if (last) Vfx.impactFrame(m_9236_(), centre().m_82520_(0.0, 2.0, 0.0), 2, 64.0);
    }

    /** Release the frozen players: lift the freeze effects and reset their dodge. */
    void stillRelease() {
        // The map is cleared even off a server level, so no stale holds remain.
        if (this.frozen.isEmpty() || !(m_9236_() instanceof ServerLevel sl)) {
            this.frozen.clear();
            return;
        }
        for (UUID id : this.frozen.keySet()) {
            if (sl.m_46003_(id) instanceof ServerPlayer p) {
                p.m_21195_(MobEffects.f_19597_);
                p.m_21195_(MobEffects.f_19603_);
                PlayerCombat.of(p).dodgeReadyAt = 0;
            }
        }
        this.frozen.clear();
    }

    /** FOUR REGENTS: four killable phantoms around the rim that fire waves at
     *  the players. */
    void beginRegents() {
        RaikoTuning t = RaikoTuning.now();
        this.regentsActive = true;
        setFlag(128, true);
        setMark(MARK_GONE, true);
        this.phantoms.clear();
        Vec3 c = centre();
        // Regents stand at least 8 blocks out, or 5 inside the rim on larger arenas.
        double ring = Math.max(8.0, arenaRadius() - 5.0);
        float base = this.f_19796_.m_188501_() * 90.0f;
        float health = t.phantomHealth * playerScale(0.5f);
        int groups = RaikoKit.groups(this.rig, 0, true);
        for (int k = 0; k < 4; k++) {
            float a = (base + k * 90.0f) * 0.017453292f;
            Vec3 at = c.m_82520_(Math.cos(a) * ring, 0.0, Math.sin(a) * ring);
            DecoyEntity d = DecoyEntity.spawn(this, at, RaikoFx.yawTo(at, c), health, groups,
                    "phantom_idle", "phantom_cut", 34 + k * 16);
            d.period = 64;
            d.windup = 10;
            d.slot = k;
            this.phantoms.add(d);
            Sprites.decal(m_9236_(), SpriteId.INK_PORTAL, at.m_82520_(0.0, 0.03, 0.0), 0.0f, 0.7f, false, 0, 0);
        }
        this.regentsLeft = 4;
        RaikoFx.sound(m_9236_(), c.m_82520_(0.0, 1.5, 0.0), RaikoFx.PHANTOM, 1.6f, 0.8f);
        hint("regents", 100);
    }

    /** A Regent fires a wave along the floor toward its target (or the centre). */
    @Override
    public void decoyStrike(DecoyEntity decoy, @Nullable LivingEntity target) {
        if (!this.regentsActive) return;
        Vec3 from = floor(decoy.m_20182_());
        Vec3 aim = target != null ? floor(target.m_20182_()) : centre();
        float yaw = RaikoFx.yawTo(from, aim);
        HitSpec wave = HitSpec.of(12.0f, 0.13f).knock(0.5f, 0.1f).type(ModDamageTypes.THUNDER);
        // the wave runs up to the arena's full width
        this.addHazard(new RaikoHazards.Shot(from.m_82549_(RaikoFx.dir(yaw).m_82490_(1.2)),
                yaw, 0.85f, (float) (arenaRadius() * 2.0), 1.3f, false, wave, 3, false));
        RaikoFx.cut(m_9236_(), decoy.m_20182_().m_82520_(0.0, 1.6, 0.0), yaw, 35.0f, 0.5f, false, false);
        RaikoFx.sound(m_9236_(), decoy.m_20182_(), RaikoFx.PHANTOM, 1.1f, RaikoFx.vary(m_9236_(), 1.1f));
    }

    @Override
    public void decoyDefeated(DecoyEntity decoy, @Nullable Player by) {
        this.phantoms.remove(decoy);
        Vec3 p = decoy.m_20182_().m_82520_(0.0, 1.5, 0.0);
        Sprites.billboard(m_9236_(), SpriteId.WARD_BREAK, p, 1.3f, false);
        RaikoFx.shatter(m_9236_(), p, 14, false);
        RaikoFx.sound(m_9236_(), p, RaikoFx.ORB_BREAK, 1.2f, 1.3f);
        // The count never drops below 0. The advancement fires only on the defeat that empties it
        // while active.
        this.regentsLeft = Math.max(0, this.regentsLeft - 1);
        if (this.regentsLeft == 0 && this.regentsActive) award("raiko_regents");
    }

    /** The Regents still standing (0 when they are not active). */
    int regentsLeft() {
        // Dead phantoms are pruned first, so a Regent removed without a defeat call is not
        // counted.
        this.phantoms.removeIf(d -> !d.m_6084_());
        return this.regentsActive ? Math.min(this.regentsLeft, this.phantoms.size()) : 0;
    }

    /** Every surviving Regent fires at its nearest opponent and vanishes. */
    void regentsVolley() {
        // A copy is walked, so changes to the list during the loop do not disturb the iteration.
        for (DecoyEntity d : new ArrayList<>(this.phantoms)) {
            LivingEntity t = null;
            double best = Double.MAX_VALUE;
            for (LivingEntity p : opponents()) {
                double dd = p.m_20280_(d);
                if (dd < best) { best = dd; t = p; }
            }
            // decoyStrike fires only while regentsActive, so the volley must run before endRegents
            // clears it.
            decoyStrike(d, t);
            Sprites.decal(m_9236_(), SpriteId.INK_PORTAL, floor(d.m_20182_()).m_82520_(0.0, 0.03, 0.0),
                    0.0f, 0.7f, false, 0, 0);
            d.m_146870_();
        }
        this.phantoms.clear();
    }

    /** Trigger an advancement criterion for every player in the fight. */
    private void award(String event) {
        for (ServerPlayer p : validTargets()) GFCriteria.trigger(p, event);
    }

    void endRegents() {
        for (DecoyEntity d : this.phantoms) d.m_146870_();
        this.phantoms.clear();
        this.regentsActive = false;
        this.regentsLeft = 0;
        setFlag(128, false);
        setMark(MARK_GONE, false);
    }

    // ---- THE VERDICT ------------------------------------------------------------

    /** The Verdict, declared: a Lantern orb appears at the centre; charging it
     *  opens the Refuge, the only shelter when the Verdict falls. */
    void beginVerdict() {
        RaikoTuning t = RaikoTuning.now();
        this.verdictActive = true;
        this.refugeOpen = false;
        setMark(MARK_VERDICT, true);
        Vec3 c = centre();
        List<ServerPlayer> players = validTargets();
        // the charge needed scales with the players present
        float needed = ChargeOrbEntity.chargeFor(players, t.lanternHits);
        // The Lantern outlives the warning by 120 ticks, and the ground telegraph outlives it by
        // 20.
        int life = t.verdictWarning + 120;
        this.lantern = ChargeOrbEntity.charge(this, c.m_82520_(0.0, 1.4, 0.0), 1, needed,
                life, 5.5f);
        // warn the whole arena outside the Refuge ring
        Telegraph.send(m_9236_(), 1, c.m_82520_(0.0, 0.02, 0.0), 5.5f,
                (float) arenaRadius() + 3.0f, 0.0f, 0.0f, t.verdictWarning + 20, 6, 2, 0);
        RaikoFx.sound(m_9236_(), c.m_82520_(0.0, 2.0, 0.0), RaikoFx.LANTERN, 2.0f, 1.0f);
        hint("verdict", t.verdictWarning);
    }

    /** The Verdict falls: everything outside the Refuge is struck, and the
     *  unsheltered players are cut down (to one health when not lethal). */
    void verdictFalls() {
        Vec3 c = centre();
        List<ServerPlayer> unprotected = new ArrayList<>();
        for (ServerPlayer p : validTargets()) {
            if (p.m_7500_() || p.m_5833_()) continue;
            if (sheltered(p.m_20182_())) {
                Sprites.billboard(m_9236_(), SpriteId.WARD_FLASH, p.m_20182_().m_82520_(0.0, 1.2, 0.0), 0.9f, false);
                GFCriteria.trigger(p, "raiko_refuge");
                continue;
            }
            unprotected.add(p);
        }
        // unless the tuning judges everyone, only the one farthest from the centre
        if (!RaikoTuning.now().verdictAll && unprotected.size() > 1) {
            ServerPlayer far = unprotected.get(0);
            double best = -1.0;
            for (ServerPlayer p : unprotected) {
                // The distance is taken at the player's own height, so only horizontal distance to
                // the centre decides who is farthest.
                double d = p.m_20275_(c.f_82479_, p.m_20186_(), c.f_82481_);
                if (d > best) { best = d; far = p; }
            }
            unprotected.clear();
            unprotected.add(far);
        }
        HitSpec verdictBlow = HitSpec.of(30.0f, 0.3f).unblockable().knock(0.6f, 0.3f).type(ModDamageTypes.VERDICT);
        // Every foe outside the Refuge takes this blow, even a player who then also takes the
        // finishing damage below. The creative and spectator filter applies only to the
        // unprotected list.
        for (LivingEntity foe : foes()) {
            if (sheltered(foe.m_20182_())) continue;
            Sprites.billboard(m_9236_(), SpriteId.SLASH_CROSS,
                    foe.m_20182_().m_82520_(0.0, foe.m_20206_() * 0.6, 0.0), 0.9f, true);
            resolveHit(foe, verdictBlow, c);
        }
        boolean lethal = ((Boolean) GFConfig.COMMON.verdictLethal.get()).booleanValue();
        DamageSource source = ModDamageTypes.source(m_9236_(), ModDamageTypes.VERDICT, this);
        for (ServerPlayer p : unprotected) {
            Vec3 at = p.m_20182_().m_82520_(0.0, 1.0, 0.0);
            Sprites.billboard(m_9236_(), SpriteId.SLASH_CROSS, at, 0.9f, true);
            // This is reset before each player's finishing damage, right after the blow above may
            // have hit them.
            p.f_19802_ = 0;
            if (lethal) {
                // The damage far exceeds what they have. For example, 20 health and 4 extra gives
                // (20 + 4) × 4 + 1000 = 1096.
                p.m_6469_(source, (p.m_21223_() + p.m_6103_()) * 4.0f + 1000.0f);
            } else {
                // strip absorption and leave them at one health
                p.m_7911_(0.0f);
                // A player already at 1 health or less takes no damage here.
                float take = p.m_21223_() - 1.0f;
                if (take > 0.0f) p.m_6469_(source, take);
            }
            if (host() instanceof ArenaHeart heart) heart.markHit();
        }
        Sprites.decal(m_9236_(), SpriteId.VERDICT_WAVE, c.m_82520_(0.0, 1.2, 0.0), m_146908_(),
                (float) arenaRadius() / 28.0f, false, 0, 0);
        Sprites.slash(m_9236_(), SpriteId.VERDICT_WAVE, c.m_82520_(0.0, 1.4, 0.0), m_146908_(), 0.0f, 0.0f,
                (float) arenaRadius() / 28.0f, false, false);
        Vfx.impactFrame(m_9236_(), c.m_82520_(0.0, 2.0, 0.0), 3, 80.0);
        Vfx.flash(m_9236_(), c.m_82520_(0.0, 2.0, 0.0), 1.0f, 12, 0xFFF1E9FF);
        Vfx.shake(m_9236_(), c, 0.9f, 80.0f);
        RaikoFx.sound(m_9236_(), c.m_82520_(0.0, 2.0, 0.0), RaikoFx.VERDICT, 2.6f, 1.0f);
        endVerdict();
    }

    /** Close the Verdict: remove the Lantern and Refuge and start the cooldown. */
    void endVerdict() {
        this.verdictActive = false;
        setMark(MARK_VERDICT, false);
        if (this.lantern != null) { this.lantern.m_146870_(); this.lantern = null; }
        if (this.refugeHaven != 0) {
            Telegraph.cancel(m_9236_(), m_20182_(), this.refugeHaven);
            this.refugeHaven = 0;
        }
        this.refugeOpen = false;
        this.verdictGiven = true;
        // There are 900 ticks, 45 seconds, before the final stand may call the next Verdict.
        this.verdictReadyAt = m_9236_().m_46467_() + 900L;
    }

    @Nullable
    public ChargeOrbEntity lantern() {
        return this.lantern;
    }

    // ---- server tick ------------------------------------------------------------

    @Override
    protected void m_8024_() {
        // These decay each tick: 0.985 leaves about 74% after a second, and 0.992 about 85%. From
        // the cap of 6 that is about 4.4 and 5.1.
        this.aggression *= 0.985f;
        this.rangedPressure *= 0.992f;
        if (this.rearCooldown > 0) this.rearCooldown--;
        if (this.rollCatchCooldown > 0) this.rollCatchCooldown--;
        if (this.repositionCooldown > 0) this.repositionCooldown--;
        super.m_8024_();
        if (m_213877_()) return;
        State st = getState();
        long now = m_9236_().m_46467_();
        if (st == State.FIGHT || st == State.STAGGER) {
            boolean busy = this.regentsActive || this.verdictActive;
            boolean meterRuns = st == State.FIGHT && !busy;
            boolean free = !this.runner.running() || this.runner.inRecovery();
            // This counts ticks on a full meter only in the first form with no shift under way. It
            // is reset in formBreaking.
            if (!this.cycle.second() && this.cycle.meter.full() && !this.cycle.shifting()) {
                this.meterFullTicks++;
                // after a while on a full meter, an interruptible move lets the shift through
                if (this.meterFullTicks > 90 && this.runner.running() && this.runner.move() != null
                        && this.runner.move().interruptible) {
                    free = true;
                }
            }
            // The meter runs only in FIGHT outside the Regents and the Verdict. The shift may
            // start only when she is also free.
            this.cycle.tick(getHealthFraction(), meterRuns, st == State.FIGHT && free && !busy);
            if (st == State.FIGHT) {
                if (!this.cycle.second() && !busy && this.swapIn > 0) this.swapIn--;
                this.ward.tick(now);
                if (this.cycle.second()) {
                    this.secondTicks++;
                    undertow();
                    scheduleVerdict(now);
                }
                skyWatch();
            }
        }
        if (st != State.DORMANT && st != State.DYING && this.f_19797_ % 10 == 0) {
            // the dial shows the meter as five rays; all lit in the second form
            int lit = this.cycle.second() ? 6 : Mth.m_14045_((int) (this.cycle.meter.value() * 5.001f), 0, 5);
            // The rays are resent only when the count changes. debugForm writes dialLit directly
            // so the next check matches what it drew.
            if (lit != this.dialLit) {
                this.dialLit = lit;
                if (lit < 6) {
                    // The low lit bits are ray buffers that are on, and bits 5 to 7 are always
                    // added in mode 1. Worked example: lit = 3 gives on = 7, so 0xE7 goes out in
                    // mode 1 and ~7 & 0x1F = 0x18 goes out in mode 0. At 6 (second form) nothing
                    // is sent here.
                    int on = (1 << lit) - 1;
                    dial(on | 0xE0, 1);
                    dial(~on & 0x1F, 0);
                }
            }
        }
        // The meter, shield and ward marks are pushed to the client every second tick.
        if (this.f_19797_ % 2 == 0) {
            f_19804_.m_135381_(DATA_UNREST, this.cycle.meter.value());
            f_19804_.m_135381_(DATA_SHROUD, this.cycle.shieldFraction());
            setMark(MARK_SHROUD, this.cycle.shieldUp());
            setMark(MARK_WARD, this.ward.up());
        }
    }

    /** UNDERTOW: in the second form she periodically drains the players'
     *  saturation, then hunger down to no lower than 7. */
    private void undertow() {
        if (!((Boolean) GFConfig.COMMON.undertow.get()).booleanValue() || this.verdictActive
                || --this.undertowIn > 0) return;
        this.undertowIn = RaikoTuning.now().undertowPeriod;
        Vec3 to = m_20182_().m_82520_(0.0, m_20206_() * 0.6, 0.0);
        boolean any = false;
        for (ServerPlayer p : validTargets()) {
            if (p.m_7500_() || p.m_5833_()) continue;
            FoodData food = p.m_36324_();
            float sat = food.m_38722_();
            if (sat > 0.0f) {
                // Saturation falls by 4, not below 0. Hunger is touched only once saturation is
                // empty, falling by 2 but never below 7. Players already at 7 or lower are skipped
                // and do not count toward the sound.
                food.m_38717_(Math.max(0.0f, sat - 4.0f));
            } else {
                if (food.m_38702_() <= 7) continue;
                food.m_38705_(Math.max(7, food.m_38702_() - 2));
            }
            any = true;
            Vfx.beam(m_9236_(), p.m_20182_().m_82520_(0.0, 1.0, 0.0), to, 12, 0xFFFF5C7C);
        }
        if (any) {
            RaikoFx.sound(m_9236_(), to, RaikoFx.UNDERTOW, 1.2f, 0.8f);
            if (!this.toldUndertow) {
                this.toldUndertow = true;
                hint("undertow", 80);
            }
        }
    }

    /** Queue the Verdict once per second form, or again after its cooldown
     *  in the final stand. */
    private void scheduleVerdict(long now) {
        if (this.verdictActive || this.queue.contains("verdict")) return;
        // In the final stand the Verdict recurs after 300 ticks of the second form and once
        // verdictReadyAt has passed. Otherwise it comes once per second form, after 440 ticks.
        boolean due = this.cycle.finalStand() ? this.secondTicks > 300 && now >= this.verdictReadyAt
                : !this.verdictGiven && this.secondTicks > 440;
        if (due) this.queue.addFirst("verdict");
    }

    /** Opponents staying high above the floor are warned, then struck down by a bolt. */
    private void skyWatch() {
        // This runs every second tick, so each merge adds 2 and the count is in ticks. The warning
        // comes at exactly 30 (1.5 s), which is reachable because counts step 2, 4, … 30.
        if (this.f_19797_ % 2 != 0 || arenaCenter() == null) return;
        double floorY = arenaFloorY();
        for (LivingEntity p : opponents()) {
            // "High" means more than 4.5 blocks above the arena floor. Creative and spectator
            // players are never counted, and landing clears their count.
            boolean high = p.m_20186_() > floorY + 4.5
                    && (!(p instanceof Player pl) || !pl.m_7500_() && !pl.m_5833_());
            if (!high) {
                this.airTicks.remove(p.m_20148_());
                continue;
            }
            int t = this.airTicks.merge(p.m_20148_(), 2, Integer::sum);
            if (t == 30) {
                Sprites.follow(p, SpriteId.DRAW_GLINT, new Vec3(0.0, 2.4, 0.0), 2.0f, 0, alt(), 18);
                RaikoFx.sound(m_9236_(), p.m_20182_(), RaikoFx.DANGER, 1.4f, 1.3f);
            }
            if (t >= 48) {
                // After a bolt the count restarts at 8, not 0. A player who stays high is warned
                // again at 30 and struck again 40 ticks after the last bolt.
                this.airTicks.put(p.m_20148_(), 8);
                HitSpec bolt = HitSpec.of(14.0f, 0.16f).unblockable().knock(0.0f, 0.0f).type(ModDamageTypes.THUNDER);
                Sprites.upright(m_9236_(), SpriteId.BOLT_SMALL, p.m_20182_().m_82520_(0.0, -1.0, 0.0), 1.0f, alt(), 0);
                RaikoFx.sound(m_9236_(), p.m_20182_(), RaikoFx.BOLT, 1.4f, 1.2f);
                if (resolveHit(p, bolt, p.m_20182_().m_82520_(0.0, 6.0, 0.0)).connected()) {
                    // knock them out of the air
                    if (p instanceof Player pl) pl.m_36321_();
                    Vec3 v = p.m_20184_();
                    // Horizontal speed is cut to 20%, and vertical speed is forced to at least 0.9
                    // downward.
                    p.m_20334_(v.f_82479_ * 0.2, Math.min(v.f_82480_, -0.9), v.f_82481_ * 0.2);
                    p.f_19864_ = true;
                }
            }
        }
    }

    // ---- the brain --------------------------------------------------------------

    @Override
    public void onMoveStarted(Move move) {
        super.onMoveStarted(move);
        this.moveHits.clear();
        this.idleTicks = 0;
    }

    @Override
    public void onMoveEnded(Move move, boolean aborted) {
        this.evading = false;
        super.onMoveEnded(move, aborted);
    }

    private void begin(Move m) {
        this.idleTicks = 0;
        this.opened = true;
        this.runner.start(m);
    }

    /** New stages queue the Regents, then the Still Hour, once each. */
    @Override
    protected void onEscalate(int newStage) {
        if (newStage >= 1 && !this.didRegents) {
            this.didRegents = true;
            this.queue.addLast("four_regents");
        }
        if (newStage >= 2 && !this.didStillHour) {
            this.didStillHour = true;
            this.queue.addLast("still_hour");
        }
        Vec3 p = m_20182_().m_82520_(0.0, 1.8, 0.0);
        Vfx.flash(m_9236_(), p, 0.35f, 8, alt() ? 0xFFFF5C7C : 0xFFC3A6FF);
        RaikoFx.sound(m_9236_(), p, RaikoFx.DANGER, 1.4f, 0.8f);
    }

    /** Play the next queued beat if the form fits: the Verdict only in the second
     *  form (dropped otherwise), the rest only in the first, swapping to stance 0
     *  first. */
    private boolean nextBeat() {
        String id = this.queue.peekFirst();
        if (id == null) return false;
        boolean second = id.equals("verdict");
        if (second != secondForm()) {
            // A Verdict reached in the first form is thrown away. First-form beats reached in the
            // second form stay queued for a later revert.
            if (second) this.queue.pollFirst();
            return false;
        }
        // A first-form beat in stance 1 first plays the swap and leaves the beat at the head of
        // the queue, to be tried again.
        if (!second && stance() != 0) {
            begin(stanceMove("swap"));
            return true;
        }
        this.queue.pollFirst();
        Move m = MOVES.get(id);
        if (m == null) return false;
        begin(m);
        return true;
    }

    /** Whether {@code t} stands behind her, within {@code within} blocks. */
    private boolean behind(LivingEntity t, double within) {
        double d = horizontalDistanceTo(t);
        if (d > within || d < 0.3) return false;
        Vec3 f = forward();
        // Divided by the distance this is a cosine. Below -0.35 means more than about 110° off her
        // facing. Targets closer than 0.3 are excluded so the division stays away from zero.
        double dot = ((t.m_20185_() - m_20185_()) * f.f_82479_ + (t.m_20189_() - m_20189_()) * f.f_82481_) / d;
        return dot < -0.35;
    }

    /** Someone is close behind her and the rear cut is ready (first form only). */
    boolean someoneBehind() {
        if (this.rearCooldown > 0 || secondForm()) return false;
        for (LivingEntity p : opponents()) {
            if (behind(p, 5.0)) return true;
        }
        return false;
    }

    void rearUsed() {
        // The rear cut waits 100 ticks before it can fire again.
        this.rearCooldown = 100;
    }

    public float aggression() {
        return this.aggression;
    }

    public float rangedPressure() {
        return this.rangedPressure;
    }

    @Override
    protected void neutralTick() {
        LivingEntity t = getCombatTarget();
        if (t == null) {
            super.neutralTick();
            return;
        }
        if (this.debugPassive) {
            faceTowards(t.m_20185_(), t.m_20189_(), 8.0f);
            this.gapTicks = 20;
            return;
        }
        double d = horizontalDistanceTo(t);
        int kit = kit();
        boolean second = kit == 2;
        faceTowards(t.m_20185_(), t.m_20189_(), second ? 10.0f : 14.0f);
        this.idleTicks++;
        // The far count rises 1 per tick beyond 9 blocks and falls 2 per tick otherwise, never
        // below 0.
        this.farTicks = d > 9.0 ? this.farTicks + 1 : Math.max(0, this.farTicks - 2);
        // Queued beats wait until the gap between moves has dropped to 10 ticks or less.
        if (!this.queue.isEmpty() && this.gapTicks <= 10 && nextBeat()) return;
        if (!second) {
            this.behindTicks = behind(t, 4.5) ? this.behindTicks + 1 : 0;
            // A target must stay behind for more than 8 ticks and the rear cut must be off
            // cooldown.
            if (this.behindTicks > 8 && this.rearCooldown <= 0) {
                this.behindTicks = 0;
                begin(stanceMove("rear_cut"));
                return;
            }
            // a stance that can't reach its target swaps early
            boolean reachless = kit == 0 ? this.farTicks > 120 : this.aggression > 4.0f && d < 3.0;
            // This reads as swapIn ≤ 0, or a reachless stance with swapIn under 200. Either way it
            // needs a gap of at most 8 ticks and an opening move already played.
            if ((this.swapIn <= 0 || reachless && this.swapIn < 200) && this.gapTicks <= 8 && this.opened) {
                begin(stanceMove("swap"));
                return;
            }
            // repeated dodging gets caught
            if (this.opened && this.rollCatchCooldown <= 0 && d <= 12.0 && t instanceof Player pl
                    && PlayerCombat.recentDodges(pl) >= 3) {
                // A player with 3 recent dodges within 12 blocks triggers the catch, then it waits
                // 160 ticks.
                this.rollCatchCooldown = 160;
                begin(MOVES.get(kit == 0 ? "needle" : "stitch"));
                return;
            }
        }
        if (this.gapTicks > 0) {
            this.gapTicks--;
        } else {
            Move m = this.opened ? selectMove() : opener(d);
            // Only after 60 idle ticks with no selected move does the kit-and-range fallback
            // apply.
            if (m == null && this.idleTicks > 60) {
                // idle too long: fall back to a move by kit and range
                String fallback;
                if (second) fallback = d > 7.0 ? "downpour" : "withheld_cut";
                else if (kit == 0) fallback = d > 6.0 ? "threshold" : "five_a";
                else fallback = d > 7.0 ? "descent" : "stitch";
                m = MOVES.get(fallback);
            }
            if (m != null) {
                begin(m);
                return;
            }
        }
        footwork(t, d, kit);
    }

    /** The first move of the fight, by kit and range. */
    @Nullable
    private Move opener(double dist) {
        if (secondForm()) return MOVES.get(dist <= 8.0 ? "withheld_cut" : "downpour");
        if (stance() == 1) return MOVES.get(dist <= 6.5 ? "stitch" : "descent");
        return MOVES.get(dist <= 6.0 ? "five_a" : "threshold");
    }

    /** Spacing between moves: close in, circle at the kit's range, or back off;
     *  near the rim she strafes back toward the centre. */
    private void footwork(LivingEntity t, double d, int kit) {
        // Strafe direction re-rolls every 40 to 109 ticks.
        if (--this.strafeTimer <= 0) {
            this.strafeTimer = 40 + this.f_19796_.m_188503_(70);
            this.strafeDir = this.f_19796_.m_188499_() ? 1 : -1;
        }
        Vec3 c = arenaCenter();
        if (c != null) {
            double fromCentre = Math.sqrt((m_20185_() - c.f_82479_) * (m_20185_() - c.f_82479_)
                    + (m_20189_() - c.f_82481_) * (m_20189_() - c.f_82481_));
            // Within 3.5 blocks of the rim the strafe side is forced to whichever side faces the
            // centre.
            if (fromCentre > arenaRadius() - 3.5) {
                Vec3 l = left();
                double toCentre = (c.f_82479_ - m_20185_()) * l.f_82479_ + (c.f_82481_ - m_20189_()) * l.f_82481_;
                this.strafeDir = toCentre >= 0.0 ? 1 : -1;
            }
        }
        if (kit == 2) {
            if (d > 13.0) walk(1.0f, 0.0f, 0.12f);
            else if (d > 7.5) walk(0.8f, 0.5f * this.strafeDir, 0.07f);
            else if (d > 4.5) walk(0.1f, this.strafeDir, 0.05f);
            else walk(-0.8f, 0.6f * this.strafeDir, 0.06f);
            return;
        }
        boolean blade = kit == 0;
        // The ranged stance holds one block farther out. For the blade at 3.6: beyond 6.6 she
        // closes, 3.6 to 6.6 she drifts in, 2.2 to 3.6 she circles, and nearer she backs off.
        double hold = blade ? 3.6 : 4.6;
        // At the ranged stance a target inside 2.2 blocks triggers a dash back, at most once per
        // 120 ticks.
        if (!blade && d < 2.2 && this.repositionCooldown <= 0 && this.gapTicks > 4) {
            this.repositionCooldown = 120;
            begin(stanceMove("dash_back"));
            return;
        }
        if (d > 12.0) walk(1.0f, 0.0f, 0.14f);
        else if (d > hold + 3.0) walk(1.0f, 0.25f * this.strafeDir, 0.07f);
        else if (d > hold) walk(0.3f, 0.9f * this.strafeDir, blade ? 0.045f : 0.04f);
        else if (d > hold - 1.4) walk(0.0f, this.strafeDir, 0.035f);
        else walk(-1.0f, 0.4f * this.strafeDir, 0.045f);
    }

    // ---- the intro & scenes -------------------------------------------------------

    /** Play the intro; the long one starts behind the door and steps onto {@code onDial}. */
    public void performIntro(boolean shortVersion, @Nullable Vec3 onDial) {
        this.steppedOut = false;
        this.dialSpot = onDial;
        this.behindDoor = !shortVersion && onDial != null;
        Move m = MOVES.get(shortVersion ? "intro_short" : "intro");
        if (m != null) perform(m, State.CINEMATIC, null);
    }

    public void introStepOut() {
        this.steppedOut = true;
    }

    boolean steppedOut() {
        return this.steppedOut;
    }

    void stepOntoDial() {
        this.behindDoor = false;
        if (this.dialSpot != null) {
            m_6021_(this.dialSpot.f_82479_, this.dialSpot.f_82480_, this.dialSpot.f_82481_);
            m_20256_(Vec3.f_82478_);
        }
    }

    /** No leash while she waits behind the door in the intro. */
    @Override
    protected boolean leashed() {
        // The leash is lifted only while both behind the door and in a cinematic.
        return !this.behindDoor || getState() != State.CINEMATIC;
    }

    /** Pull her within 11 blocks of the arena centre and face it. */
    private void centreForScene() {
        Vec3 c = arenaCenter();
        if (c == null) return;
        double dx = m_20185_() - c.f_82479_;
        double dz = m_20189_() - c.f_82481_;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > 11.0) {
            // She is pulled onto the 11-block circle along her current bearing. From 22 blocks
            // out, k = 0.5.
            double k = 11.0 / d;
            m_6021_(c.f_82479_ + dx * k, arenaFloorY(), c.f_82481_ + dz * k);
            m_20256_(Vec3.f_82478_);
        }
        // She does not turn when within 1 block of the centre, where the bearing is unreliable.
        if (d > 1.0) {
            setYaw(yawTo(new Vec3(c.f_82479_, m_20186_(), c.f_82481_)));
            this.f_19859_ = m_146908_();
        }
    }

    public boolean longChange() {
        return this.longChange;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // an in-fight death plays its scene near the centre
        if (!m_9236_().f_46443_ && isBound()
                && (getState() == State.FIGHT || getState() == State.STAGGER)
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            centreForScene();
        }
        super.m_6667_(source);
    }

    @Override
    @Nullable
    protected Move defeatScript() {
        return MOVES.get(secondForm() ? "defeat" : "defeat_first");
    }

    /** Play a single rig clip as a scene, following its kit; returns whether the clip exists. */
    public boolean show(String clipName) {
        if (!this.rig.hasClip(clipName)) return false;
        Clip clip = this.rig.clip(clipName);
        // A scene started mid-fight returns to FIGHT. From any other state it stays CINEMATIC.
        State before = getState() == State.FIGHT ? State.FIGHT : State.CINEMATIC;
        Move m = new Move("show_" + clipName)
                .step(new Step(clipName).root().onTick(r -> followClip(r.clip(), r.time())));
        followClip(clip, 0.0f);
        perform(m, State.CINEMATIC, () -> {
            followClip(clip, clip.length);
            debugState(before);
        });
        return true;
    }

    /** Match form and stance to the kit the clip shows at {@code time}. */
    public void followClip(Clip clip, float time) {
        int kit = RaikoKit.kitAt(clip, time, kit());
        if (kit == 2) {
            setForm(1.0f);
        } else {
            setForm(0.0f);
            setStance(kit);
        }
    }

    // ---- debug --------------------------------------------------------------------

    @Override
    public void debugBreak() {
        if (getState() == State.DORMANT) beginFight(1);
        if (!secondForm()) debugForm(2);
        super.debugBreak();
    }

    public void debugUnrest(float value) {
        if (getState() == State.DORMANT) beginFight(1);
        if (!this.cycle.second()) this.cycle.meter.set(value);
    }

    public void debugTearShroud() {
        // Damage one more than the remaining shield always breaks it.
        if (this.cycle.shieldUp()) this.cycle.damageShield(this.cycle.shield() + 1.0f);
    }

    /** Force the first (below 2) or second form. */
    public void debugForm(int form) {
        if (getState() == State.DORMANT) beginFight(1);
        if (this.runner.running()) this.runner.abort();
        clearSpecials();
        if (form >= 2) {
            boolean was = this.cycle.second();
            this.cycle.force(2, 1.0f, this.cycle.finalStand());
            setForm(1.0f);
            this.secondTicks = 0;
            this.verdictGiven = false;
            this.bar.m_6456_(m_5446_());
            this.bar.m_6451_(BossEvent.BossBarColor.RED);
            dial(0xFF, 2);
            this.dialLit = 6;
            if (!was) signal(FightHost.Signal.FORM_CHANGED);
        } else {
            boolean was = this.cycle.second();
            this.cycle.force(1, 0.0f, this.cycle.finalStand());
            setForm(0.0f);
            this.bar.m_6456_(m_5446_());
            this.bar.m_6451_(BossEvent.BossBarColor.YELLOW);
            dial(0xFF, 0);
            this.dialLit = -1;
            if (was) signal(FightHost.Signal.FORM_RESTORED);
        }
        debugState(State.FIGHT);
    }

    public void debugQueue(String beat) {
        if (getState() == State.DORMANT) beginFight(1);
        this.queue.addFirst(beat);
    }

    public void debugSetHealthFraction(float fraction) {
        // The fraction is held to 0.01..1, and health never goes below 1.
        m_21153_(Math.max(1.0f, m_21233_() * Mth.m_14036_(fraction, 0.01f, 1.0f)));
    }

    // ---- persistence ----------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("GfStance", stance());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setStance(tag.m_128451_("GfStance"));
        // Form is not saved, so she always loads in the first form with the blend snapped to
        // match. Only the stance survives.
        setForm(0.0f);
        this.formBlend = 0.0f;
    }
}
