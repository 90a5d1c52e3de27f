package com.ralverix.arena;

import com.ralverix.Ralverix;
import com.ralverix.advancement.GFCriteria;
import com.ralverix.block.EmberVeilBlock;
import com.ralverix.block.SanctumHeartBlock;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.FightHost;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.cinematic.Cutscene;
import com.ralverix.cinematic.CutsceneDirector;
import com.ralverix.config.GFConfig;
import com.ralverix.network.GFNet;
import com.ralverix.network.S2CCine;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModBlockEntities;
import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModEntities;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModSounds;
import com.ralverix.world.sanctum.SanctumLayout;
import com.ralverix.world.sanctum.SanctumStamper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Heart of Maelthia — the sanctum's server-side controller. It drives the arc defined in
 * {@link Stage}: the altar's two prerequisites (sigil, ember), the ritual intro, both boss phases,
 * the death cinematic and the reward stage, plus late entry through the veils and the boss echo
 * shown while idle.
 *
 * <p>The stage, the altar flags (attuned / kindled / blighted), the cooldown and the counters are
 * saved; on load, any stage other than IDLE (or a blighted arena) is flagged for
 * {@link #resetFight} on the next tick rather than resumed mid-cinematic.
 */
public class SanctumHeartBlockEntity extends BlockEntity implements FightHost {

    /** The discover-to-reward arc. Persisted ordinal in order; do not reorder. */
    public enum Stage { IDLE, INTRO, FIGHT, BREAK, DEATH, REWARD }

    /**
     * Cached so loading does not copy the values array each time.
     */
    private static final Stage[] STAGES = Stage.values();

    private Stage stage = Stage.IDLE;
    /** Ticks since the current stage began; resets on every transition. */
    private int stageTicks;
    /** Identity of the current fight; nil when no fight is running. */
    private UUID fightId = Util.f_137441_;
    /**
     * Insertion order fixes each player's place on the line in placeAtMarks. participants holds
     * who is still fighting, roster everyone who joined this fight (for rewards and release), and
     * fallen those who died. outside counts ticks spent outside the arena.
     */
    private final LinkedHashSet<UUID> participants = new LinkedHashSet<>();
    private final Set<UUID> roster = new HashSet<>();
    private final Set<UUID> fallen = new HashSet<>();
    private final Map<UUID, Integer> outside = new HashMap<>();

    @Nullable private UUID bossId;
    private int bossMissing;
    private int emptyTicks;

    /** The sigil has been socketed into the altar. */
    private boolean attuned;
    /** The altar has been kindled for a ritual. */
    private boolean kindled;
    /** Phase-two blight is on the arena; the veils take their blighted form. */
    private boolean blighted;
    /** Game time until which the altar refuses a new ritual; zero means no cooldown. */
    private long coldUntil;
    private int wins;
    private int attempts;
    private boolean needsRecovery;

    private boolean resetting;
    private boolean noHitRun;
    private boolean consecrated;
    private int consecrateTimer;
    @Nullable private CutsceneDirector.Running scene;
    @Nullable private SanctumLayout.Frame frame;
    private long echoReadyAt;

    public SanctumHeartBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SANCTUM_HEART.get(), pos, state);
    }

    // ------------------------------------------------------------------
    // Geometry
    // ------------------------------------------------------------------

    /** The sanctum frame derived from this heart's position and facing; computed once and cached. */
    public SanctumLayout.Frame frame() {
        // Cached for the life of this block entity. A state without a facing falls back to SOUTH.
        if (frame == null) {
            BlockState st = m_58900_();
            Direction facing = st.m_61138_(SanctumHeartBlock.FACING)
                    ? st.m_61143_(SanctumHeartBlock.FACING) : Direction.SOUTH;
            frame = SanctumLayout.frameFromHeart(m_58899_(), facing);
        }
        return frame;
    }

    @Override
    public Vec3 arenaCenter() { return frame().arenaCenter(); }

    @Override
    public double arenaRadius() { return 23.75; }

    @Override
    public double arenaFloorY() { return frame().origin().m_123342_(); }

    /** Box around the arena used for mob sweeps and clearing transients. */
    private AABB arenaBox() {
        Vec3 c = arenaCenter();
        // The sweep box reaches 26 blocks out, past the 23.75 arena radius, and spans from 2 below
        // the center to 36 above.
        double r = 26.0;
        return new AABB(c.f_82479_ - r, c.f_82480_ - 2.0, c.f_82481_ - r,
                c.f_82479_ + r, c.f_82480_ + 30.0 + 6.0, c.f_82481_ + r);
    }

    // ------------------------------------------------------------------
    // Read surface
    // ------------------------------------------------------------------

    public Stage stage() { return stage; }

    public boolean isBlighted() { return blighted; }

    public boolean isAttuned() { return attuned; }

    /** True once the altar has been kindled for a ritual. */
    public boolean isKindled() { return kindled; }

    /** Game time (ticks) until which the altar is cooling down; zero means no cooldown. */
    public long coldUntil() { return coldUntil; }

    /** Ticks since the current stage began. */
    public int stageTicks() { return stageTicks; }

    @Override
    public UUID fightId() { return fightId; }

    @Override
    public boolean isFightRunning() {
        return stage != Stage.IDLE && stage != Stage.REWARD;
    }

    @Override
    public boolean isParticipant(Player player) {
        return participants.contains(player.m_20148_());
    }

    public boolean hasFallen(Player player) { return fallen.contains(player.m_20148_()); }

    @Nullable
    private static ServerPlayer playerIn(ServerLevel sl, UUID id) {
        return sl.m_46003_(id) instanceof ServerPlayer p ? p : null;
    }

    @Override
    public List<ServerPlayer> participants() {
        List<ServerPlayer> out = new ArrayList<>(participants.size());
        if (f_58857_ instanceof ServerLevel sl) {
            for (UUID id : participants) {
                ServerPlayer p = playerIn(sl, id);
                if (p != null) out.add(p);
            }
        }
        return out;
    }

    /** The live boss of this fight, or null if its entity isn't loaded or alive. */
    @Nullable
    public AbstractGodBoss boss() {
        if (bossId != null && f_58857_ instanceof ServerLevel sl
                && sl.m_8791_(bossId) instanceof AbstractGodBoss b && b.m_6084_()) {
            return b;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Interaction
    // ------------------------------------------------------------------

    /** Marks the current run as no longer hitless. */
    public void markHit() { noHitRun = false; }

    /**
     * Altar use: a sigil attunes it, an ember kindles it, and a kindled altar starts the fight.
     * Every refusal tells the player why.
     */
    public InteractionResult useAltar(ServerPlayer player, InteractionHand hand) {
        ServerLevel sl = player.m_284548_();
        ItemStack held = player.m_21120_(hand);
        Vec3 altar = Vec3.m_82512_(frame().toWorld(SanctumLayout.ALTAR));

        // REWARD counts as busy too, so the altar stays inert until the arena is idle again.
        if (stage != Stage.IDLE) {
            // A ritual is underway or winding down; the altar does nothing.
            return InteractionResult.CONSUME;
        }
        if (sl.m_46791_() == Difficulty.PEACEFUL) {
            refuse(player, altar, "message.ralverix.altar.peaceful");
            return InteractionResult.CONSUME;
        }
        long now = sl.m_46467_();
        int cooldown = GFConfig.COMMON.altarCooldownTicks.get();
        // A negative cooldown makes the altar single-use: once won, it refuses for good.
        if (cooldown < 0 && wins > 0) {
            refuse(player, altar, "message.ralverix.altar.spent");
            return InteractionResult.CONSUME;
        }
        if (now < coldUntil) {
            // Remaining ticks become whole seconds, shown as minutes and zero-padded seconds. With
            // 2450 ticks left that is 122 s, shown as 2 and "02".
            long sec = (coldUntil - now) / 20;
            player.m_5661_(
                    Component.m_237110_("message.ralverix.altar.cold", sec / 60, String.format("%02d", sec % 60)), true);
            sl.m_6263_(null, altar.f_82479_, altar.f_82480_, altar.f_82481_, ModSounds.ALTAR_REFUSE.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
            return InteractionResult.CONSUME;
        }

        if (!attuned) {
            if (!held.m_150930_(ModItems.DAWNLESS_SIGIL.get())) {
                refuse(player, altar, "message.ralverix.altar.needs_sigil");
                return InteractionResult.CONSUME;
            }
            // Players with instabuild keep the sigil.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            attuned = true;
            sl.m_6263_(null, altar.f_82479_, altar.f_82480_, altar.f_82481_, ModSounds.ALTAR_SOCKET.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            Vfx.burst(sl, altar.m_82520_(0, 0.8, 0), 30, 0.2F, 0, 0.5F);
            Vfx.flare(sl, altar.m_82520_(0, 0.8, 0), 2.5F, 14, 0xFFFFD27A);
            player.m_5661_(Component.m_237115_("message.ralverix.altar.attuned"), true);
            GFCriteria.trigger(player, "altar_attuned");
            changed();
            return InteractionResult.SUCCESS;
        }

        if (!kindled) {
            // An ember kindles the altar; players with instabuild keep theirs.
            if (!held.m_150930_(ModItems.VOTIVE_EMBER.get())) {
                refuse(player, altar, "message.ralverix.altar.needs_ember");
                return InteractionResult.CONSUME;
            }
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            kindled = true;
        }
        // Reached by an already-kindled altar with any item in hand, or right after kindling.
        // resetFight never clears kindled, so after a failed attempt the next use starts again
        // without a new ember.
        beginFight(sl, player, false);
        return InteractionResult.SUCCESS;
    }

    private void refuse(ServerPlayer player, Vec3 altar, String key) {
        player.m_5661_(Component.m_237115_(key), true);
        player.m_284548_().m_6263_(null, altar.f_82479_, altar.f_82480_, altar.f_82481_,
                ModSounds.ALTAR_REFUSE.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
    }

    // ------------------------------------------------------------------
    // Fight management
    // ------------------------------------------------------------------

    /**
     * Start the ritual. Returns whether it started: it doesn't if the altar isn't idle, nobody is
     * there to fight, or the boss can't be created. With {@code skipIntro} the intro cutscene is
     * skipped and the fight begins at once.
     */
    public boolean beginFight(ServerLevel sl, @Nullable ServerPlayer starter, boolean skipIntro) {
        if (stage != Stage.IDLE) return false;
        SanctumLayout.Frame f = frame();
        participants.clear(); roster.clear(); fallen.clear(); outside.clear();

        for (ServerPlayer p : sl.m_6907_()) {
            if (p.m_6084_() && !p.m_5833_() && f.inCore(p.m_20183_())) participants.add(p.m_20148_());
        }
        // The starter joins even from outside the core, so with a starter the set is never empty.
        if (starter != null) participants.add(starter.m_20148_());
        // Only a call without a starter and with nobody in the core ends here, and only the sets
        // have been cleared by then.
        if (participants.isEmpty()) return false;
        roster.addAll(participants);
        fightId = UUID.randomUUID();
        // attempts counts tries since the last win, which sets it back to zero. A value above 1
        // marks a retry for the short intro and suppresses the dodge hint.
        attempts++;
        noHitRun = true;
        emptyTicks = 0;
        bossMissing = 0;
        kindled = true;
        // Restore the core before sweeping and sealing, so the fight starts from the blueprint
        // arena.
        if (GFConfig.COMMON.restoreArenaFromBlueprint.get()) SanctumStamper.restoreCore(sl, f);
        sweepMobs(sl);
        setVeils(sl, true);

        Vec3 c = arenaCenter();
        sl.m_6263_(null, c.f_82479_, c.f_82480_ + 2, c.f_82481_, ModSounds.VEIL_SEAL.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
        Vec3 altar = Vec3.m_82512_(f.toWorld(SanctumLayout.ALTAR));
        sl.m_6263_(null, altar.f_82479_, altar.f_82480_, altar.f_82481_, ModSounds.ALTAR_KINDLE.get(), SoundSource.BLOCKS, 1.5F, 1.0F);
        // If the boss can't be created, undo the arena setup.
        MaelthiaEntity boss = ModEntities.MAELTHIA.get().m_20615_(sl);
        // This aborts after the arena is sealed, and resetFight opens the veils again and returns
        // to IDLE. The attempt stays counted and the altar stays kindled.
        if (boss == null) {
            Ralverix.LOGGER.error("Could not create Maelthia; aborting the ritual");
            resetFight(sl);
            return false;
        }
        Vec3 spawn = f.toWorld(0.0, 0.0, 165.0);
        boss.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, SanctumLayout.wrapYaw(f.yaw() + 180), 0);
        boss.setYaw(SanctumLayout.wrapYaw(f.yaw() + 180));
        boss.bind(m_58899_(), fightId, c, arenaRadius(), arenaFloorY());
        sl.m_7967_(boss);
        bossId = boss.m_20148_();

        // A retry (if configured) or disabled cinematics use the short intro.
        for (ServerPlayer p : participants()) GFCriteria.trigger(p, "ritual_started");
        boolean shortIntro = (attempts > 1 && GFConfig.COMMON.shortIntroOnRetry.get())
                || !GFConfig.COMMON.cinematics.get();
        Cutscene intro = skipIntro ? null
                : Cutscene.get(shortIntro ? "maelthia_intro_short" : "maelthia_intro");
        // The stage must be INTRO before the scene plays or the direct call below runs. Otherwise
        // onSceneEnd(INTRO) would see the wrong stage and ignore the end.
        setStage(Stage.INTRO);
        if (intro != null) {
            // The boss plays its intro only when a cutscene runs.
            boss.performIntro(shortIntro);
            scene = CutsceneDirector.play(intro, sl, c, f.yaw(), boss, participants(),
                    shortIntro ? 1 : 0, skipped -> onSceneEnd(Stage.INTRO));
        } else {
            // No intro cutscene: go straight to the fight.
            onSceneEnd(Stage.INTRO);
        }
        return true;
    }

    private void onSceneEnd(Stage of) {
        // The stage check drops stale callbacks. A scene ending after a reset, or after its stage
        // has already moved on, changes nothing.
        if (resetting || !(f_58857_ instanceof ServerLevel sl) || stage != of) return;
        scene = null;
        AbstractGodBoss boss = boss();
        switch (of) {
            case INTRO -> {
                if (boss == null) {  // boss lost → start over cleanly
                    resetFight(sl);
                    return;
                }
                placeAtMarks(sl);
                // Scaled by the current participant count, never below 1.
                boss.beginFight(Math.max(1, participants.size()));
                setStage(Stage.FIGHT);
                sendToParticipants(S2CCine.music("vigil", 20));
                // The dodge hint shows only on the first attempt since the last win.
                if (attempts <= 1) sendToParticipants(S2CCine.hint("hint.ralverix.dodge", 140));
            }
            case BREAK -> {
                if (boss == null) { resetFight(sl); return; }
                if (boss.getState() == AbstractGodBoss.State.TRANSITION) {
                    // The scene ended before the boss finished its transition; push it into phase two.
                    boss.runner().abort();
                    boss.enterPhase(2);
                }
                // Players within 8 blocks of the boss are pushed out to 10.5.
                giveRoom(sl, boss, 8.0, 10.5);
                setBlighted(sl, true);
                setStage(Stage.FIGHT);
                sendToParticipants(S2CCine.music("requiem", 20));
            }
            case DEATH -> {
                if (boss != null) boss.forceFinishDeath();
                victory(sl);
            }
            default -> { }
        }
    }

    @Override
    public void floorRays(int rayMask, int mode) {
        if (f_58857_ instanceof ServerLevel sl) SanctumStamper.setRays(sl, frame(), rayMask, mode);
    }

    @Override
    public void onBossSignal(AbstractGodBoss boss, Signal signal) {
        if (resetting || !(f_58857_ instanceof ServerLevel sl)) return;
        // Signals from any boss other than the one this fight spawned are ignored.
        if (bossId == null || !boss.m_20148_().equals(bossId)) return;
        Vec3 c = arenaCenter();
        switch (signal) {
            case PHASE_BROKEN -> {
                setStage(Stage.BREAK);
                sendToParticipants(S2CCine.music("", 30));
                for (ServerPlayer p : participants()) GFCriteria.trigger(p, "phase_two");
                Cutscene cs = Cutscene.get("maelthia_transform");
                if (cs != null) {
                    scene = CutsceneDirector.play(cs, sl, c, frame().yaw(), boss, participants(),
                            0, skipped -> onSceneEnd(Stage.BREAK));
                }
                // Without a cutscene, PHASE_STARTED or the stage timeout moves on.
            }
            case PHASE_STARTED -> {
                // Act only when no transform scene is playing. Both routes set the blight and
                // return to FIGHT, and setBlighted ignores a repeat.
                if (stage == Stage.BREAK && scene == null) {
                    setBlighted(sl, true);
                    setStage(Stage.FIGHT);
                    sendToParticipants(S2CCine.music("requiem", 20));
                }
                // If a scene is still in flight, onSceneEnd(BREAK) starts the phase instead.
            }
            case DEFEAT_STARTED -> {
                setStage(Stage.DEATH);
                sendToParticipants(S2CCine.music("", 40));
                Cutscene cs = Cutscene.get("maelthia_death");
                if (cs != null) {
                    scene = CutsceneDirector.play(cs, sl, c, frame().yaw(), boss, participants(),
                            0, skipped -> onSceneEnd(Stage.DEATH));
                }
                // Without a cutscene, DEFEATED or the stage timeout finishes the fight.
            }
            case DEFEATED -> {
                if (stage == Stage.DEATH && scene == null) victory(sl);
                // Scene in flight → onSceneEnd(DEATH) completes it.
            }
        }
    }

    /** The fight is won: start the cooldown, reward the roster and enter the reward stage. */
    private void victory(ServerLevel sl) {
        // Both onSceneEnd(DEATH) and the DEFEATED signal can get here. This guard makes the second
        // call a no-op, so wins and rewards are counted once.
        if (stage == Stage.REWARD) return;
        bossId = null;
        wins++;
        attempts = 0;
        kindled = false;
        int cd = GFConfig.COMMON.altarCooldownTicks.get();
        // A positive cooldown starts now; zero or a negative value leaves none.
        coldUntil = cd > 0 ? sl.m_46467_() + cd : 0;
        setBlighted(sl, false);
        clearTransients(sl);

        List<ServerPlayer> winners = new ArrayList<>();
        // The roster includes players who died or left. Anyone not found in this level is looked
        // up across the server, so they are still rewarded.
        for (UUID id : roster) {
            ServerPlayer p = playerIn(sl, id);
            if (p == null) p = sl.m_7654_().m_6846_().m_11259_(id);
            if (p != null) winners.add(p);
        }
        // Flawless only for a solo run with no recorded hit, by a player who is online, not in
        // creative and not spectating.
        boolean flawless = noHitRun && roster.size() == 1 && winners.size() == 1
                && !winners.get(0).m_7500_() && !winners.get(0).m_5833_();
        SanctumRewards.grant(sl, this, winners, flawless);

        // Sent to the whole roster, not only those still fighting.
        sendToRoster(sl, S2CCine.music("dawn", 10));
        setStage(Stage.REWARD);
    }

    // ------------------------------------------------------------------
    // Ticks
    // ------------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  SanctumHeartBlockEntity be) {
        if (level instanceof ServerLevel sl) be.tickServer(sl);
    }

    private void tickServer(ServerLevel sl) {
        if (needsRecovery) {
            needsRecovery = false;
            // Saved mid-ritual: tear the interrupted fight down instead of resuming it.
            resetFight(sl);
            return;
        }
        // Once, shortly after loading, restore the arena if it is idle.
        if (!consecrated && ++consecrateTimer >= 100) {
            consecrated = true;
            if (stage == Stage.IDLE && GFConfig.COMMON.restoreArenaFromBlueprint.get()) {
                int fixed = SanctumStamper.restoreCore(sl, frame());
                if (fixed > 0) Ralverix.LOGGER.debug("Sanctum at {}: cleared {} stray blocks from the arena",
                        m_58899_(), fixed);
            }
            // Mark dirty so the Consecrated flag gets saved.
            m_6596_();
        }
        if (stage == Stage.IDLE) {
            tickEcho(sl);
            return;
        }
        stageTicks++;

        if (stage == Stage.REWARD) {
            // Veils open after 60 ticks (3 s), and the arena returns to IDLE after 400 ticks (20
            // s). Participants are not checked during this stage.
            if (stageTicks == 60) {
                setVeils(sl, false);
                Vec3 c = arenaCenter();
                sl.m_6263_(null, c.f_82479_, c.f_82480_ + 2, c.f_82481_, ModSounds.VEIL_OPEN.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
            }
            if (stageTicks >= 400) {
                if (GFConfig.COMMON.restoreArenaFromBlueprint.get()) SanctumStamper.restoreCore(sl, frame());
                participants.clear(); roster.clear();
                fightId = Util.f_137441_;
                setStage(Stage.IDLE);
            }
            return;
        }

        upkeepParticipants(sl);
        if (participants.isEmpty()) {
            // Everyone died or left; reset after a short grace.
            if (++emptyTicks > 30) resetFight(sl);
            return;
        }
        emptyTicks = 0;

        // Sweep every 10 ticks of the stage.
        if (stageTicks % 10 == 0) sweepMobs(sl);

        // Reset if the boss stays missing for more than a second.
        if (bossId != null && boss() == null) {
            // More than 20 consecutive ticks without a live boss, about one second, resets the
            // fight.
            if (++bossMissing > 20) { resetFight(sl); return; }
        } else {
            bossMissing = 0;
        }

        // A scene that somehow never ended must not hold the node hostage forever.
        if (stage == Stage.INTRO || stage == Stage.BREAK || stage == Stage.DEATH) {
            // A running scene gets its own length plus 200 ticks (10 s) of grace. With no scene,
            // BREAK and DEATH wait up to 1200 ticks (60 s) for the boss signal before moving on.
            if (scene != null && stageTicks > scene.scene.length + 200) {
                CutsceneDirector.end(scene, true);
            } else if (scene == null && stageTicks > 1200) {
                onSceneEnd(stage);
            }
        }
    }

    private void tickEcho(ServerLevel sl) {
        // Now and then, show an echo of the boss to a player standing near the echo mark.
        long now = sl.m_46467_();
        // Checked only on game ticks divisible by 20. echoReadyAt is not saved, so after a reload
        // the echo is available at once.
        if ((now % 20) != 0 || now < echoReadyAt) return;
        SanctumLayout.Frame f = frame();
        Vec3 at = f.toWorld(0.5, 0,
                SanctumLayout.ECHO.m_123343_() + 0.5);
        ServerPlayer witness = null;
        for (ServerPlayer p : sl.m_6907_()) {
            if (!p.m_5833_() && p.m_6084_()
                    && p.m_20182_().m_82557_(at) < 13 * 13 && Math.abs(p.m_20186_() - at.f_82480_) < 4) {
                witness = p;
                break;
            }
        }
        // The echo position must be loaded.
        if (witness == null || !sl.m_46749_(BlockPos.m_274446_(at))) return;
        // The cooldown is set before the ghost is created, so a failed creation still waits. 240 ×
        // 50 = 12000 ticks, ten minutes at 20 ticks per second.
        echoReadyAt = now + 240L * 50;
        MaelthiaEntity ghost = ModEntities.MAELTHIA.get().m_20615_(sl);
        if (ghost == null) return;
        float yaw = SanctumLayout.wrapYaw(f.yaw() + 180);
        ghost.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        ghost.setYaw(yaw);
        sl.m_7967_(ghost);
        ghost.becomeEcho();
        Vfx.gather(sl, at.m_82520_(0, 1.6, 0), 5.0F, 20, 0);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.COUNTER_READY.get(), SoundSource.AMBIENT, 0.7F, 0.6F);
        GFNet.toPlayer(witness, S2CCine.hint("hint.ralverix.echo", 110));
        GFCriteria.trigger(witness, "echo_seen");
    }

    // ------------------------------------------------------------------
    // Fight bookkeeping
    // ------------------------------------------------------------------

    /**
     * Drop participants who disconnected, changed dimension, turned spectator or died, and, during
     * the fight, those who stayed outside the arena too long.
     */
    private void upkeepParticipants(ServerLevel sl) {
        SanctumLayout.Frame f = frame();
        boolean checkBounds = stage == Stage.FIGHT;
        Iterator<UUID> it = participants.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            ServerPlayer p = playerIn(sl, id);
            boolean gone = p == null || p.m_9232_() || p.m_9236_() != sl || p.m_5833_();
            boolean dead = !gone && !p.m_6084_();
            boolean left = false;
            if (!gone && !dead && checkBounds) {
                if (f.inArena(p.m_20182_(), 2.5)) {
                    outside.remove(id);
                } else {
                    // Counts ticks spent outside, only during FIGHT, with a 2.5-block margin past
                    // the edge. Coming back inside clears the count.
                    int t = outside.merge(id, 1, Integer::sum);
                    left = t > 40;  // two seconds to get back in
                }
            }
            if (gone || dead || left) {
                it.remove();
                outside.remove(id);
                // Only death marks a player fallen. Disconnecting, leaving or turning spectator
                // does not, so the rejoin-after-death rule does not apply to them.
                if (dead) fallen.add(id);
                if (p != null) {
                    CutsceneDirector.removeViewer(p);
                    GFNet.toPlayer(p, S2CCine.music("", 20));
                }
            }
        }
    }

    /** Remove unowned mobs, other than the boss, from the arena. */
    private void sweepMobs(ServerLevel sl) {
        for (Mob m : sl.m_6443_(Mob.class, arenaBox(),
                e -> !(e instanceof AbstractGodBoss)
                        && !(e instanceof OwnableEntity o && o.m_21805_() != null))) {
            m.m_146870_();
        }
    }

    /** Remove every arena transient in and around the arena. */
    private void clearTransients(ServerLevel sl) {
        for (Entity e : sl.m_6443_(Entity.class, arenaBox().m_82400_(8),
                o -> o instanceof ArenaTransient)) {
            e.m_146870_();
        }
    }

    /** Move any participant standing inside {@code within} of the boss to {@code distance} clear. */
    private void giveRoom(ServerLevel sl, AbstractGodBoss boss, double within, double distance) {
        for (ServerPlayer p : participants()) {
            double dx = p.m_20185_() - boss.m_20185_(), dz = p.m_20189_() - boss.m_20189_();
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d >= within) continue;
            // Closer than 0.3 blocks the direction is unreliable, so the boss's forward vector is
            // used instead.
            Vec3 dir = d < 0.3 ? boss.forward() : new Vec3(dx / d, 0, dz / d);
            Vec3 to = boss.clampToArena(boss.m_20182_().m_82549_(dir.m_82490_(distance)), 2.0);
            // If clamping to the arena left the target within range, try the opposite side.
            if (to.m_82554_(boss.m_20182_()) < within) {
                to = boss.clampToArena(boss.m_20182_().m_82546_(dir.m_82490_(distance)), 2.0);
            }
            // Yaw from the target toward the boss, with radians turned into degrees, so the moved
            // player faces the boss.
            float yaw = (float) (Mth.m_14136_(-(boss.m_20185_() - to.f_82479_), boss.m_20189_() - to.f_82481_) * 57.2957763671875);
            p.m_8999_(sl, to.f_82479_, arenaFloorY(), to.f_82481_, yaw, 0);
        }
    }

    /** When the intro ends, move players outside the arena onto a line in front of the throne. */
    private void placeAtMarks(ServerLevel sl) {
        SanctumLayout.Frame f = frame();
        List<ServerPlayer> players = participants();
        int n = players.size();
        for (int i = 0; i < n; i++) {
            ServerPlayer p = players.get(i);
            // Players more than 3 blocks inside the edge keep their place.
            if (f.inArena(p.m_20182_(), -3)) continue;
            // A centered line: with 3 players the offsets are -2.5, 0 and 2.5.
            double lx = (i - (n - 1) / 2.0) * 2.5;  // a line 2.5 blocks apart, facing the throne
            Vec3 mark = f.toWorld(lx, 0, 148.0);
            p.m_8999_(sl, mark.f_82479_, mark.f_82480_, mark.f_82481_, f.yaw(), 0);
        }
    }

    /**
     * Late entry: a veil touched mid-fight joins the player to the fight if the config allows late
     * joining. Players who already fell also need rejoining after death to be allowed.
     */
    public void tryEnterThroughVeil(ServerPlayer player, BlockPos veil) {
        // Late entry works only in FIGHT, not during the transform or death scenes.
        if (stage != Stage.FIGHT || !(f_58857_ instanceof ServerLevel sl)
                || participants.contains(player.m_20148_())) return;
        if (!GFConfig.COMMON.allowLateJoin.get()) {
            player.m_5661_(Component.m_237115_("message.ralverix.veil.sealed"), true);
            return;
        }
        if (fallen.contains(player.m_20148_()) && !GFConfig.COMMON.allowRejoinAfterDeath.get()) {
            player.m_5661_(Component.m_237115_("message.ralverix.veil.fallen"), true);
            return;
        }
        SanctumLayout.Frame f = frame();
        // The entry mark lies just past the near gate at 135.
        Vec3 mark = f.toWorld(0, 0, 140.0);
        player.m_8999_(sl, mark.f_82479_, mark.f_82480_, mark.f_82481_, f.yaw(), 0);
        participants.add(player.m_20148_());
        // Late joiners go on the roster and so share the rewards.
        roster.add(player.m_20148_());
        GFNet.toPlayer(player, S2CCine.music(blighted ? "requiem" : "vigil", 20));
    }

    /** Tear the fight down to an idle arena, cutscenes included. */
    public void resetFight(ServerLevel sl) {
        // Ending a scene can call back into onSceneEnd, which could reset again. This flag makes
        // the nested call a no-op, and onSceneEnd and onBossSignal also bail out while it is set.
        if (resetting) return;
        resetting = true;
        try {
            if (scene != null) {
                // Clear the field before ending, so the end callback sees no running scene.
                CutsceneDirector.Running s = scene;
                scene = null;
                CutsceneDirector.end(s, true);
            }
            if (bossId != null && sl.m_8791_(bossId) instanceof AbstractGodBoss b) b.m_146870_();
            bossId = null;
            clearTransients(sl);
            // Silence and release everyone on the roster or near the arena.
            S2CCine silence = S2CCine.music("", 30);
            Vec3 c = arenaCenter();
            for (ServerPlayer p : sl.m_6907_()) {
                // Anyone within 96 blocks of the arena center is released too, even if never on
                // the roster.
                if (roster.contains(p.m_20148_()) || p.m_20182_().m_82557_(c) < 96.0 * 96.0) {
                    GFNet.toPlayer(p, silence);
                    CutsceneDirector.removeViewer(p);
                }
            }
            participants.clear(); roster.clear(); fallen.clear(); outside.clear();
            if (blighted) SanctumStamper.setArenaBlight(sl, frame(), false);
            blighted = false;
            setVeils(sl, false);
            if (GFConfig.COMMON.restoreArenaFromBlueprint.get()) SanctumStamper.restoreCore(sl, frame());
            fightId = Util.f_137441_;
            // setStage also updates the altar look; kindled is left as it was.
            setStage(Stage.IDLE);
        } finally {
            resetting = false;
        }
    }

    /** Reset the fight and clear kindling, cooldown and attempts; attunement too unless kept. */
    public void resetAltar(ServerLevel sl, boolean keepAttuned) {
        // Reset first, then clear the flags, so the final changed() shows the cleared altar.
        resetFight(sl);
        kindled = false;
        coldUntil = 0;
        if (!keepAttuned) attuned = false;
        attempts = 0;
        changed();
    }

    /** Attune and kindle the altar and clear its cooldown. */
    public void primeAltar() {
        attuned = true;
        kindled = true;
        coldUntil = 0;
        changed();
    }

    // ------------------------------------------------------------------
    // Visual state
    // ------------------------------------------------------------------

    /** Seal or open the two veil gates; sealing fills air or replaceable blocks, opening removes only veils. */
    private void setVeils(ServerLevel sl, boolean sealed) {
        SanctumLayout.Frame f = frame();
        BlockState veil = ModBlocks.EMBER_VEIL.get().m_49966_()
                .m_61124_(EmberVeilBlock.BLIGHTED, blighted);
        // The near gate is 7 wide at 135 and the far gate 9 wide at 185, both 9 high.
        for (int y = 0; y < 9; y++) {
            for (int x = -3; x <= 3; x++) {
                setVeilBlock(sl, f.toWorld(x, y, 135), veil, sealed);
            }
        }
        for (int y = 0; y < 9; y++) {
            for (int x = -4; x <= 4; x++) {
                setVeilBlock(sl, f.toWorld(x, y, 185), veil, sealed);
            }
        }
    }

    private static void setVeilBlock(ServerLevel sl, BlockPos pos, BlockState veil, boolean sealed) {
        BlockState cur = sl.m_8055_(pos);
        if (sealed) {
            // Sealing overwrites only air, existing veils and replaceable blocks; any other block
            // in the gate stays. Opening removes veils only.
            if (cur.m_60795_() || cur.m_60713_(ModBlocks.EMBER_VEIL.get()) || cur.m_247087_()) {
                sl.m_7731_(pos, veil, 3);
            }
        } else if (cur.m_60713_(ModBlocks.EMBER_VEIL.get())) {
            sl.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private void setBlighted(ServerLevel sl, boolean on) {
        // No-op when unchanged, so repeated calls do not re-stamp the arena.
        if (blighted == on) return;
        blighted = on;
        SanctumStamper.setArenaBlight(sl, frame(), on);
        // Victory clears the blight while the stage is still DEATH, so the veils are re-sealed in
        // their plain form. They stay shut until the reward stage opens them.
        if (isFightRunning()) setVeils(sl, true);  // refresh the veils in their new form
        changed();
    }

    private void setStage(Stage next) {
        stage = next;
        stageTicks = 0;
        changed();
    }

    // ------------------------------------------------------------------
    // Networking & persistence
    // ------------------------------------------------------------------

    private void sendToParticipants(S2CCine msg) {
        for (ServerPlayer p : participants()) GFNet.toPlayer(p, msg);
    }

    private void sendToRoster(ServerLevel sl, S2CCine msg) {
        for (UUID id : roster) {
            ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(id);
            if (p != null) GFNet.toPlayer(p, msg);
        }
    }

    /** Marks the block entity dirty, syncs it to clients and updates the altar's look. */
    private void changed() {
        m_6596_();
        if (f_58857_ instanceof ServerLevel sl) {
            // Passes the same state as old and new, so only the block entity data is pushed to
            // clients.
            sl.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
            // Altar look: 3 fight running, 2 kindled, 1 attuned, 0 dormant.
            int altar = isFightRunning() ? 3 : kindled ? 2 : attuned ? 1 : 0;
            SanctumStamper.setAltarState(sl, frame(), altar);
        }
    }

    /** Registers this heart with {@link SanctumZones} while it is loaded. */
    @Override
    public void onLoad() {
        super.onLoad();
        SanctumZones.add(this);
    }

    @Override
    public void m_7651_() {
        SanctumZones.remove(this);
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        SanctumZones.remove(this);
        super.onChunkUnloaded();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Saved as an ordinal, so stages may only be appended.
        tag.m_128405_("Stage", stage.ordinal());
        tag.m_128379_("Attuned", attuned);
        tag.m_128379_("Kindled", kindled);
        tag.m_128379_("Blighted", blighted);
        tag.m_128356_("ColdUntil", coldUntil);
        tag.m_128405_("Wins", wins);
        tag.m_128405_("Attempts", attempts);
        tag.m_128379_("Consecrated", consecrated);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        int s = tag.m_128451_("Stage");
        // An out-of-range ordinal loads as IDLE.
        Stage loaded = s >= 0 && s < STAGES.length ? STAGES[s] : Stage.IDLE;
        attuned = tag.m_128471_("Attuned");
        kindled = tag.m_128471_("Kindled");
        blighted = tag.m_128471_("Blighted");
        coldUntil = tag.m_128454_("ColdUntil");
        wins = tag.m_128451_("Wins");
        attempts = tag.m_128451_("Attempts");
        consecrated = tag.m_128471_("Consecrated");
        stage = loaded;
        // Only the stage and altar flags are saved. Participants, the boss id and the running
        // scene are not, so a saved fight stage or a blighted arena cannot be resumed and is torn
        // down on the first server tick.
        needsRecovery = loaded != Stage.IDLE || blighted;
    }

    // ------------------------------------------------------------------
    // Client sync
    // ------------------------------------------------------------------

    @Override
    public CompoundTag m_5995_() {
        // Clients receive the same fields as the save.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public AABB getRenderBoundingBox() {
        return AABB.m_82321_(frame().worldBox());
    }
}
