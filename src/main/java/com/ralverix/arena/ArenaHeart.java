package com.ralverix.arena;

import com.ralverix.Ralverix;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.FightHost;
import com.ralverix.cinematic.Cutscene;
import com.ralverix.cinematic.CutsceneDirector;
import com.ralverix.config.GFConfig;
import com.ralverix.network.GFNet;
import com.ralverix.network.S2CCine;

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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Everything every arena's heart has in common — the sealed fight (dome, roster, participants,
 * upkeep of who is in and who fell), the cinematic run-loop (intro, scenes, death rite, victory),
 * the stage machine and its persisted half, and the arena's own zone registration. None of it
 * knows what is being fought.
 *
 * Everything that is specific to one place lives in the abstract methods below: which boss, where
 * the drawing lines are, what is shut behind the dome and rebuilt by the reset.
 */
public abstract class ArenaHeart extends BlockEntity implements FightHost {

    public enum Stage {
        /** No fight; the arena is open. */
        IDLE,
        /** The intro cutscene is playing. */
        INTRO,
        /** The boss is fighting. */
        FIGHT,
        /** A mid-fight cutscene or performance is running. */
        SCENE,
        /** The death rite. */
        DEATH,
        /** Victory; rewards are handed out, then the arena returns to idle. */
        REWARD
    }

    private static final Stage[] STAGES = Stage.values();

    // ================================================================
    //  State
    // ================================================================

    private Stage stage = Stage.IDLE;
    private int stageTicks;
    private UUID fightId = Util.f_137441_;

    /** Heroes taking part, in the order they were drawn in. */
    protected final LinkedHashSet<UUID> participants = new LinkedHashSet<>();
    /** Every hero who began the current fight, whether still in it or not. */
    protected final Set<UUID> roster = new HashSet<>();
    /** Heroes who left this fight dead. Cleared when a new fight begins or the arena resets. */
    protected final Set<UUID> fallen = new HashSet<>();

    private final Map<UUID, Integer> outside = new HashMap<>();

    @Nullable private UUID bossId;
    private int bossMissing;
    private int emptyTicks;

    /** Game time until which the altar stays cold. */
    protected long coldUntil;
    /** Number of victories in this arena. */
    protected int wins;
    /** Fights begun since the last win; later attempts may get the short intro. */
    protected int attempts;

    /** The client's rendered dome state. */
    public boolean clientDomeUp;
    public float clientDomeShow;
    public float clientDomeFlip;
    public float clientDomeClock;

    // ================================================================
    //  Transient server state (never saved)
    // ================================================================

    /**
     * A stage other than {@code IDLE} loaded from disk means a fight was cut off; {@link #tickServer}
     * resets the arena before anything else.
     */
    private boolean needsRecovery;

    private boolean resetting;
    private boolean noHitRun;

    @Nullable private CutsceneDirector.Running scene;
    @Nullable private Runnable afterScene;
    private int sceneLimit;

