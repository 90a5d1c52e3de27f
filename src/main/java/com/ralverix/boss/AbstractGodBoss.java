package com.ralverix.boss;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Pose;
import com.ralverix.anim.PoseSolver;
import com.ralverix.anim.Rig;
import com.ralverix.arena.ArenaTransient;
import com.ralverix.boss.hazard.Hazard;
import com.ralverix.boss.move.Move;
import com.ralverix.boss.move.MoveRunner;
import com.ralverix.config.GFConfig;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Base for keyframe-animated bosses driven by programmed moves, with phases,
 * mid-phase stages, poise/stagger, lifesteal and an optional arena host.
 */
public abstract class AbstractGodBoss extends Monster {

    /**
     * The ordinal is synced as DATA_STATE, so reordering or inserting values changes what clients
     * decode.
     */
    public enum State { DORMANT, CINEMATIC, FIGHT, STAGGER, TRANSITION, DYING }

    /**
     * Cached for decoding the synced ordinal; an out-of-range value decodes as DORMANT.
     */
    private static final State[] STATES = State.values();

    public static final float VANILLA_MAX = 1000f;

    // --- synched animation interface (everything a client needs to pose) ---
    private static final EntityDataAccessor<Integer> DATA_CLIP =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135028_);
    /**
     * Bumped on every start and clear, so clients can tell a restart of the same clip id from the
     * clip still playing.
     */
    private static final EntityDataAccessor<Integer> DATA_CLIP_SEQ =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_CLIP_SPEED =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_CLIP_START =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TEMPO_W =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TEMPO_R =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FLAGS =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the poise fraction from 0 to 1, not raw poise.
     */
    private static final EntityDataAccessor<Float> DATA_POISE =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_BAR =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135041_);
    /**
     * Entity id of the combat target, or 0 when there is none.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135028_);
    /** Phase-two visual blend (0 = form one, 1 = form two). */
    private static final EntityDataAccessor<Float> DATA_FORM =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135029_);
    /** Mid-phase escalation stage. */
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(AbstractGodBoss.class, EntityDataSerializers.f_135028_);

    // --- synched bitflags ---
    public static final int FLAG_ENGAGED = 1;
    public static final int FLAG_TRAIL   = 1 << 1;
    public static final int FLAG_COUNTER = 1 << 2;
    public static final int FLAG_AIRBORNE = 1 << 3;
    public static final int FLAG_AURA    = 1 << 4;
    /**
     * GHOST, FADING and HIDDEN lie outside MOVE_FLAGS and survive move cleanup; only
     * resetEncounter clears every flag.
     */
    public static final int FLAG_GHOST   = 1 << 5;
    public static final int FLAG_FADING  = 1 << 6;
    public static final int FLAG_HIDDEN  = 1 << 7;
    /** Flags owned by the running move, cleared when it ends. */
    private static final int MOVE_FLAGS = FLAG_TRAIL | FLAG_COUNTER | FLAG_AIRBORNE | FLAG_AURA;

    /** Client-side per-tick hook; client code replaces it. */
    public static Consumer<AbstractGodBoss> clientTicker = b -> {};

    // --- identity & rig ---
    protected final Rig rig;
    /**
     * Created during field initialisation, before rig is assigned in the constructor body.
     */
    protected final MoveRunner runner = new MoveRunner(this);
    /**
     * Shared scratch pose: every solveAt overwrites it, so locator results are valid only until
     * the next solve.
     */
    private final Pose serverPose;
    private final PoseSolver serverSolver;
    protected final ServerBossEvent bar;

    // --- server-authoritative state ---
    private State state = State.DORMANT;
    /**
     * Server-only clip clock used for locator queries; it is not synced.
     */
    private float serverClipTime;
    private int clipSeq;

    @Nullable private BlockPos heartPos;
    @Nullable private UUID fightId;
    @Nullable protected Vec3 arenaCenter;
    protected double arenaRadius = 26;
    protected double arenaFloorY;

    /**
     * Starts at VANILLA_MAX so healthScale is 1 until applyScaling runs.
     */
    private float effMaxHealth = VANILLA_MAX;
    private float poise, poiseMax = 100f;
    private int poiseRegenDelay, staggerTicks, staggerImmunity;
    /**
     * stealBucket drains every tick; stealPhase resets only when a phase is entered or the
     * encounter is reset.
     */
    private float stealBucket, stealPhase, burstDamage;
    private int burstTimer, flinchCooldown;
    private boolean realDeath;
    @Nullable private net.minecraft.world.damagesource.DamageSource lastSource; // last accepted hit, used for the final death
    @Nullable private Runnable scriptDone; // continuation for scripted entries / defeat

    /**
     * Keyed by player UUID, or by mob UUID for skirmish foes; decays by 7% every 20 ticks.
     */
    private final Map<UUID, Float> threat = new HashMap<>();
    private final Map<UUID, Long> lastHitBy = new HashMap<>();

    // Non-player foes of an unbound boss, with the game time they were last marked.
    private final Map<UUID, Long> foes = new HashMap<>();
    /** Set around the boss's own {@code m_6710_} calls so the override can
     *  tell its own targeting apart from external targeting. */
    private boolean ownTarget;
    /** Game time a foe was last seen inside the arena. */
    private long lastFoeTick = -100_000L;
    /** Unbound bosses may fight mobs, if the config allows it. */
    public boolean skirmishAllowed() {
        return heartPos == null && GFConfig.COMMON.fightMobs.get();
    }

    /** Is {@code e} a mob the boss may fight? Live, in the same level, and
     *  never a player, an armor stand or an arena transient. */
    public boolean canBeFoe(@Nullable LivingEntity e) {
        return e != null && e != this && e.m_6084_() && !(e instanceof Player)
                && !(e instanceof ArmorStand) && !(e instanceof ArenaTransient)
                && e.m_9236_() == m_9236_();
    }
    /**
     * Game time at which each move comes off cooldown; a missing entry means ready.
     */
    private final Map<String, Long> moveReadyAt = new HashMap<>();
    /**
     * Newest first, holding at most 6 entries.
     */
    protected final Deque<String> history = new ArrayDeque<>();

    @Nullable private LivingEntity combatTarget;
    private int retargetTimer;
    protected int gapTicks;
    private int noTargetTicks;
    protected int strafeDir = 1, strafeTimer;

    private final List<Hazard> hazards = new ArrayList<>();
    private int debugWalkTicks;
    private float debugWalkF, debugWalkS, debugWalkSpeed;
    public boolean debugAllowCreative; // test-bench only

    protected AbstractGodBoss(EntityType<? extends AbstractGodBoss> type, Level level) {
        super(type, level);
        // Called from the constructor, before subclass fields are initialised, so rigName must not
        // depend on instance state.
        this.rig = Rig.get(rigName());
        this.serverPose = new Pose(rig.skeleton.count);
        this.serverSolver = new PoseSolver(rig.skeleton);
        this.bar = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_6);
        bar.m_8321_(false);
        this.f_21364_ = 0; // no XP
        this.f_19811_ = true;
        m_274367_(1.25f);
        // The per-tick bodies do nothing, so movement comes only from walk and root motion, and
        // facing only from setYaw.
        this.f_21342_ = new MoveControl(this) { @Override public void m_8126_() { } };
        this.f_21365_ = new LookControl(this) { @Override public void m_8128_() { } };
        m_21530_(); // never despawns
        // Only the server has the bar UUID to publish; clients read it through DATA_BAR.
        if (!level.f_46443_) f_19804_.m_135381_(DATA_BAR, Optional.of(bar.m_18860_()));
    }

    /** Base attributes; actual health is scaled through {@link #healthScale}. */
    public static AttributeSupplier.Builder createBossAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, VANILLA_MAX)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22281_, 10.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22284_, 0.0);
    }

    // --- authoring hooks ---
    protected abstract String rigName();
    protected abstract Map<String, Move> moves();
    public float modelScale() { return 1f; }
    public int phaseCount() { return 2; }

    /** Escalation thresholds (fraction remaining) per phase. */
    protected float[] stageThresholds(int phase) {
        // Compared with <=, so in phase 1 a boss at 0.5 health is in stage 1 and at 0.3 in stage
        // 2. Longer arrays allow more stages.
        return phase <= 1 ? new float[]{0.66f, 0.33f} : new float[]{0.60f, 0.30f};
    }
    /** Runs when a mid-phase escalation step lands (server-side). */
    protected void onEscalate(int newStage) { }

    /**
     * Called after every inbound gate passes and before the damage is applied.
     *
     * @return {@code true} to veto the hit entirely. Default: let it through.
     */
    protected boolean onPreHurt(net.minecraft.world.damagesource.DamageSource source,
                                LivingEntity attacker, Player credited, float amount) {
        return false;
    }
    /** Phase changed. */
    protected void onPhaseEntered(int phase) { }
    /** Synced phase-two visual blend. */
    public void setForm(float form) { f_19804_.m_135381_(DATA_FORM, form); }
    /** Script played between phases; {@code null} enters the next phase at once. */
    @Nullable protected Move phaseBreakScript() { return null; }
    /** Script played before the final death; {@code null} dies at once. */
    @Nullable protected Move defeatScript() { return null; }
    protected SoundEvent hitSound() { return ModSounds.BLADE_HIT.get(); }

    /** Live difficulty preset, read from config on every call. */
    protected BossTuning tuning() { return BossTuning.of(GFConfig.preset()); }

    /** Per-boss inbound damage adjustment, applied before the stagger bonus
     *  and the per-hit cap. Identity by default. */
    protected float modifyIncomingDamage(net.minecraft.world.damagesource.DamageSource source,
                                         LivingEntity attacker, Player credited, float amount) {
        return amount;
    }

    /** Runs when a stagger ends and the boss returns to the fight. */
    protected void onStaggerEnd() { }
    /** Combat tempo multiplier for the current stage (+4% per stage). */
    protected float tempoBoost() { return 1f + 0.04f * getStage(); }

    // --- synched data ---
    @Override
    protected void m_8097_() {
        super.m_8097_();
        // -1 means no clip; clearClip and getClipId rely on this value.
        f_19804_.m_135372_(DATA_CLIP, -1);
        f_19804_.m_135372_(DATA_CLIP_SEQ, 0);
        f_19804_.m_135372_(DATA_CLIP_SPEED, 1f);
        f_19804_.m_135372_(DATA_CLIP_START, 0f);
        f_19804_.m_135372_(DATA_TEMPO_W, 1f);
        f_19804_.m_135372_(DATA_TEMPO_R, 1f);
        f_19804_.m_135372_(DATA_PHASE, 1);
        f_19804_.m_135372_(DATA_STATE, 0);
        f_19804_.m_135372_(DATA_FLAGS, 0);
        f_19804_.m_135372_(DATA_POISE, 1f);
        f_19804_.m_135372_(DATA_BAR, Optional.empty());
        f_19804_.m_135372_(DATA_TARGET, 0);
        f_19804_.m_135372_(DATA_FORM, 0f);
        f_19804_.m_135372_(DATA_STAGE, 0);
    }

    public Rig rig() { return rig; }
    public int getClipId() { return f_19804_.m_135370_(DATA_CLIP); }
    public int getClipSeq() { return f_19804_.m_135370_(DATA_CLIP_SEQ); }
    public float getClipSpeed() { return f_19804_.m_135370_(DATA_CLIP_SPEED); }
    public float getClipStart() { return f_19804_.m_135370_(DATA_CLIP_START); }
    public float windupTempo() { return f_19804_.m_135370_(DATA_TEMPO_W); }
    public float recoverTempo() { return f_19804_.m_135370_(DATA_TEMPO_R); }
    public int getPhase() { return f_19804_.m_135370_(DATA_PHASE); }
    public int getStage() { return f_19804_.m_135370_(DATA_STAGE); }
    public State getState() {
        if (m_9236_().f_46443_) {
            int i = f_19804_.m_135370_(DATA_STATE);
            return i >= 0 && i < STATES.length ? STATES[i] : State.DORMANT;
        }
        return state;
    }

    /**
     * Every state except DORMANT sets FLAG_ENGAGED.
     */
    protected void setState(State next) {
        state = next;
        f_19804_.m_135381_(DATA_STATE, next.ordinal());
        setFlag(FLAG_ENGAGED, next != State.DORMANT);
    }

    /** Test-bench: drive a plain walk for {@code ticks} ticks while no script
     *  runs outside the fight. */
    public void debugWalk(float forward, float left, float speed, int ticks) {
        debugWalkF = forward; debugWalkS = left; debugWalkSpeed = speed; debugWalkTicks = ticks;
    }

    // --- test-bench probe accessors (server side) ---
    public Collection<String> recentMoves() { return Collections.unmodifiableCollection(history); }
    public Set<String> moveIds() { return moves().keySet(); }
    @Nullable public Move move(String id) { return moves().get(id); }

    /** Test-bench: run the lethal-hit path (phase break or defeat). */
    public void debugBreak() {
        // The fight is started first so the lethal path below sees FIGHT; with realDeath false,
        // this breaks into the next phase or the defeat instead of dying.
        if (state == State.DORMANT) beginFight(1);
        m_6667_(m_269291_().m_269264_());
    }

    /** Test-bench: force the boss into a state. */
    public void debugState(State next) {
        // The continuation is dropped first so no scripted entry or defeat fires after the forced
        // state.
        scriptDone = null;
        if (runner.running()) runner.abort();
        clearClip();
        setState(next);
    }

    public boolean hasFlag(int flag) { return (f_19804_.m_135370_(DATA_FLAGS) & flag) != 0; }

    public void setFlag(int flag, boolean on) {
        int f = f_19804_.m_135370_(DATA_FLAGS);
        int n = on ? (f | flag) : (f & ~flag);
        // Writes only on change, so setting an already set flag does not resync.
        if (n != f) f_19804_.m_135381_(DATA_FLAGS, n);
    }

    public float getPoiseFraction() { return f_19804_.m_135370_(DATA_POISE); }
    public Optional<UUID> getBarId() { return f_19804_.m_135370_(DATA_BAR); }
    public int getTargetId() { return f_19804_.m_135370_(DATA_TARGET); }
    public float getForm() { return f_19804_.m_135370_(DATA_FORM); }

    public float getHealthFraction() {
        return Mth.m_14036_(m_21223_() / m_21233_(), 0f, 1f);
    }

    /** Authority pool the phase bars count against. */
    public float effectiveMaxHealth() { return effMaxHealth; }

    /** Vanilla max health over the authority pool; incoming damage is
     *  multiplied by it so the vanilla health stays proportional. */
    public float healthScale() { return m_21233_() / effMaxHealth; }

    // --- animation server API ---
    public void startClip(int clipId, float speed, float startTime) {
        // The sequence number is bumped even when the clip id repeats, which restarts the clip on
        // clients.
        serverClipTime = startTime;
        f_19804_.m_135381_(DATA_CLIP, clipId);
        f_19804_.m_135381_(DATA_CLIP_SPEED, speed);
        f_19804_.m_135381_(DATA_CLIP_START, startTime);
        f_19804_.m_135381_(DATA_CLIP_SEQ, ++clipSeq);
    }

    public void startClip(String clipName) { startClip(rig.clipId(clipName), 1f, 0f); }

    public void clearClip() {
        // Only writes when a clip is playing, so repeated clears do not bump the sequence.
        if (f_19804_.m_135370_(DATA_CLIP) != -1) {
            f_19804_.m_135381_(DATA_CLIP, -1);
            f_19804_.m_135381_(DATA_CLIP_SEQ, ++clipSeq);
        }
    }

    /** Change the speed of the playing clip. */
    public void setClipSpeed(float speed) { f_19804_.m_135381_(DATA_CLIP_SPEED, speed); }

    public void setServerClipTime(float time) { serverClipTime = time; }

    /** Scripts run at neutral tempo. */
    private void scriptTempo() {
        f_19804_.m_135381_(DATA_TEMPO_W, 1f);
        f_19804_.m_135381_(DATA_TEMPO_R, 1f);
    }

    /** Windup/recovery tempo from the difficulty preset, the tempo config and
     *  the stage boost. */
    protected void refreshTempo() {
        // Example: windup 1.0, tempo config 1.0 and stage 2 give a synced windup tempo of 1.08.
        BossTuning p = tuning();
        float t = GFConfig.tempo();
        float stageBoost = tempoBoost();
        f_19804_.m_135381_(DATA_TEMPO_W, p.windupTempo * t * stageBoost);
        f_19804_.m_135381_(DATA_TEMPO_R, p.recoverTempo * t * stageBoost);
    }

    // --- arena ---
    public void bind(BlockPos heart, UUID fight, Vec3 center, double radius, double floorY) {
        this.heartPos = heart;
        this.fightId = fight;
        this.arenaCenter = center;
        this.arenaRadius = radius;
        this.arenaFloorY = floorY;
    }

    public boolean isBound() { return heartPos != null; }

    @Nullable
    public FightHost host() {
        if (heartPos == null || !m_9236_().m_46749_(heartPos)) return null;
        BlockEntity be = m_9236_().m_7702_(heartPos);
        return be instanceof FightHost h ? h : null;
    }

    @Nullable public Vec3 arenaCenter() { return arenaCenter; }
    public double arenaRadius() { return arenaRadius; }
    public double arenaFloorY() { return arenaFloorY; }

    public boolean inArena(Vec3 p, double margin) {
        // Without a centre every point is inside. The margin widens only the disc; the vertical
        // band is fixed at floor − 6 to floor + 48, exclusive.
        if (arenaCenter == null) return true;
        double dx = p.f_82479_ - arenaCenter.f_82479_;
        double dz = p.f_82481_ - arenaCenter.f_82481_;
        double r = arenaRadius + margin;
        return dx * dx + dz * dz <= r * r
                && p.f_82480_ > arenaFloorY - 6 && p.f_82480_ < arenaFloorY + 48;
    }

    /** Project a point onto the arena disc, {@code margin} inside its edge. */
    public Vec3 clampToArena(Vec3 p, double margin) {
        if (arenaCenter == null) return p;
        double dx = p.f_82479_ - arenaCenter.f_82479_;
        double dz = p.f_82481_ - arenaCenter.f_82481_;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Never below 1, so a margin wider than the radius still leaves a 1-block disc.
        double max = Math.max(1.0, arenaRadius - margin);
        // Returns the argument itself when inside; leash relies on that identity.
        if (d <= max) return p;
        // Example: centre at 0, a point 30 blocks out, radius 26, margin 1.2 gives max 24.8, k ≈
        // 0.827, and the point lands 24.8 out. Y is kept.
        double k = max / d;
        return new Vec3(arenaCenter.f_82479_ + dx * k, p.f_82480_,
                arenaCenter.f_82481_ + dz * k);
    }

    // --- target ---
    @Nullable public LivingEntity getCombatTarget() { return combatTarget; }

    /** Set the combat target and hold it for a while; the vanilla target is
     *  set too, flagged as our own so it doesn't mark a foe. */
    public void forceTarget(@Nullable LivingEntity target) {
        combatTarget = target;
        f_19804_.m_135381_(DATA_TARGET, target == null ? 0 : target.m_19879_());
        // Holds the target: updateTarget keeps it about 59 ticks while it stays valid.
        retargetTimer = 60;
        // Bracketed so the override of m_6710_ does not treat our own choice as an external foe
        // mark.
        ownTarget = true;
        m_6710_(target);
        ownTarget = false;
    }

    /** Record {@code e} as a foe; a foe inside the arena starts the fight or
     *  takes over a missing or dead target. */
    public void markFoe(@Nullable LivingEntity e) {
        if (m_9236_().f_46443_ || !skirmishAllowed() || !canBeFoe(e)) return;
        long now = m_9236_().m_46467_();
        // Recorded even outside the arena; only a foe inside the margin wakes the boss or takes
        // over the target.
        foes.put(e.m_20148_(), now);
        if (!inArena(e.m_20182_(), FOE_MARGIN)) return;
        lastFoeTick = now;
        // A foe alone wakes the boss at single-player scaling.
        if (state == State.DORMANT) { beginFight(1); forceTarget(e); }
        else if (state == State.FIGHT && (combatTarget == null || !combatTarget.m_6084_())) {
            forceTarget(e);
        }
    }

    /** True for a recorded foe while skirmishes are allowed. */
    public boolean isFoe(@Nullable LivingEntity e) {
        return e != null && !foes.isEmpty() && foes.containsKey(e.m_20148_()) && skirmishAllowed();
    }

    /** Foes not seen for this many ticks are dropped unless still targeting us. */
    private static final long SCORE_LAPSE = 600;
    /** Extra arena margin for non-player foes. */
    public static final double FOE_MARGIN = 14;

    private boolean withinReach(LivingEntity e) {
        return inArena(e.m_20182_(), e instanceof Player ? 6 : FOE_MARGIN);
    }

    /** Live foes inside the arena margin. Prunes dead, removed or departed
     *  foes, and ones that lapsed without still targeting us. */
    public List<LivingEntity> foes() {
        List<LivingEntity> out = new ArrayList<>();
        // Pruning happens as a side effect of this call.
        if (foes.isEmpty() || !(m_9236_() instanceof ServerLevel sl)) return out;
        // Skirmishes turned off, by config or by binding, drop every recorded foe.
        if (!skirmishAllowed()) { foes.clear(); return out; }
        long now = sl.m_46467_();
        var it = foes.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Entity e = sl.m_8791_(en.getKey());
            if (!(e instanceof LivingEntity le) || !le.m_6084_()
                    || le.m_213877_() || le.m_9236_() != m_9236_()) {
                it.remove();
                continue;
            }
            // A mob still targeting the boss keeps its entry past the lapse and is checked again
            // on each call.
            if (now - en.getValue() > SCORE_LAPSE
                    && (!(le instanceof Mob m) || m.m_5448_() != this)) {
                it.remove();
                continue;
            }
            // A live foe outside the margin keeps its entry but is not returned.
            if (inArena(le.m_20182_(), FOE_MARGIN)) out.add(le);
        }
        if (!out.isEmpty()) lastFoeTick = now;
        return out;
    }

    /** Every live opponent: valid players plus foes. */
    public List<LivingEntity> opponents() {
        var players = validTargets();
        var mobs = foes();
        var out = new ArrayList<LivingEntity>(players.size() + mobs.size());
        // Players come first, so on equal scores updateTarget keeps the player, since only a
        // strictly higher score replaces the pick.
        out.addAll(players);
        out.addAll(mobs);
        return out;
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // super runs first, so the foe mark reads back whatever target was actually set.
        super.m_6710_(target);
        // a non-player target set from outside makes that mob a foe
        if (!ownTarget && target != null && !m_9236_().f_46443_
                && !(target instanceof Player)) markFoe(m_5448_());
    }

    /** Mark nearby mobs that target us, and our own non-player vanilla target. */
    private void scanForFoes() {
        for (Mob m : m_9236_().m_6443_(Mob.class, m_20191_().m_82377_(32, 16, 32),
                m -> m != this && m.m_6084_() && m.m_5448_() == this)) {
            markFoe(m);
        }
        LivingEntity own = m_5448_();
        if (own != null && own != combatTarget && !(own instanceof Player)) markFoe(own);
    }

    /** Valid player opponents: the host's participants when bound, otherwise
     *  survival players inside the arena (creative too with
     *  {@link #debugAllowCreative}). */
    public List<ServerPlayer> validTargets() {
        // Bound: every live, non-spectating participant in the level, wherever they stand.
        // Unbound: survival players within 4 blocks of the disc.
        List<ServerPlayer> out = new ArrayList<>();
        if (!(m_9236_() instanceof ServerLevel sl)) return out;
        FightHost h = host();
        if (h != null) {
            for (ServerPlayer p : h.participants()) {
                if (p.m_6084_() && !p.m_5833_() && p.m_9236_() == m_9236_()) out.add(p);
            }
        } else {
            for (ServerPlayer p : sl.m_6907_()) {
                if (p.m_6084_() && !p.m_5833_()
                        && (debugAllowCreative || !p.m_7500_())
                        && inArena(p.m_20182_(), 4)) out.add(p);
            }
        }
        return out;
    }

    /** Can this boss's attacks hurt {@code victim} right now? Foes always;
     *  other bosses never; players and their pets if they take part. */
    public boolean canDamage(LivingEntity victim) {
        // The foe check comes before the boss check, so another boss recorded as a foe can still
        // be hit. Pets count through their owning player.
        if (victim == this || state == State.CINEMATIC || state == State.DORMANT) return false;
        if (isFoe(victim)) return true;
        if (victim instanceof AbstractGodBoss) return false;
        Player owner = ownerOf(victim);
        if (owner == null) return false;
        FightHost h = host();
        return h == null || h.isParticipant(owner);
    }

    @Nullable
    private static Player ownerOf(LivingEntity e) {
        if (e instanceof Player p) return p;
        if (e instanceof OwnableEntity o && o.m_269323_() instanceof Player p) return p;
        return null;
    }

    private void updateTarget() {
        // The current target is kept while the timer runs and it is alive, within reach, and, for
        // a player, passes both player checks.
        if (--retargetTimer > 0 && combatTarget != null && combatTarget.m_6084_()
                && withinReach(combatTarget)
                && (!(combatTarget instanceof ServerPlayer sp)
                    || (!sp.m_5833_() && !sp.m_9232_()))) return;
        // don't switch targets mid-move while the current one is still valid
        boolean mid = runner.running() && combatTarget != null
                && combatTarget.m_6084_() && withinReach(combatTarget);
        // Mid-move with a valid target, the choice is deferred by 5 ticks.
        if (mid) { retargetTimer = 5; return; }
        List<LivingEntity> options = opponents();
        LivingEntity p = null;
        double best = -1;
        for (LivingEntity c : options) {
            // Example: 400 threat on a 4000 pool gives 10 + 10 = 20; a root of 4 for m_20280_ adds
            // (12 − 4) × 0.6 = 4.8; the current target is then ×1.3.
            double score = 10 + threat.getOrDefault(c.m_20148_(), 0f) * 100.0 / effMaxHealth;
            score += Math.max(0, 12 - Math.sqrt(m_20280_(c))) * 0.6;
            if (c == combatTarget) score *= 1.3; // stickiness
            if (score > best) { best = score; p = c; }
        }
        // occasionally pick a random opponent instead
        if (options.size() > 1 && p != null && f_19796_.m_188501_() < 0.18f)
            p = options.get(f_19796_.m_188503_(options.size()));
        // A null pick clears both the combat target and the vanilla target.
        combatTarget = p;
        f_19804_.m_135381_(DATA_TARGET, p == null ? 0 : p.m_19879_());
        ownTarget = true;
        m_6710_(p);
        ownTarget = false;
        // Next retarget in 30 to 59 ticks.
        retargetTimer = 30 + f_19796_.m_188503_(30);
    }

    public void addThreat(Player player, float amount) {
        addThreat(player.m_20148_(), amount);
    }

    public void addThreat(UUID who, float amount) {
        threat.merge(who, amount, Float::sum);
    }

    public double horizontalDistanceTo(Entity e) {
        double dx = e.m_20185_() - m_20185_();
        double dz = e.m_20189_() - m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    public void faceTowards(double x, double z, float maxTurnSpeed) {
        double dx = x - m_20185_(), dz = z - m_20189_();
        // Skipped within 0.01 blocks, where the angle is undefined.
        if (dx * dx + dz * dz < 1.0e-4) return;
        // Radians to degrees, then shifted by 90 so that a target along +Z gives yaw 0.
        float want = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90f;
        setYaw(Mth.m_14148_(m_146908_(), want, maxTurnSpeed));
    }

    /**
     * Body and head are set too, so they never lag behind.
     */
    public void setYaw(float yaw) {
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    /** Raw movement input for this tick. */
    public void walk(float forward, float strafe, float speed) {
        this.m_7910_(speed);
        f_20902_ = forward;
        f_20900_ = strafe;
    }

    public Vec3 forward() {
        // At yaw 0, forward is (0, 0, 1) and left is (1, 0, 0).
        float yaw = m_146908_() * 0.017453292f;
        return new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
    }

    public Vec3 left() {
        float yaw = m_146908_() * 0.017453292f;
        return new Vec3(Mth.m_14089_(yaw), 0, Mth.m_14031_(yaw));
    }

    /**
     * Root-motion delivery (server): set the velocity from a local-space
     * displacement, keeping the current vertical speed unless
     * {@code vertical}, and mark it for sync.
     */
    public void rootMove(double fwd, double up, double side, boolean vertical) {
        // Replaces the velocity rather than adding to it. Example: fwd 0.3 at yaw 0 gives (0, vy,
        // 0.3).
        Vec3 f = forward(), l = left();
        Vec3 cur = m_20184_();
        double vy = vertical ? up : cur.f_82480_;
        m_20334_(f.f_82479_ * fwd + l.f_82479_ * side, vy,
                f.f_82481_ * fwd + l.f_82481_ * side);
        this.f_19812_ = true;
    }

    public void rootMoveWorld(Vec3 delta) {
        m_20256_(delta);
        this.f_19812_ = true;
    }

    /** Whether the boss is kept inside the arena disc; default yes. */
    protected boolean leashed() { return true; }

    /** Keep the boss inside the arena: clamp it back onto the disc, and put
     *  it back at the centre when it is far below or above the floor, or
     *  stuck inside a wall. */
    private void leash() {
        if (arenaCenter == null || !leashed()) return;
        Vec3 clamped = clampToArena(m_20182_(), 1.2);
        // Identity comparison on purpose: clampToArena returns the same instance when the point is
        // already inside the disc.
        if (clamped != m_20182_()) {
            m_6034_(clamped.f_82479_, m_20186_(), clamped.f_82481_);
            Vec3 v = m_20184_();
            // Horizontal velocity is damped to 20% so the boss does not keep pushing against the
            // edge.
            m_20334_(v.f_82479_ * 0.2, v.f_82480_, v.f_82481_ * 0.2);
        }
        // These bounds sit inside the inArena band (floor − 6 to floor + 48), so a boss pulled
        // back here never counts as outside the arena.
        if (m_20186_() < arenaFloorY - 5 || m_20186_() > arenaFloorY + 46
                || m_5830_()) {
            m_6021_(arenaCenter.f_82479_, arenaFloorY + 0.1, arenaCenter.f_82481_);
            m_20256_(Vec3.f_82478_);
        }
    }

    // --- hazards ---
    public void addHazard(Hazard hazard) {
        // Queued and made active at the next tickHazards; refused while 64 hazards are active.
        if (hazards.size() < 64) pendingHazards.add(hazard);
    }

    private final List<Hazard> pendingHazards = new ArrayList<>();

    public List<Hazard> hazards() { return hazards; }

    public int countHazards(Class<? extends Hazard> type) {
        int n = 0;
        for (Hazard h : hazards) {
            if (type.isInstance(h)) n++;
        }
        // include hazards queued this tick
        for (Hazard h : pendingHazards) {
            if (type.isInstance(h)) n++;
        }
        return n;
    }

    /** Drop every active and queued hazard. */
    public void clearHazards() {
        hazards.clear();
        pendingHazards.clear();
    }

    private void tickHazards() {
        // Queued hazards are merged before iterating, so hazards added during another hazard's
        // tick wait one tick and never change the list being walked.
        if (!pendingHazards.isEmpty()) {
            hazards.addAll(pendingHazards);
            pendingHazards.clear();
        }
        // Walked backwards so remove(i) does not skip the next element; age grows only for hazards
        // that survive.
        for (int i = hazards.size() - 1; i >= 0; i--) {
            Hazard h = hazards.get(i);
            if (!h.tick(this)) hazards.remove(i);
            else h.age++;
        }
    }

    // --- locator queries (server-side skeleton) ---
    private void solveAt(Clip clip, float time) {
        serverPose.identity(0f);
        clip.sample(time, serverPose);
        serverSolver.solve(serverPose);
    }

    public Vec3 locatorNow(String locator) {
        int id = getClipId();
        if (id >= 0) {
            // With no clip, locators come from the rest pose.
            solveAt(rig.clip(id), serverClipTime);
        } else {
            serverPose.identity(0f);
            serverSolver.solve(serverPose);
        }
        return serverSolver.world(rig.locator(locator), m_20185_(), m_20186_(), m_20189_(),
                m_146908_(), modelScale());
    }

    public List<LivingEntity> victimsNear(Vec3 center, double range) {
        AABB box = new AABB(center.f_82479_ - range, center.f_82480_ - range, center.f_82481_ - range,
                center.f_82479_ + range, center.f_82480_ + range, center.f_82481_ + range);
        return m_9236_().m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && canDamage(e));
    }

    // --- hit resolution ---

    /**
     * Blade sweep between clip times {@code t0} and {@code t1}: the blade
     * segment (base to tip) is sampled in steps of about 0.4 blocks of tip
     * travel and tested against the victims' expanded boxes. Each victim is
     * hit at most once; {@code already} carries that across calls.
     */
    public int bladeSweep(Clip clip, float t0, float t1, HitSpec spec,
                          String locBase, String locTip, Set<Integer> already) {
        // Candidates within 9 blocks of mid-height; a blade reaching further than that misses.
        List<LivingEntity> cands = victimsNear(m_20182_().m_82520_(0, m_20206_() * 0.5, 0), 9);
        if (cands.isEmpty()) return 0;
        Rig.Locator lb = rig.locator(locBase);
        Rig.Locator lt = rig.locator(locTip);
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        float yaw = m_146908_();
        float sc = modelScale();
        solveAt(clip, t0);
        Vec3 tipA = serverSolver.world(lt, x, y, z, yaw, sc);
        solveAt(clip, t1);
        Vec3 tipB = serverSolver.world(lt, x, y, z, yaw, sc);
        // Example: a tip that travels 3 blocks gives ceil(7.5) = 8 steps, or 9 samples; always
        // between 1 and 20 steps.
        int n = Mth.m_14045_(Mth.m_14165_(tipA.m_82554_(tipB) / 0.4), 1, 20);
        int hits = 0;
        for (int k = 0; k <= n; k++) {
            float t = t0 + (t1 - t0) * k / n;
            solveAt(clip, t);
            Vec3 base = serverSolver.world(lb, x, y, z, yaw, sc);
            Vec3 tip = serverSolver.world(lt, x, y, z, yaw, sc);
            for (int i = 0; i < cands.size(); i++) {
                LivingEntity e = cands.get(i);
                if (already.contains(e.m_19879_())) continue;
                AABB bb = e.m_20191_().m_82400_(spec.radius);
                if (bb.m_82390_(base) || bb.m_82390_(tip)
                        || bb.m_82371_(base, tip).isPresent()) {
                    // Marked before resolving, so a victim that is not connected is still never
                    // retested in this sweep.
                    already.add(e.m_19879_());
                    if (resolveHit(e, spec, tip).connected()) hits++;
                }
            }
        }
        return hits;
    }

    /** Radial AoE around a point: {@code below}/{@code above} give the
     *  vertical reach. */
    public int hitCircle(Vec3 center, double radius, double below, double above, HitSpec spec,
                         @Nullable Set<Integer> already) {
        int hits = 0;
        for (LivingEntity e : victimsNear(center, radius + 2)) {
            if (already != null && already.contains(e.m_19879_())) continue;
            double dx = e.m_20185_() - center.f_82479_, dz = e.m_20189_() - center.f_82481_;
            // Reach includes half the victim's width, so the edge of its box counts.
            double reach = radius + e.m_20205_() * 0.5;
            if (dx * dx + dz * dz > reach * reach) continue;
            if (e.m_20186_() > center.f_82480_ + above || e.m_20186_() + e.m_20206_() < center.f_82480_ - below) continue;
            if (already != null) already.add(e.m_19879_());
            if (resolveHit(e, spec, center).connected()) hits++;
        }
        return hits;
    }

    /** Ring AoE: only targets between {@code inner} and {@code outer}
     *  horizontally, from half a block below the centre up to
     *  {@code height} above it. */
    public int hitRing(Vec3 center, double inner, double outer, double height, HitSpec spec,
                       @Nullable Set<Integer> already) {
        int hits = 0;
        for (LivingEntity e : victimsNear(center, outer + 2)) {
            if (already != null && already.contains(e.m_19879_())) continue;
            double dx = e.m_20185_() - center.f_82479_, dz = e.m_20189_() - center.f_82481_;
            double d = Math.sqrt(dx * dx + dz * dz);
            double half = e.m_20205_() * 0.5;
            // Hit when the victim's width overlaps the band. Example: inner 3, outer 6, width 0.6
            // accepts centre distances from 2.7 to 6.3.
            if (d + half < inner || d - half > outer) continue;
            if (e.m_20186_() > center.f_82480_ + height || e.m_20186_() + e.m_20206_() < center.f_82480_ - 0.5) continue;
            if (already != null) already.add(e.m_19879_());
            if (resolveHit(e, spec, center).connected()) hits++;
        }
        return hits;
    }

    /** Forward cone by yaw with a vertical band. */
    public int hitCone(Vec3 origin, float yawDeg, float halfAngle, double minRange, double range,
                       double below, double above, HitSpec spec, @Nullable Set<Integer> already) {
        int hits = 0;
        float yr = yawDeg * 0.017453292f;
        double fx = -Mth.m_14031_(yr), fz = Mth.m_14089_(yr);
        // Example: a half angle of 60° gives a limit of 0.5, so targets up to 60° off the facing
        // are hit.
        double cosLimit = Math.cos(Math.toRadians(halfAngle));
        for (LivingEntity e : victimsNear(origin, range + 2)) {
            if (already != null && already.contains(e.m_19879_())) continue;
            double dx = e.m_20185_() - origin.f_82479_, dz = e.m_20189_() - origin.f_82481_;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > range + e.m_20205_() * 0.5 || d < minRange) continue;
            if (e.m_20186_() > origin.f_82480_ + above || e.m_20186_() + e.m_20206_() < origin.f_82480_ - below) continue;
            // right on top of the origin counts as inside the cone
            double cos = d < 0.6 ? 1d : (dx * fx + dz * fz) / d;
            if (cos >= cosLimit) {
                if (already != null) already.add(e.m_19879_());
                if (resolveHit(e, spec, origin).connected()) hits++;
            }
        }
        return hits;
    }

    public BossDamage.Outcome resolveHit(LivingEntity victim, HitSpec spec, Vec3 contact) {
        BossDamage.Outcome out = BossDamage.apply(this, victim, spec, m_20182_());
        if (out.connected()) hitFeedback(victim, spec, out);
        onHitResolved(victim, spec, out);
        return out;
    }

    /** Sound and VFX on a landed hit; override for boss-specific styling. */
    protected void hitFeedback(LivingEntity victim, HitSpec spec, BossDamage.Outcome out) {
        Vec3 p = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
        m_9236_().m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, hitSound(),
                SoundSource.HOSTILE, 0.9f, 0.9f + f_19796_.m_188501_() * 0.2f);
        Vfx.burst(m_9236_(), p, spec.heavy ? 18 : 9, 0.3f, getPhase() >= 2 ? 3 : 1, 0.2f);
        // Hit stop only for a plain HIT outcome.
        if (spec.hitStop > 0 && out == BossDamage.Outcome.HIT) {
            Vfx.hitStop(this, spec.hitStop);
        }
    }

    /** Subclass consequences on any resolved hit. */
    protected void onHitResolved(LivingEntity victim, HitSpec spec, BossDamage.Outcome outcome) { }

    /** Outgoing damage multiplier: preset damage times the config multiplier. */
    public float damageMultiplier() {
        return tuning().damage * GFConfig.COMMON.damageMultiplier.get().floatValue();
    }

    /** Square root of {@link #damageMultiplier}. */
    public float trueDamageMultiplier() {
        // Example: a multiplier of 2.25 gives 1.5.
        return (float) Math.sqrt(damageMultiplier());
    }

    /** Lifesteal on a landed hit against a player, capped per window and per phase. */
    public void onHitLanded(LivingEntity victim, HitSpec spec, boolean blocked) {
        if (!(victim instanceof Player) || spec.steal <= 0) return;
        BossTuning p = tuning();
        // Example: preset 0.02, config 1 and spec steal 1 on a blocked hit give 0.008 of max
        // health.
        float want = p.lifesteal * GFConfig.COMMON.lifestealMultiplier.get().floatValue()
                * spec.steal * (blocked ? 0.4f : 1f);
        // Limited by whichever cap has less room left.
        float room = Math.min(p.lifestealWindowCap - stealBucket,
                p.lifestealPhaseCap - stealPhase);
        float frac = Math.min(want, room);
        // At full health nothing is stolen and neither cap is used.
        if (frac <= 0 || getHealthFraction() >= 1f) return;
        stealBucket += frac;
        stealPhase += frac;
        // frac is a fraction of max health.
        m_5634_(frac * m_21233_());
        // siphon beam VFX
        Vec3 from = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
        Vec3 to = m_20182_().m_82520_(0, m_20206_() * 0.6, 0);
        Vfx.beam(m_9236_(), from, to, 10, getPhase() >= 2 ? 0xFFE83A7A : 0xFFFF8A2B);
    }

    /** Perfect guard: poise damage and a short hit stop. */
    public void onPerfectGuard(Player player, HitSpec spec) {
        damagePoise(spec.heavy ? 45f : 32f);
        Vfx.hitStop(this, 3);
    }

    // --- posture/poise ---
    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // The client never applies damage; the server is authoritative.
        if (m_9236_().f_46443_) return false;
        if (source.m_269533_(DamageTypeTags.f_268738_)) { // tagged damage kills for real
            realDeath = true;
            return super.m_6469_(source, amount);
        }
        // Scripted states ignore all ordinary damage.
        if (state == State.CINEMATIC || state == State.TRANSITION || state == State.DYING) return false;

        // Credit the hit to the attacker's owning player; an unowned attacker
        // counts only as a skirmish foe.
        boolean foeStrike = false;
        // Only damage with a living source entity can hurt the boss; anything else is rejected
        // here.
        if (!(source.m_7639_() instanceof LivingEntity attacker)) return false;
        Player owner = ownerOf(attacker);
        if (owner == null) {
            if (!skirmishAllowed() || !canBeFoe(attacker)
                    || !inArena(attacker.m_20182_(), FOE_MARGIN)) return false;
            foeStrike = true;
        } else {
            // bound fights: only participants may damage
            FightHost h = host();
            if (h != null && !h.isParticipant(owner)) return false;
        }
        // a bound boss can't be hurt before its fight starts
        if (heartPos != null && state == State.DORMANT) return false;
        // The owner must stand inside the arena, so a pet's hit counts only while its player is
        // within 1.5 blocks of the disc.
        if (!foeStrike && !inArena(owner.m_20182_(), 1.5)) return false;
        if (foeStrike) markFoe(attacker);
        if (state == State.DORMANT) engage();

        if (onPreHurt(source, attacker, owner, amount)) return false; // vetoed — never lands

        float dmg = modifyIncomingDamage(source, attacker, owner, amount);
        // A modifier that brings a positive hit to zero or below vetoes it; a hit that was already
        // zero passes through.
        if (dmg <= 0 && amount > 0) return false;
        if (state == State.STAGGER) dmg *= 1.3f; // staggered bosses take extra damage
        // Per-hit cap as a share of the pool. For example, with a 4000 pool and a configured 0.05,
        // no single hit removes more than 200.
        dmg = Math.min(dmg, effMaxHealth * GFConfig.COMMON.maxDamagePerHit.get().floatValue());

        long now = m_9236_().m_46467_();
        UUID who = foeStrike ? attacker.m_20148_() : owner.m_20148_();
        Long last = lastHitBy.get(who);
        if (last == null || now - last >= 9) f_19802_ = 0; // per-attacker 9-tick hit cooldown
        lastSource = source;

        // Captured before the damage lands, because a lethal hit can abort the runner or change
        // state, and the poise share below must reflect the moment of the hit.
        boolean recovery = runner.inRecovery() || state == State.STAGGER;

        // Scaled into vanilla health so both pools drain at the same rate.
        boolean ok = super.m_6469_(source, dmg * healthScale());
        // A rejected hit records no threat, burst or poise damage.
        if (!ok) return false;

        lastHitBy.put(who, now);
        addThreat(who, dmg); // threat tracks authority damage
        // Percent of the authority pool. For example, 200 damage on a 4000 pool is 5%, so poise
        // damage is 5 × 10.5 = 52.5, clamped to 30, or 7.5 outside recovery.
        float pct = dmg / effMaxHealth * 100f;
        burstDamage += pct;
        burstTimer = 50;

        if (state == State.FIGHT) {
            // poise damage scales with the share of the pool; outside recovery
            // only a quarter of it lands
            damagePoise(Mth.m_14036_(pct * 10.5f, 3f, 30f)
                    * (recovery ? 1f : 0.25f));
            // The state is checked again because damagePoise above may already have started a
            // stagger; a burst of 9% of the pool within 50 ticks of the previous hit triggers this
            // at most once per 400 ticks.
            if (burstDamage >= 9f && flinchCooldown <= 0 && state == State.FIGHT) {
                burstDamage = 0f;
                flinchCooldown = 400;
                onBurstThreshold();
            }
        }
        return ok;
    }

    /** Burst damage threshold reached. Default: a short flinch when idle, or
     *  when the running move is interruptible and past its windup. */
    protected void onBurstThreshold() {
        // && binds tighter than ||: idle, or an interruptible move past its windup.
        if (!runner.running() || runner.move() != null
                && runner.move().interruptible && !runner.inWindup()) {
            beginStagger(28);
        }
    }

    public void damagePoise(float amount) {
        // No effect outside FIGHT or during immunity; each hit pauses regeneration for 120 ticks.
        if (state != State.FIGHT || staggerImmunity > 0) return;
        poise -= amount;
        poiseRegenDelay = 120;
        if (poise <= 0f) {
            // a non-interruptible move keeps going on a sliver of poise
            if (!runner.running() || runner.move() == null || runner.move().interruptible) {
                beginStagger(70);
            } else {
                poise = 1f;
            }
        }
        // Synced as a fraction of poiseMax.
        f_19804_.m_135381_(DATA_POISE, Mth.m_14036_(poise / poiseMax, 0f, 1f));
    }

    public void beginStagger(int ticks) {
        if (state != State.FIGHT) return;
        runner.abort();
        setState(State.STAGGER);
        staggerTicks = ticks;
        // Immunity outlasts the stagger by 220 ticks; a 70-tick stagger gives 290.
        staggerImmunity = ticks + 220;
        poise = 0f;
        f_19804_.m_135381_(DATA_POISE, 0f);
        // long staggers play the stagger clip, short ones the flinch
        startClip(rig.clipId(ticks > 40 ? "stagger" : "flinch"), 1f, 0f);
        m_5496_(ModSounds.STAGGER.get(), 1.2f, 1f);
        Vec3 p = m_20182_().m_82520_(0, m_20206_() * 0.6, 0);
        Vfx.burst(m_9236_(), p, 30, 0.45f, 1, 0.5f);
        Vfx.flare(m_9236_(), p, 3f, 8, 0xFFFFF4DC);
        Vfx.shake(m_9236_(), p, 0.35f, 24);
    }

    /**
     * Lethal damage doesn't kill the boss unless it is a real death: health
     * stays at 1 and the boss breaks into the next phase or its defeat.
     */
    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        // Real deaths and the client take the normal path and hide the bar.
        if (realDeath || m_9236_().f_46443_) {
            bar.m_7706_();
            super.m_6667_(source);
            return;
        }
        // Health is held at 1; outside FIGHT and STAGGER nothing else happens.
        m_21153_(1f);
        if (state == State.FIGHT || state == State.STAGGER) {
            if (getPhase() < phaseCount()) beginPhaseBreak();
            else beginDefeat();
        }
    }

    private void beginPhaseBreak() {
        runner.abort();
        setState(State.TRANSITION);
        scriptTempo();
        m_20095_();
        FightHost h = host();
        if (h != null) h.onBossSignal(this, FightHost.Signal.PHASE_BROKEN);
        Move script = phaseBreakScript();
        if (script != null) {
            // The phase advances only once the break script ends; onMoveEnded runs this.
            scriptDone = () -> enterPhase(getPhase() + 1);
            runner.start(script);
        } else {
            enterPhase(getPhase() + 1);
        }
    }

    public void enterPhase(int phase) {
        scriptDone = null;
        // Clamped to 1 through phaseCount().
        int p = Mth.m_14045_(phase, 1, phaseCount());
        f_19804_.m_135381_(DATA_PHASE, p);
        f_19804_.m_135381_(DATA_STAGE, 0);
        setForm(p >= 2 ? 1f : 0f);
        // phase two starts at the preset's health fraction
        float frac = p >= 2 ? tuning().phaseTwoHealth : 1f;
        m_21153_(m_21233_() * frac);
        stealPhase = 0; stealBucket = 0;
        poise = poiseMax;
        // A 60-tick grace period in which poise cannot be broken.
        staggerImmunity = 60;
        f_19804_.m_135381_(DATA_POISE, 1f);
        moveReadyAt.clear();
        history.clear();
        refreshTempo();
        bar.m_6456_(m_5446_());
        bar.m_6451_(p >= 2 ? BossEvent.BossBarColor.PINK : BossEvent.BossBarColor.YELLOW);
        // FIGHT is set before onPhaseEntered and the host signal, so both see the fight running.
        setState(State.FIGHT);
        gapTicks = 30;
        clearClip();
        onPhaseEntered(p);
        FightHost h = host();
        if (h != null) h.onBossSignal(this, FightHost.Signal.PHASE_STARTED);
    }

    private void beginDefeat() {
        runner.abort();
        setState(State.DYING);
        scriptTempo();
        m_20095_();
        FightHost h = host();
        if (h != null) h.onBossSignal(this, FightHost.Signal.DEFEAT_STARTED);
        Move script = defeatScript();
        if (script != null) {
            scriptDone = this::finishDeath;
            runner.start(script);
        } else {
            finishDeath();
        }
    }

    protected void finishDeath() {
        FightHost h = host();
        // Set first, so any later lethal damage or bar update takes the real-death path.
        realDeath = true;
        bar.m_7706_();
        // Falls back to a generic source when no hit was ever accepted.
        net.minecraft.world.damagesource.DamageSource src = lastSource != null ? lastSource : m_269291_().m_269264_();
        m_21153_(0f);
        super.m_6667_(src);
        if (h != null) h.onBossSignal(this, FightHost.Signal.DEFEATED);
        else onUnboundDefeat();
        m_146870_();
    }

    /** An unbound boss was defeated — subclass hook. */
    protected void onUnboundDefeat() { }

    /** Test-bench / forced resolution: run the full death sequence now. */
    public void forceFinishDeath() { if (state == State.DYING) { scriptDone = null; runner.abort(); finishDeath(); } }

    /**
     * Play a scripted move in state {@code during} at neutral tempo, aborting
     * whatever runs; {@code done} runs when the script ends.
     */
    public void perform(Move script, State during, @Nullable Runnable done) {
        runner.abort();
        setState(during);
        scriptTempo();
        scriptDone = done;
        runner.start(script);
    }

    /** Start the fight, scaled to {@code players} players first. */
    public void beginFight(int players) {
        // Scaling runs first; applyScaling keeps the current poise, then the line below fills it.
        applyScaling(Math.max(1, players));
        scriptDone = null;
        if (runner.running()) runner.abort();
        setState(State.FIGHT);
        clearClip();
        gapTicks = 20;
        poise = poiseMax;
        f_19804_.m_135381_(DATA_POISE, 1f);
        refreshTempo();
    }

    /** Wake a dormant boss, scaled to the valid players present. */
    public void engage() {
        if (state != State.DORMANT) return;
        beginFight(Math.max(1, validTargets().size()));
    }

    /** (Re)scale the authority pool and poise to {@code players} players,
     *  up to the configured cap. Current poise is kept, capped at the new
     *  maximum. */
    public void applyScaling(int players) {
        BossTuning p = tuning();
        // Example: health 4000, multiplier 1 and 0.5 per extra player with 3 players give 8000; a
        // base poise of 100 becomes 150.
        int n = Mth.m_14045_(players, 1, GFConfig.COMMON.maxScalingPlayers.get());
        effMaxHealth = (float) (p.health * GFConfig.COMMON.healthMultiplier.get()
                * (1 + GFConfig.COMMON.healthPerExtraPlayer.get() * (n - 1)));
        poiseMax = p.poise * (1f + 0.25f * (n - 1));
        // Empty or negative poise is refilled to the new maximum.
        poise = Math.min(poise <= 0 ? poiseMax : poise, poiseMax);
    }

    /** Full reset to a dormant phase 1. */
    public void resetEncounter() {
        // effMaxHealth and arena data are kept; only combat progress resets.
        runner.abort();
        scriptDone = null;
        f_19804_.m_135381_(DATA_PHASE, 1);
        f_19804_.m_135381_(DATA_STAGE, 0);
        setForm(0f);
        m_21153_(m_21233_());
        threat.clear();
        lastHitBy.clear();
        foes.clear();
        lastFoeTick = -100_000L;
        moveReadyAt.clear();
        history.clear();
        stealBucket = 0; stealPhase = 0;
        combatTarget = null;
        f_19804_.m_135381_(DATA_TARGET, 0);
        ownTarget = true;
        m_6710_(null);
        ownTarget = false;
        f_19804_.m_135381_(DATA_FLAGS, 0);
        bar.m_6456_(m_5446_());
        bar.m_6451_(BossEvent.BossBarColor.YELLOW);
        setState(State.DORMANT);
        clearClip();
        bar.m_7706_();
        bar.m_8321_(false);
    }

    // --- called by MoveRunner ---
    public void onMoveStarted(Move move) {
        // Newest first, trimmed to 6.
        history.addFirst(move.id);
        while (history.size() > 6) history.removeLast();
        // The cooldown counts from the move's start, so its duration uses up part of it.
        moveReadyAt.put(move.id, m_9236_().m_46467_() + move.cooldown);
    }

    public void onMoveEnded(Move move, boolean aborted) {
        // Continuations run only outside FIGHT and STAGGER, and only when the script ended
        // normally.
        boolean lockedEntry = scriptDone != null && state != State.FIGHT && state != State.STAGGER;
        if (lockedEntry && !aborted) {
            Runnable r = scriptDone;
            scriptDone = null; // cleared first: the continuation may set a new one
            r.run();
            return;
        }
        if (state == State.FIGHT && !aborted) {
            BossTuning p = tuning();
            // Example: gapMin 20 and gapMax 40 give 20 to 40 ticks; stage 2 scales that by 0.64,
            // restAfter is added, and the total is at least 2.
            int gap = p.gapMin + f_19796_.m_188503_(Math.max(1, p.gapMax - p.gapMin + 1));
            gap = Math.round(gap * (1f - 0.18f * getStage())); // later stages leave shorter gaps
            gapTicks = Math.max(2, gap + move.restAfter);
            clearClip();
        }
    }

    /** Runner cleanup hook. */
    public void resetMoveState() {
        m_20242_(false);
        // clear move-owned flags (trail/counter/airborne/aura) but keep the rest
        f_19804_.m_135381_(DATA_FLAGS, f_19804_.m_135370_(DATA_FLAGS) & ~MOVE_FLAGS);
    }

    public boolean moveReady(Move m) {
        Long at = moveReadyAt.get(m.id);
        return at == null || m_9236_().m_46467_() >= at;
    }

    /** Base availability: phase mask + stage gate + authored condition. */
    public boolean moveAvailable(Move m) {
        // Phase 1 tests bit 1 and later phases bit 2, so a mask of 3 allows a move in both.
        int phaseBit = getPhase() >= 2 ? 2 : 1;
        return (m.phases & phaseBit) != 0
                && getStage() >= m.minStage
                && (m.condition == null || m.condition.test(this));
    }

    /** Chain chance from the preset, +0.1 per stage. */
    protected float chainChance() { return tuning().chainChance + 0.1f * getStage(); }

    /** Pick a chained follow-up for the move that just finished, or
     *  {@code null}. Each link's chance is scaled by {@code chainChance() / 0.5}
     *  and capped at 0.95. */
    @Nullable
    public Move pickChain(MoveRunner r) {
        Move m = r.move();
        if (m == null || state != State.FIGHT || combatTarget == null
                || !combatTarget.m_6084_()) return null;
        // Example: a chain chance of 0.7 scales by 1.4, so a 0.6 link fires at 0.84, capped at
        // 0.95. Links are tried in order, and the first to pass wins.
        float scale = chainChance() / 0.5f;
        for (Move.Chain c : m.chains) {
            Move next = moves().get(c.moveId());
            if (next == null || !moveAvailable(next)) continue;
            if (c.when() != null && !c.when().test(r)) continue; // authored gate
            if (f_19796_.m_188501_() < Math.min(0.95f, c.chance() * scale)) return next;
        }
        return null;
    }

    /** Weighted pick among available, ready, in-range moves: authored weight
     *  × bias × recency decay. */
    @Nullable
    protected Move selectMove() {
        LivingEntity t = combatTarget;
        if (t == null) return null;
        double dist = horizontalDistanceTo(t);
        List<Move> pool = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        double total = 0;
        for (Move m : moves().values()) {
            if (m.is(2048)) continue; // chain-only moves are never picked directly
            if (!moveAvailable(m) || !moveReady(m)) continue;
            if (dist < m.minDist || dist > m.maxDist) continue;
            double w = m.weight * (m.bias != null ? Math.max(0.0, m.bias.applyAsDouble(this)) : 1.0);
            // Last used ×0.08, second or third most recent ×0.45, fourth to sixth ×0.8.
            int idx = 0; // most-recent match wins the decay
            for (String h : history) {
                if (h.equals(m.id)) {
                    w *= idx == 0 ? 0.08 : idx < 3 ? 0.45 : 0.8;
                    break;
                }
                idx++;
            }
            if (w <= 0) continue;
            pool.add(m);
            weights.add(w);
            total += w;
        }
        if (pool.isEmpty()) return null;
        double roll = f_19796_.m_188500_() * total;
        for (int i = 0; i < pool.size(); i++) {
            roll -= weights.get(i);
            if (roll <= 0) return pool.get(i);
        }
        // Reached only if rounding leaves the roll positive.
        return pool.get(pool.size() - 1);
    }

    // --- commands & tick ---
    public boolean forceMove(String id) {
        // Ignores cooldown, availability and range; only the state must allow it.
        Move m = moves().get(id);
        if (m == null) return false;
        if (state == State.DORMANT) beginFight(1);
        if (state != State.FIGHT) return false;
        if (runner.running()) runner.abort();
        runner.start(m);
        return true;
    }

    public MoveRunner runner() { return runner; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // body and head follow the entity yaw on the client
            f_20883_ = m_146908_();
            f_20885_ = m_146908_();
            clientTicker.accept(this);
        }
    }

    protected void m_8024_() {
        // Inputs are cleared every tick, so a walk call lasts one tick.
        f_20902_ = 0;
        f_20900_ = 0;
        if (arenaCenter == null) { // unbound: the arena is where the boss first ticks
            arenaCenter = m_20182_();
            arenaFloorY = m_20186_();
        }

        // a bound boss disappears when its host or fight is gone
        if (heartPos != null) {
            FightHost h = host();
            // A bound boss whose host is unloaded, idle or running another fight removes itself.
            if (h == null || !h.isFightRunning() || !h.fightId().equals(fightId)) { m_146870_(); return; }
        }
        // peaceful: unbound fights reset
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL && heartPos == null) {
            if (state != State.DORMANT) resetEncounter();
        }

        tickTimers();

        if (heartPos == null && f_19797_ % 10 == 5 && state != State.DYING && skirmishAllowed()) scanForFoes();

        switch (state) {
            case DORMANT -> dormantTick();
            case FIGHT -> {
                updateTarget();
                // Stage is checked after acting, so an escalation takes effect from the next tick.
                if (runner.running()) runner.tick(); else neutralTick();
                checkStage();
            }
            case STAGGER -> {
                if (--staggerTicks <= 0) {
                    setState(State.FIGHT);
                    poise = poiseMax;
                    f_19804_.m_135381_(DATA_POISE, 1f);
                    // A short 6-tick gap before the next move after a stagger.
                    gapTicks = 6;
                    clearClip();
                    onStaggerEnd();
                }
            }
            case CINEMATIC, TRANSITION, DYING -> {
                if (runner.running()) runner.tick();
                else if (debugWalkTicks > 0) { debugWalkTicks--; walk(debugWalkF, debugWalkS, debugWalkSpeed); }
            }
        }

        // finishDeath removes the boss during this tick; nothing after this point runs then.
        if (m_213877_()) { bar.m_7706_(); return; }
        // hazards only live through the fight and its staggers
        if (state == State.FIGHT || state == State.STAGGER) {
            tickHazards();
        } else if (!hazards.isEmpty() || !pendingHazards.isEmpty()) {
            clearHazards();
        }
        leash();
        updateBar();
    }

    private void tickTimers() {
        // Drains windowCap / 200 per tick, so a full window empties in 200 ticks.
        if (stealBucket > 0) stealBucket = Math.max(0, stealBucket - tuning().lifestealWindowCap / 200f);
        if (burstTimer > 0 && --burstTimer == 0) burstDamage = 0;
        if (flinchCooldown > 0) flinchCooldown--;
        if (staggerImmunity > 0) staggerImmunity--;
        if (poiseRegenDelay > 0) poiseRegenDelay--;
        else if (poise < poiseMax && state == State.FIGHT) {
            // Refills poiseMax / 160 per tick, 160 ticks from empty; synced every 5 ticks.
            poise = Math.min(poiseMax, poise + poiseMax / 160f);
            if (f_19797_ % 5 == 0) f_19804_.m_135381_(DATA_POISE, Mth.m_14036_(poise / poiseMax, 0f, 1f));
        }
        if (f_19797_ % 20 == 0 && !threat.isEmpty()) {
            // Example: after 10 seconds threat is at about 0.48 of its value.
            threat.replaceAll((k, v) -> v * 0.93f); // decay
        }
    }

    private void checkStage() {
        // The stage only rises: healing never lowers it. Crossing several thresholds at once calls
        // onEscalate once, with the final stage.
        float[] th = stageThresholds(getPhase());
        float f = getHealthFraction();
        int s = 0;
        for (float v : th) if (f <= v) s++;
        if (s > getStage()) {
            f_19804_.m_135381_(DATA_STAGE, s);
            refreshTempo();
            onEscalate(s);
            FightHost h = host();
            if (h != null) h.onBossSignal(this, FightHost.Signal.ESCALATED);
        }
    }

    protected void dormantTick() {
        // Only unbound bosses wake themselves here; bound ones wait for a hit or the host.
        if (heartPos == null && f_19797_ % 10 == 0) {
            for (ServerPlayer p : validTargets()) {
                if (m_20280_(p) < 324 && m_142582_(p)) { engage(); return; }
            }
            return;
        }
    }

    protected void neutralTick() {
        LivingEntity t = combatTarget;
        if (t == null) {
            // no target: an unbound boss stands down after a while, sooner
            // when only mobs fought it recently and no player is around
            boolean mobsOnly = m_9236_().m_46467_() - lastFoeTick < 400L
                    && validTargets().isEmpty();
            // With mobs only and no player around, the reset comes after 40 ticks instead of 200.
            if (heartPos == null && ++noTargetTicks > (mobsOnly ? 40 : 200)) {
                noTargetTicks = 0;
                resetEncounter();
            }
            return;
        }
        noTargetTicks = 0;
        double d = horizontalDistanceTo(t);
        faceTowards(t.m_20185_(), t.m_20189_(), 16f);

        if (gapTicks > 0) gapTicks--;
        else {
            Move m = selectMove();
            if (m != null) { runner.start(m); return; }
        }

        // keep-distance circling with periodic direction changes
        float walk = (float) m_21133_(Attributes.f_22279_);
        if (--strafeTimer <= 0) {
            strafeTimer = 30 + f_19796_.m_188503_(50);
            strafeDir = f_19796_.m_188499_() ? 1 : -1;
        }
        // Beyond 11 chase, from 5.5 to 11 approach with drift, under 2.6 back off, otherwise
        // circle.
        if (d > 11) walk(1f, 0f, walk * 1.0f);
        else if (d > 5.5) walk(1f, 0.35f * strafeDir, walk * 0.55f);
        else if (d < 2.6) walk(-0.8f, 0.5f * strafeDir, walk * 0.45f);
        else walk(0.1f, 1f * strafeDir, walk * 0.42f);
    }

    public int barPlayerCount() { return bar.m_8324_().size(); }

    /** Boss bar: progress every tick; visibility and viewers every 10 ticks
     *  (the host's participants, or players within 56 blocks). */
    private void updateBar() {
        // Once dead or removed, the bar is hidden every tick.
        if (m_213877_() || realDeath) { bar.m_7706_(); return; }
        bar.m_142711_(getHealthFraction());
        if (f_19797_ % 10 != 0) return;
        boolean show = state != State.DORMANT && state != State.CINEMATIC;
        bar.m_8321_(show);
        Collection<ServerPlayer> want = new ArrayList<>();
        if (show && m_9236_() instanceof ServerLevel sl) {
            FightHost h = host();
            if (h != null) {
                want.addAll(h.participants());
            } else {
                for (ServerPlayer p : sl.m_6907_()) {
                    if (m_20280_(p) < 3136) want.add(p);
                }
            }
        }
        // Iterates over a copy, since removing viewers changes the bar's own set.
        for (ServerPlayer p : new ArrayList<>(bar.m_8324_())) {
            if (!want.contains(p)) bar.m_6539_(p);
        }
        for (ServerPlayer p : want) bar.m_6543_(p);
    }

    // --- vanilla behaviour switched off ---
    protected void m_8099_() { }

    protected BodyRotationControl m_7560_() {
        return new BodyRotationControl(this) { public void m_8121_() { } };
    }

    @Override
    public void m_147240_(double strength, double x, double z) { }

    public boolean m_6094_() { return false; }

    protected void m_7324_(Entity entity) { }

    protected void m_6138_() { }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    public boolean m_7301_(MobEffectInstance effect) { return false; }

    @Override
    public boolean m_6072_() { return false; }

    public boolean m_6785_(double distance) { return false; }

    public void m_6043_() { }

    public boolean m_6128_() { return true; }

    public boolean m_6573_(Player player) { return false; }

    protected boolean m_7341_(Entity vehicle) { return false; }

    /**
     * Damage with the real-death tag is never ignored; three other tags always are.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) return false;
        return source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268549_)
                || source.m_269533_(DamageTypeTags.f_268581_) || super.m_6673_(source);
    }

    @Override
    public boolean m_142391_() { return heartPos == null && super.m_142391_(); }

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) { return ModSounds.HURT.get(); }

    @Nullable
    protected SoundEvent m_5592_() { return null; }

    @Nullable
    protected SoundEvent m_7515_() { return null; }

    protected void m_7355_(BlockPos pos, BlockState block) { }

    public AABB m_6921_() { return m_20191_().m_82400_(8.0); }

    public boolean m_6783_(double distance) { return distance < 65536.0; }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
        bar.m_6456_(m_5446_());
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bar.m_6539_(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        bar.m_7706_();
        super.m_142687_(reason);
    }

    // --- persistence ---
    @Override
    public void m_7380_(CompoundTag tag) {
        // Phase, pool, arena and heart are saved; state, stage, poise and threat are not, so a
        // loaded boss starts DORMANT.
        super.m_7380_(tag);
        tag.m_128405_("GfPhase", getPhase());
        tag.m_128350_("GfEffMax", effMaxHealth);
        if (arenaCenter != null) {
            tag.m_128347_("GfArenaX", arenaCenter.f_82479_);
            // Stores the floor Y; on load the centre takes the floor as its Y.
            tag.m_128347_("GfArenaY", arenaFloorY);
            tag.m_128347_("GfArenaZ", arenaCenter.f_82481_);
            tag.m_128347_("GfArenaR", arenaRadius);
        }
        if (heartPos != null) tag.m_128365_("GfHeart", NbtUtils.m_129224_(heartPos));
        if (fightId != null) tag.m_128362_("GfFight", fightId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("GfPhase")) {
            int p = Mth.m_14045_(tag.m_128451_("GfPhase"), 1, phaseCount());
            f_19804_.m_135381_(DATA_PHASE, p);
            setForm(p >= 2 ? 1f : 0f);
        }
        // At least 1, since healthScale and the hit percentage divide by it.
        if (tag.m_128441_("GfEffMax")) effMaxHealth = Math.max(1f, tag.m_128457_("GfEffMax"));
        if (tag.m_128441_("GfArenaX")) {
            arenaCenter = new Vec3(tag.m_128459_("GfArenaX"), tag.m_128459_("GfArenaY"), tag.m_128459_("GfArenaZ"));
            arenaFloorY = tag.m_128459_("GfArenaY");
            arenaRadius = tag.m_128459_("GfArenaR");
        }
        if (tag.m_128441_("GfHeart")) heartPos = NbtUtils.m_129239_(tag.m_128469_("GfHeart"));
        if (tag.m_128403_("GfFight")) fightId = tag.m_128342_("GfFight");
        if (m_8077_()) bar.m_6456_(m_5446_());
    }
}