    protected ArenaHeart(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ================================================================
    //  Per-arena geometry and identity
    // ================================================================

    /** Facing of the arena, in degrees. */
    public abstract float arenaYaw();
    public abstract double domeRadius();

    /** True for positions this arena protects. */
    public abstract boolean isWarded(BlockPos pos);

    /** By default, every warded position is quiet. */
    public boolean quiet(BlockPos pos) {
        return isWarded(pos);
    }

    // ================================================================
    //  Per-arena behaviour — the seams
    // ================================================================

    /** Create the boss for this arena, or null if it cannot be made. */
    @Nullable protected abstract AbstractGodBoss createBoss(ServerLevel level);

    /** Cutscene id for the intro, or null. {@code shortIntro} asks for the battle to begin sooner. */
    @Nullable protected abstract String introScene(boolean shortIntro);

    /** Cutscene id for the god's death rite, or null. */
    @Nullable protected abstract String deathScene();

    /** Set the boss up for its intro cutscene. */
    protected abstract void performIntro(AbstractGodBoss boss, boolean shortIntro);

    /** Rebuild every block of this arena to its spawn-time state. */
    protected abstract void restoreArena(ServerLevel level);

    /** Raise or lower the arena's seal. */
    protected abstract void onSealed(ServerLevel level, boolean sealed);

    /** The shared victory rite for the winners. */
    protected abstract void grantRewards(ServerLevel level, List<ServerPlayer> winners, boolean flawless);

    /** Altar relight delay in ticks. */
    protected abstract int altarCooldown();

    // ================================================================
    //  Optional seams — subclasses override only what they need
    // ================================================================

    /** Once-only server setup when the fight actually begins (arm hazards, start music). */
    protected void onFightBegan(ServerLevel level, AbstractGodBoss boss) {}

    /** Signals other than the defeat ones. Most arenas need none. */
    protected void onOtherSignal(ServerLevel level, AbstractGodBoss boss, FightHost.Signal signal) {}

    protected void onVictory(ServerLevel level, List<ServerPlayer> winners, boolean flawless) {}

    /** A player was pushed back by the dome; {@code inside} tells whether they are a participant. */
    protected void onDomeTouched(ServerLevel level, ServerPlayer player, boolean inside) {}

    public int domeTone() {
        return 0;
    }

    protected void onIdle(ServerLevel level) {}

    /** Per-tick work while the arena is idle. */
    protected void idleTick(ServerLevel level) {}

    /** Per-tick work while a fight is underway. */
    protected void fightTick(ServerLevel level) {}

    protected void syncBlocks(ServerLevel level) {}

    /** Is this hero to be pulled into the fight as it begins? By default, anyone inside the dome. */
    protected boolean drawnIn(ServerPlayer player) {
        return inDome(player.m_20182_(), 0.0);
    }

    /** Where participant {@code i} (of {@code count}) stands before the first word is spoken. */
    protected Vec3 mark(int i, int count) {
        float yaw = arenaYaw() * 0.017453292F;
        double fx = -Mth.m_14031_(yaw), fz = Mth.m_14089_(yaw);
        double lx = fz, lz = -fx;
        double spread = 2.5;
        double off = (i - (count - 1) / 2.0) * spread;
        Vec3 c = arenaCenter();
        return new Vec3(c.f_82479_ - fx * 12 - lx * off, arenaFloorY(), c.f_82481_ - fz * 12 - lz * off);
    }

    // ================================================================
    //  Shared queries
    // ================================================================

    /** Inside the dome sphere, with margin, and not far below the floor. */
    public boolean inDome(Vec3 p, double margin) {
        double R = domeRadius() > 0 ? domeRadius() : (arenaRadius() + 2.0);
        Vec3 c = arenaCenter();
        double dx = p.f_82479_ - c.f_82479_, dy = p.f_82480_ - arenaFloorY(), dz = p.f_82481_ - c.f_82481_;
        double r = R + margin;
        return dx * dx + dy * dy + dz * dz <= r * r && dy > -6;
    }

    protected AABB arenaBox() {
        Vec3 c = arenaCenter();
        double R = Math.max(domeRadius(), arenaRadius() + 2.0);
        return new AABB(c.f_82479_ - R, arenaFloorY() - 3, c.f_82481_ - R, c.f_82479_ + R, arenaFloorY() + R + 4,
                c.f_82481_ + R);
    }

    public Stage stage() {
        return stage;
    }

    public int stageTicks() {
        return stageTicks;
    }

    public long coldUntil() {
        return coldUntil;
    }

    public int wins() {
        return wins;
    }

    @Override
    public UUID fightId() {
        return fightId;
    }

    @Override
    public boolean isFightRunning() {
        return stage != Stage.IDLE && stage != Stage.REWARD;
    }

    @Override
    public boolean isParticipant(Player player) {
        return participants.contains(player.m_20148_());
    }

    public boolean hasFallen(Player player) {
        return fallen.contains(player.m_20148_());
    }

    @Nullable
    protected static ServerPlayer playerIn(ServerLevel level, UUID id) {
        return level.m_46003_(id) instanceof ServerPlayer p ? p : null;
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

    @Nullable
    public AbstractGodBoss boss() {
        if (bossId != null && f_58857_ instanceof ServerLevel sl
                && sl.m_8791_(bossId) instanceof AbstractGodBoss b && b.m_6084_()) return b;
        return null;
    }

    public void markHit() {
        noHitRun = false;
    }

    // ================================================================
    //  Crossing
    // ================================================================

    /**
     * Starts a fight with every living, non-spectating hero drawn in, plus the starter.
     *
     * @param priorRite skip the intro cutscene
     * @return true iff the fight actually began
     */
    public boolean beginFight(ServerLevel level, @Nullable ServerPlayer starter, boolean priorRite) {
        if (stage != Stage.IDLE) return false;

        participants.clear();
        roster.clear();
        fallen.clear();
        outside.clear();

        for (ServerPlayer p : level.m_6907_()) {
            if (!p.m_6084_() || p.m_5833_()) continue;
            if (!drawnIn(p)) continue;
            participants.add(p.m_20148_());
        }
        if (starter != null) participants.add(starter.m_20148_());
        if (participants.isEmpty()) return false;

        roster.addAll(participants);
        fightId = UUID.randomUUID();
        attempts++;
        noHitRun = true;
        emptyTicks = 0;
        bossMissing = 0;

        // Start from a clean arena with no stray mobs.
        restoreArena(level);
        sweepMobs(level);

        AbstractGodBoss boss = createBoss(level);
        if (boss == null) {
            Ralverix.LOGGER.error("Arena at {}: could not create its boss; aborting the ritual", m_58899_());
            resetFight(level);
            return false;
        }
        boss.bind(m_58899_(), fightId, arenaCenter(), arenaRadius(), arenaFloorY());
        level.m_7967_(boss);
        bossId = boss.m_20148_();

        setStage(Stage.INTRO);
        onSealed(level, true);

        boolean shortIntro = (attempts > 1 && GFConfig.COMMON.shortIntroOnRetry.get())
                || !GFConfig.COMMON.cinematics.get();
        String id = priorRite ? null : introScene(shortIntro);
        Cutscene intro = id == null ? null : Cutscene.get(id);
        if (intro != null) {
            // The boss's own intro runs alongside the cutscene.
            performIntro(boss, shortIntro);
            scene = CutsceneDirector.play(intro, level, arenaCenter(),
                    arenaYaw(), boss, participants(), shortIntro ? 1 : 0, x -> introEnded());
        } else {
            introEnded();
        }
        return true;
    }

    private void introEnded() {
        if (resetting || !(f_58857_ instanceof ServerLevel sl) || stage != Stage.INTRO) return;
        scene = null;
        AbstractGodBoss boss = boss();
        if (boss == null) {
            resetFight(sl);
            return;
        }
        // Anyone who drifted away from the middle during the intro is put back on their mark.
        List<ServerPlayer> players = participants();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer p = players.get(i);
            if (!inDome(p.m_20182_(), -4.0)) {
                Vec3 m = mark(i, players.size());
                p.m_8999_(sl, m.f_82479_, m.f_82480_, m.f_82481_, arenaYaw(), 0.0F);
            }
        }
        boss.beginFight(Math.max(1, participants.size()));
        setStage(Stage.FIGHT);
        onFightBegan(sl, boss);
    }

    // ================================================================
    //  Scenes (during a fight)
    // ================================================================

    public boolean playScene(@Nullable String cutsceneId, int flags, int fallbackTicks, Runnable after) {
        if (!(f_58857_ instanceof ServerLevel sl) || resetting || stage != Stage.FIGHT) {
            after.run();
            return false;
        }
        Cutscene cs = cutsceneId == null ? null : Cutscene.get(cutsceneId);
        setStage(Stage.SCENE);
        afterScene = after;
        sceneLimit = (cs != null ? cs.length : fallbackTicks) + 200;
        if (cs != null) {
            scene = CutsceneDirector.play(cs, sl, arenaCenter(),
                    arenaYaw(), boss(), participants(), flags, x -> sceneEnded());
        }
        return true;
    }

    /** For gods that play their own performance: call when it is over. */
    public void performanceDone() {
        if (stage == Stage.SCENE && scene == null) sceneEnded();
    }

    private void sceneEnded() {
        if (resetting || stage != Stage.SCENE) return;
        scene = null;
        Runnable r = afterScene;
        afterScene = null;
        setStage(Stage.FIGHT);
        if (r != null) r.run();
    }

    public boolean sceneRunning() {
        return scene != null;
    }

    // ================================================================
    //  Boss signals
    // ================================================================

    @Override
    public void onBossSignal(AbstractGodBoss boss, FightHost.Signal signal) {
        if (resetting || !(f_58857_ instanceof ServerLevel sl) || bossId == null || !boss.m_20148_().equals(bossId))
            return;
        switch (signal) {
            case DEFEAT_STARTED -> {
                if (scene != null) {
                    // A scene still running when the defeat starts is ended first.
                    CutsceneDirector.Running s = scene;
                    scene = null;
                    afterScene = null;
                    CutsceneDirector.end(s, true);
                }
                setStage(Stage.DEATH);
                sendToParticipants(S2CCine.music("", 40));
                String id = deathScene();
                Cutscene cs = id == null ? null : Cutscene.get(id);
                if (cs != null) {
                    scene = CutsceneDirector.play(cs, sl, arenaCenter(), arenaYaw(), boss, participants(), 0, x -> deathSceneEnded());
                }
            }
            case DEFEATED -> {
                if (stage == Stage.DEATH) {
                    bossId = null;
                    if (scene == null) victory(sl);
                    // else: victory is taken when the death scene ends (or times out)
                }
            }
            default -> onOtherSignal(sl, boss, signal);
        }
    }

    private void deathSceneEnded() {
        if (resetting || !(f_58857_ instanceof ServerLevel sl) || stage != Stage.DEATH) return;
        scene = null;
        AbstractGodBoss boss = boss();
        if (boss != null) boss.forceFinishDeath(); // in case the scene was late or there was none
        victory(sl);
    }

    private void victory(ServerLevel level) {
        if (stage == Stage.REWARD) return;
        bossId = null;
        wins++;
        attempts = 0;
        int cd = altarCooldown();
        coldUntil = cd > 0 ? level.m_46467_() + cd : 0;
        // Conjured arena entities go with the fight.
        clearTransients(level);

        List<ServerPlayer> winners = new ArrayList<>();
        for (UUID id : roster) {
            ServerPlayer p = playerIn(level, id);
            if (p == null) p = level.m_7654_().m_6846_().m_11259_(id);
            if (p != null) winners.add(p);
        }
        boolean flawless = noHitRun && roster.size() == 1 && winners.size() == 1
                && !winners.get(0).m_7500_() && !winners.get(0).m_5833_();

        setStage(Stage.REWARD);
        onVictory(level, winners, flawless);
        grantRewards(level, winners, flawless);
    }

    // ================================================================
    //  Server tick
    // ================================================================

    protected void tickServer(ServerLevel level) {
        if (needsRecovery) {
            // First tick after load with a fight persisted as running: reset the arena.
            needsRecovery = false;
            resetFight(level);
            return;
        }
        if (stage == Stage.IDLE) {
            idleTick(level);
            return;
        }
        stageTicks++;

        if (stage == Stage.REWARD) {
            if (stageTicks == 60) onSealed(level, false);
            if (stageTicks >= 400) {
                // Back to idle over a rebuilt floor.
                restoreArena(level);
                participants.clear();
                roster.clear();
                fightId = Util.f_137441_;
                setStage(Stage.IDLE);
                onIdle(level);
            }
            return;
        }

        upkeepParticipants(level);
        if (participants.isEmpty()) {
            if (++emptyTicks > 30) resetFight(level);
            return;
        }
        emptyTicks = 0;

        contain(level);
        if (stageTicks % 10 == 0) sweepMobs(level);

        if (bossId != null && boss() == null) {
            if (++bossMissing > 20) { resetFight(level); return; }
        } else {
            bossMissing = 0;
        }

        if (stage == Stage.INTRO) {
            if (scene != null && stageTicks > scene.scene.length + 200) {
                CutsceneDirector.end(scene, true);
            } else if (scene == null && stageTicks > 1200) {
                introEnded();
            }
        } else if (stage == Stage.SCENE) {
            if (stageTicks > sceneLimit) {
                if (scene != null) CutsceneDirector.end(scene, true);
                else sceneEnded();
            }
        } else if (stage == Stage.DEATH) {
            if (scene != null && stageTicks > scene.scene.length + 200) {
                CutsceneDirector.end(scene, true);
            } else if (scene == null && stageTicks > 1200) {
                deathSceneEnded();
            }
        }
        fightTick(level);
    }

    /**
     * Drop participants who disconnected, changed level, turned spectator, died, or stayed outside
     * the dome too long during the fight.
     */
    private void upkeepParticipants(ServerLevel level) {
        boolean checkBounds = stage == Stage.FIGHT;
        Iterator<UUID> it = participants.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            ServerPlayer p = playerIn(level, id);
            boolean gone = p == null || p.m_9232_() || p.m_9236_() != level || p.m_5833_();
            boolean dead = p != null && !gone && !p.m_6084_();
            boolean left = false;
            if (!gone && !dead && checkBounds) {
                if (inDome(p.m_20182_(), 6.0)) {
                    outside.remove(id);
                } else {
                    int t = outside.merge(id, 1, Integer::sum);
                    left = t > 40; // two seconds outside the ring
                }
            }
            if (!gone && !dead && !left) continue;
            it.remove();
            outside.remove(id);
            if (dead) fallen.add(id);
            if (p != null) {
                CutsceneDirector.removeViewer(p);
                GFNet.toPlayer(p, S2CCine.music("", 20));
            }
        }
    }

    /** The dome is a wall: participants are kept inside, everyone else outside. */
    private void contain(ServerLevel level) {
        double R = domeRadius();
        if (R <= 0) return;
        Vec3 c = arenaCenter();
        double fy = arenaFloorY();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_() || !p.m_6084_()) continue;
            double dx = p.m_20185_() - c.f_82479_, dy = p.m_20186_() - fy, dz = p.m_20189_() - c.f_82481_;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (participants.contains(p.m_20148_())) {
                if (d > R - 0.9 && p.m_21255_()) p.m_36321_(); // no gliding out over the wall
                if (d > R - 0.4 && d > 0.001) {
                    double s = (R - 1.6) / d; // pull well inside
                    double ny = Math.max(fy, fy + dy * s);
                    p.m_8999_(level, c.f_82479_ + dx * s, ny, c.f_82481_ + dz * s, p.m_146908_(), p.m_146909_());
                    p.m_20334_(-dx / d * 0.25, Math.min(0, p.m_20184_().f_82480_), -dz / d * 0.25);
                    p.f_19864_ = true;
                    p.m_183634_();
                    onDomeTouched(level, p, true);
                }
            } else if (d < R + 0.6 && dy > -4 && !p.m_7500_()) {
                double h = Math.sqrt(dx * dx + dz * dz);
                double ux = h < 0.001 ? Mth.m_14031_(arenaYaw() * 0.017453292F) : dx / h;
                double uz = h < 0.001 ? -Mth.m_14089_(arenaYaw() * 0.017453292F) : dz / h;
                Vec3 out = outsideSpot(level, c.f_82479_ + ux * (R + 2.5), c.f_82481_ + uz * (R + 2.5));
                p.m_8999_(level, out.f_82479_, out.f_82480_, out.f_82481_, p.m_146908_(), p.m_146909_());
                p.m_20256_(Vec3.f_82478_);
                p.f_19864_ = true;
                p.m_183634_();
                p.m_5661_(Component.m_237115_("message.ralverix.dome.sealed"), true);
                onDomeTouched(level, p, false);
            }
        }
    }

    /** Where an outsider is left when the wall throws them out. Most arenas care only about x/z. */
    protected Vec3 outsideSpot(ServerLevel level, double x, double z) {
        return new Vec3(x, arenaFloorY(), z);
    }

    /** Remove stray mobs inside the dome; bosses, arena entities and owned creatures are spared. */
    private void sweepMobs(ServerLevel level) {
        for (Mob m : level.m_6443_(Mob.class, arenaBox(),
                e -> !(e instanceof AbstractGodBoss) && !(e instanceof ArenaTransient)
                        && !(e instanceof OwnableEntity o && o.m_21805_() != null)
                        && inDome(e.m_20182_(), 1.0))) {
            m.m_146870_();
        }
    }

    /** Take the arena's conjured entities out of the world. They are furniture, not loot. */
    protected void clearTransients(ServerLevel level) {
        for (Entity e : level.m_6443_(Entity.class, arenaBox().m_82400_(8.0),
                en -> en instanceof ArenaTransient)) {
            e.m_146870_();
        }
    }

    // ================================================================
    //  Reset / over
    // ================================================================

    /**
     * Abort the fight: end any scene, remove the boss and conjured entities, silence everyone who
     * took part or stands nearby, and return the arena to idle over a rebuilt floor.
     */
    public void resetFight(ServerLevel level) {
        if (resetting) return; // re-entrant calls (a scene-end handler reaching back) must not re-wreck
        resetting = true;
        try {
            if (scene != null) {
                CutsceneDirector.Running s = scene;
                scene = null;
                CutsceneDirector.end(s, true);
            }
            afterScene = null;
            if (bossId != null && level.m_8791_(bossId) instanceof AbstractGodBoss b) b.m_146870_();
            bossId = null;

            clearTransients(level);

            // Everyone who was here gets their world back — stage viewers included.
            S2CCine silence = S2CCine.music("", 30);
            Vec3 c = arenaCenter();
            for (ServerPlayer p : level.m_6907_()) {
                if (roster.contains(p.m_20148_()) || p.m_20182_().m_82557_(c) < 96 * 96) {
                    GFNet.toPlayer(p, silence);
                    CutsceneDirector.removeViewer(p);
                }
            }
            boolean wasSealed = isFightRunning();
            participants.clear();
            roster.clear();
            fallen.clear();
            outside.clear();
            fightId = Util.f_137441_;
            setStage(Stage.IDLE);
            if (wasSealed) onSealed(level, false);
            restoreArena(level);
            onIdle(level);
        } finally {
            resetting = false;
        }
    }

    protected boolean resetting() {
        return resetting;
    }

    // ================================================================
    //  Helpers for subclasses
    // ================================================================

    protected void setStage(Stage next) {
        stage = next;
        stageTicks = 0;
        changed();
    }

    protected void sendToParticipants(S2CCine msg) {
        for (ServerPlayer p : participants()) GFNet.toPlayer(p, msg);
    }

    /** Send to every roster member still online, whether or not they are still in the fight. */
    protected void sendToRoster(ServerLevel level, S2CCine msg) {
        for (UUID id : roster) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            if (p == null) p = playerIn(level, id);
            if (p != null) GFNet.toPlayer(p, msg);
        }
    }

    /** Move every participant closer than {@code within} to {@code distance} away from the god. */
    protected void giveRoom(ServerLevel level, AbstractGodBoss boss, double within, double distance) {
        for (ServerPlayer p : participants()) {
            double dx = p.m_20185_() - boss.m_20185_();
            double dz = p.m_20189_() - boss.m_20189_();
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d >= within) continue;
            Vec3 dir = d < 0.3 ? boss.forward() : new Vec3(dx / d, 0, dz / d);
            Vec3 to = boss.clampToArena(boss.m_20182_().m_82549_(dir.m_82490_(distance)), 2.0);
            if (to.m_82554_(boss.m_20182_()) < within) // the edge is in the way: go the other wall
                to = boss.clampToArena(boss.m_20182_().m_82546_(dir.m_82490_(distance)), 2.0);
            // face the boss; radians to degrees
            float yaw = (float) (Mth.m_14136_(-(boss.m_20185_() - to.f_82479_), boss.m_20189_() - to.f_82481_)
                    * 57.2957763671875);
            p.m_8999_(level, to.f_82479_, arenaFloorY(), to.f_82481_, yaw, 0.0F);
        }
    }

    protected void changed() {
        m_6596_();
        if (f_58857_ instanceof ServerLevel sl) {
            sl.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
            syncBlocks(sl);
        }
    }

    // ================================================================
    //  Ticking / persistence / zone
    // ================================================================

    public static <T extends ArenaHeart> void serverTick(Level level, BlockPos pos, BlockState state, T be) {
        if (level instanceof ServerLevel sl) be.tickServer(sl);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        ArenaZones.add(this);
    }

    @Override
    public void m_7651_() {
        ArenaZones.remove(this);
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        ArenaZones.remove(this);
        super.onChunkUnloaded();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Stage", stage.ordinal());
        tag.m_128356_("ColdUntil", coldUntil);
        tag.m_128405_("Wins", wins);
        tag.m_128405_("Attempts", attempts);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        int s = tag.m_128451_("Stage");
        Stage loaded = s >= 0 && s < STAGES.length ? STAGES[s] : Stage.IDLE;
        coldUntil = tag.m_128454_("ColdUntil");
        wins = tag.m_128451_("Wins");
        attempts = tag.m_128451_("Attempts");
        stage = loaded; // setStage is unsafe here: the level does not exist yet
        needsRecovery = loaded != Stage.IDLE;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
