package com.ralverix.arena;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.block.CitadelHeartBlock;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.FightHost;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.config.GFConfig;
import com.ralverix.network.S2CCine;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModBlockEntities;
import com.ralverix.registry.ModEntities;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModSounds;
import com.ralverix.world.citadel.CitadelLayout;
import com.ralverix.world.citadel.CitadelStamper;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Block entity at the heart of the citadel: runs the Hour's Altar ritual and
 *  hosts Raiko's arena. */
public class CitadelHeartBlockEntity extends ArenaHeart {

    /** Citadel geometry, built lazily by {@link #frame()}. */
    @Nullable private CitadelLayout.Frame frame;

    /** Dome colour tone: 0 normally, 1 while Raiko is in his changed form. */
    private int domeTone;

    // ── The Hour's Altar ───────────────────────────────────────────────────────

    /** Whether a stopped hand has been offered at the altar. */
    private boolean attuned;

    /** Ticks left in the running ritual; zero when none is running. */
    private int ritualTicks;

    /** Player who started the ritual, passed on when the fight begins. */
    @Nullable private UUID ritualStarter;

    /** Length of the altar ritual in ticks. */
    public static final int RITUAL_TICKS = 70;

    public CitadelHeartBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CITADEL_HEART.get(), pos, state);
    }

    // ── Derived geometry ───────────────────────────────────────────────────────

    public CitadelLayout.Frame frame() {
        // Built once and then cached. A state without FACING falls back to SOUTH.
        if (frame == null) {
            BlockState state = m_58900_();
            Direction facing = state.m_61138_(CitadelHeartBlock.FACING)
                    ? state.m_61143_(CitadelHeartBlock.FACING) : Direction.SOUTH;
            frame = CitadelLayout.frameFromHeart(m_58899_(), facing);
        }
        return frame;
    }

    @Override
    public Vec3 arenaCenter() {
        return frame().arenaCenter();
    }

    @Override
    public double arenaRadius() {
        return 27.75;
    }

    @Override
    public double arenaFloorY() {
        return frame().origin().m_123342_();
    }

    @Override
    public float arenaYaw() {
        return frame().yaw();
    }

    @Override
    public double domeRadius() {
        return 33.0;
    }

    /** Only the citadel core is warded. */
    @Override
    public boolean isWarded(BlockPos pos) {
        return frame().inCore(pos);
    }

    /** Positions on the citadel grounds count as quiet. */
    @Override
    public boolean quiet(BlockPos pos) {
        return frame().onGrounds(pos);
    }

    /** Surface spot at the given column, never below the arena floor. */
    @Override
    protected Vec3 outsideSpot(ServerLevel level, double x, double z) {
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(x), (int) Math.floor(z));
        // Clamped so an exit spot over low ground is never below the arena floor.
        return new Vec3(x, Math.max(y, arenaFloorY()), z);
    }

    /** Idle housekeeping: advances a running ritual, and every 100 ticks removes
     *  hostile mobs that wandered onto the grounds. */
    @Override
    protected void idleTick(ServerLevel level) {
        // The ritual advances first. If it has just started the fight, the stage has left IDLE and
        // the mob sweep is skipped this tick.
        if (ritualTicks > 0) {
            ritualTick(level);
            if (stage() != Stage.IDLE) return;
        }
        // Adding the heart's x spreads sweeps of different hearts over different ticks. Each heart
        // still sweeps once per 100 ticks; with x = 37 it runs when the game time ends in 63.
        if ((level.m_46467_() + m_58899_().m_123341_()) % 100L != 0L) return;
        CitadelLayout.Frame f = frame();
        // The box is grown by 4 to catch mobs on its edge, but a mob is removed only if its own
        // block is on the grounds. Bosses, and mobs for which m_21532_ or m_8077_ holds, are
        // spared.
        for (Mob mob : level.m_6443_(Mob.class,
                AABB.m_82321_(f.worldBox()).m_82400_(4.0),
                e -> e instanceof Enemy
                        && !(e instanceof AbstractGodBoss)
                        && !e.m_21532_()
                        && !e.m_8077_()
                        && f.onGrounds(e.m_20183_())))
            mob.m_146870_();
    }

    // ── The Hour's Altar ───────────────────────────────────────────────────────

    public boolean attuned() {
        return attuned;
    }

    /** 0 normally, 1 while Raiko is in his changed form. */
    @Override
    public int domeTone() {
        return domeTone;
    }

    /**
     * changed() is only called when the tone actually differs.
     */
    private void setDomeTone(int tone) {
        if (domeTone == tone) return;
        domeTone = tone;
        changed();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("DomeTone", domeTone);
        tag.m_128379_("Attuned", attuned);
        tag.m_128379_("Spent", spent);
        tag.m_128405_("Ritual", ritualTicks);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        domeTone = tag.m_128451_("DomeTone");
        attuned = tag.m_128471_("Attuned");
        spent = tag.m_128471_("Spent");
        ritualTicks = tag.m_128451_("Ritual");
    }

    public Vec3 bossStart() {
        return frame().toWorld(0.5, 0.0, 197.5);
    }

    @Override
    @Nullable
    protected AbstractGodBoss createBoss(ServerLevel level) {
        // A null boss is passed back to the caller rather than placed.
        RaikoEntity boss = (RaikoEntity) ModEntities.RAIKO.get().m_20615_(level);
        if (boss == null) return null;
        Vec3 at = bossStart();
        // The boss is turned to face opposite the arena yaw. The same yaw is written through every
        // setter so they agree.
        float yaw = arenaYaw() + 180.0F;
        boss.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        boss.setYaw(yaw);
        boss.f_19859_ = yaw;
        return boss;
    }

    @Override
    public void floorRays(int mask, int mode) {
        // Outside a running fight this does nothing; the ritual lights the rays through
        // floorRaysNow instead.
        if (f_58857_ instanceof ServerLevel level && isFightRunning()) {
            CitadelStamper.setDial(level, frame(), mask, mode);
        }
    }

    public Vec3 doorSpot() {
        return frame().toWorld(0.5, 3.0, 216.5);
    }

    public void setDoor(int open) {
        if (f_58857_ instanceof ServerLevel level) {
            CitadelStamper.setDoor(level, frame(), open);
        }
    }

    @Override
    @Nullable
    protected String introScene(boolean shortVersion) {
        return shortVersion ? "raiko_intro_short" : "raiko_intro";
    }

    @Override
    @Nullable
    protected String deathScene() {
        return "raiko_death";
    }

    /** The long intro walks Raiko in from the door; the short one starts him in place. */
    @Override
    protected void performIntro(AbstractGodBoss boss, boolean shortVersion) {
        // Only a RaikoEntity gets an intro; any other boss is left as it is.
        if (boss instanceof RaikoEntity raiko) {
            if (shortVersion) {
                setDoor(2);
                raiko.performIntro(true, null);
                return;
            }
            // The long intro first moves him to the door, then hands bossStart as the spot to walk
            // to.
            Vec3 at = doorSpot();
            float yaw = arenaYaw() + 180.0F;
            raiko.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
            raiko.setYaw(yaw);
            raiko.f_19859_ = yaw;
            raiko.performIntro(false, bossStart());
        }
    }

    @Override
    protected void restoreArena(ServerLevel level) {
        // Blocks and tone are reset before syncBlocks, so the altar state is computed from the
        // restored values.
        CitadelStamper.restoreCore(level, frame());
        setDomeTone(0);
        syncBlocks(level);
    }

    @Override
    protected void onFightBegan(ServerLevel level, AbstractGodBoss boss) {
        setDoor(2);
        // Bring the boss back to his start if he is off the arena floor.
        Vec3 c = arenaCenter();
        // He is snapped back if he stands more than r from the centre horizontally or more than
        // 1.5 off the floor height. With radius 27.75, r is 25.75.
        double fdx = boss.m_20185_() - c.f_82479_, fdz = boss.m_20189_() - c.f_82481_;
        double r = arenaRadius() - 2.0;
        if (fdx * fdx + fdz * fdz > r * r
                || Math.abs(boss.m_20186_() - arenaFloorY()) > 1.5) {
            Vec3 at = bossStart();
            boss.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            boss.setYaw(arenaYaw() + 180f);
        }
        sendToParticipants(S2CCine.music("still_hour", 20));
    }

    @Override
    protected void onOtherSignal(ServerLevel level, AbstractGodBoss boss,
                                 FightHost.Signal signal) {
        // Only a long change plays the transform scene, with raiko::formChanged handed to
        // playScene.
        if (signal == FightHost.Signal.FORM_BREAKING
                && boss instanceof com.ralverix.boss.raiko.RaikoEntity raiko
                && raiko.longChange()) {
            playScene("raiko_transform", 0, 320, raiko::formChanged);
        } else if (signal == FightHost.Signal.FORM_CHANGED) {
            setDomeTone(1);
            sendToParticipants(S2CCine.music("withheld_rain", 10));
        } else if (signal == FightHost.Signal.FORM_RESTORED) {
            setDomeTone(0);
            sendToParticipants(S2CCine.music("still_hour", 40));
        }
    }

    @Override
    protected void onVictory(ServerLevel level, List<ServerPlayer> winners, boolean flawless) {
        // A negative cooldown means the altar can only be won once.
        if (GFConfig.COMMON.citadelAltarCooldownTicks.get() < 0) {
            // spent is saved with the block, so a single win keeps refusing petitions across
            // reloads.
            spent = true;
        }
        sendToRoster(level, S2CCine.music("after_rain", 10));
    }

    @Override
    protected void onSealed(ServerLevel level, boolean sealed) {
        Vec3 c = arenaCenter();
        level.m_6263_(null, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_,
                sealed ? ModSounds.RAIKO_DOME_SEAL.get() : ModSounds.RAIKO_DOME_OPEN.get(),
                SoundSource.BLOCKS, 4.0F, 1.0F);
    }

    /** Rings the dome where the player touched it. */
    @Override
    protected void onDomeTouched(ServerLevel level, ServerPlayer player, boolean inside) {
        // The centre sits at floor height and the player point is raised by 1. The direction is
        // scaled to 32.7, just inside the 33 dome. A near-zero offset uses the player's own
        // position, because it cannot be normalized.
        Vec3 c = new Vec3(arenaCenter().f_82479_, arenaFloorY(), arenaCenter().f_82481_);
        Vec3 d = player.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82546_(c);
        Vec3 at = d.m_82556_() < 0.0001 ? player.m_20182_() : c.m_82549_(d.m_82541_().m_82490_(domeRadius() - 0.3));
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.RAIKO_DOME_TOUCH.get(),
                SoundSource.BLOCKS, 1.2F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
        Vfx.burst(level, at, 14, 0.3F, domeTone == 1 ? 9 : 8, 0.8F);
    }

    @Override
    protected void grantRewards(ServerLevel level, List<ServerPlayer> winners,
                                boolean eligiblePact) {
        CitadelRewards.grant(level, this, winners, eligiblePact);
    }

    @Override
    protected int altarCooldown() {
        return GFConfig.COMMON.citadelAltarCooldownTicks.get();
    }

    /** Set after a victory when the altar cooldown is negative; a spent altar
     *  refuses further petitions. */
    private boolean spent;

    public boolean spent() { return spent; }

    public int ritualTicks() {
        return ritualTicks;
    }

    // ── Debug surface ──────────────────────────────────────────────────────────

    public void debugAttune(boolean on) {
        attuned = on;
        spent = false;
        // Clears spent and the cooldown too, so the altar can be petitioned at once.
        coldUntil = 0L;
        changed();
    }

    // ── Altar interaction + ritual + status visual ─────────────────────────────

    /** Block position of the Hour's Altar relay piece. */
    public BlockPos altarPos() {
        return frame().toWorld(CitadelLayout.ALTAR);
    }

    /** Shows an altar message above the player's hotbar. */
    private void say(ServerPlayer player, String key, Object... args) {
        player.m_5661_(Component
                .m_237110_("message.ralverix.hour_altar." + key, args), true);
    }

    /** Plays a sound at the altar. */
    private void altarSound(ServerLevel g, net.minecraftforge.registries.RegistryObject<net.minecraft.sounds.SoundEvent> sound, float volume) {
        Vec3 c = Vec3.m_82512_(altarPos());
        g.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, sound.get(), SoundSource.BLOCKS, volume, 1);
    }
    /** Says a refusal and plays the altar's refuse sound. */
    private void refuse(ServerPlayer player, String key, Object... args) {
        say(player, key, args);
        altarSound(player.m_284548_(), ModSounds.RAIKO_ALTAR_REFUSE, 0.9F);
    }

    /** First use with a stopped hand attunes the altar (the hand is consumed);
     *  after that a petition slip starts the ritual, which leads into
     *  {@link #beginFight}. */
    public net.minecraft.world.InteractionResult useAltar(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.InteractionHand hand) {
        var g = player.m_284548_();
        var held = player.m_21120_(hand);
        // A running fight or ritual blocks every altar use, including attunement.
        if (stage() != Stage.IDLE || ritualTicks > 0) {
            say(player, "busy");
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        // No summoning on Peaceful.
        if (g.m_46791_() == net.minecraft.world.Difficulty.PEACEFUL) {
            refuse(player, "peaceful");
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        Vec3 altarTop = Vec3.m_82512_(altarPos()).m_82520_(0, 0.55, 0);
        if (!attuned) {
            if (!held.m_150930_(ModItems.STOPPED_HAND.get())) { refuse(player, "silent"); return net.minecraft.world.InteractionResult.CONSUME; }
            // Unless f_35937_ is set, one item is taken from the held stack.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            attuned = true;
            changed();
            altarSound(g, ModSounds.RAIKO_ALTAR_OFFER, 1.2F);
            com.ralverix.network.Sprites.facing(g, com.ralverix.network.SpriteId.DRAW_GLINT,
                    altarTop.m_82520_(0, 0.4, 0), 2.5f, false, 0);
            com.ralverix.network.Vfx.burst(g, altarTop, 16, 0.25f,
                    10, 0.40f);
            say(player, "attuned");
            GFCriteria.trigger(player, "altar_attuned");
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // The spent check comes before the cooldown check, so a spent altar never reports a wait.
        if (spent) { refuse(player, "spent"); return net.minecraft.world.InteractionResult.CONSUME; }
        long wait = coldUntil() - g.m_46467_();
        // Remaining cooldown is reported in whole minutes, rounded up.
        if (wait > 0) { refuse(player, "cold", Math.max(1L, (wait + 1199) / 1200)); return net.minecraft.world.InteractionResult.CONSUME; }
        if (!held.m_150930_(com.ralverix.registry.ModItems.PETITION_SLIP.get())) { refuse(player, "waits"); return net.minecraft.world.InteractionResult.CONSUME; }
        // The slip is taken only after every refusal check has passed.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        beginRitual(g, player);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    /** Starts the ritual: wake sound and sigil at the altar, and a message to
     *  players near the dome. */
    public void beginRitual(ServerLevel g, @Nullable ServerPlayer player) {
        // player may be null, in which case the ritual runs without a starter and no criterion is
        // triggered.
        ritualTicks = RITUAL_TICKS;
        ritualStarter = player == null ? null : player.m_20148_();
        changed();
        Vec3 altarTop = Vec3.m_82512_(altarPos()).m_82520_(0, 0.55, 0);
        altarSound(g, ModSounds.RAIKO_ALTAR_WAKE, 3F);
        Vec3 c = Vec3.m_82539_(altarPos());
        com.ralverix.network.Sprites.decal(g, com.ralverix.network.SpriteId.DIAL_SIGIL,
                c.m_82520_(0, 0.02, 0), arenaYaw(), 0.2f, false, 0, 0);
        com.ralverix.network.Vfx.burst(g, altarTop, 24, 0.3f,
                10, 0.5f);
        if (player != null) {
            com.ralverix.advancement.GFCriteria.trigger(player, "raiko_petition");
        }
        // Every player in the level for whom inDome with 16 holds gets the struck message.
        for (ServerPlayer near : g.m_6907_())
            if (inDome(near.m_20182_(), 16))
                near.m_5661_(Component.m_237115_(
                        "message.ralverix.hour_altar.struck"), true);
    }

    private void ritualTick(ServerLevel g) {
        // The count drops before the checks, so a 70-tick ritual ends on its 70th call. Bursts
        // fire every 5 ticks and rise 0.02 per elapsed tick, up to 1.3 above the altar top at 65
        // elapsed.
        ritualTicks--;
        Vec3 altarTop = Vec3.m_82512_(altarPos()).m_82520_(0, 0.55, 0);
        if (ritualTicks > 0) {
            if (ritualTicks % 5 == 0) com.ralverix.network.Vfx.burst(g, altarTop.m_82520_(0, (RITUAL_TICKS - ritualTicks) * 0.02, 0), 4, 0.12f, 10, 0.2f);
            // Partway through, a light shaft rises and the floor rays light up.
            if (ritualTicks == RITUAL_TICKS - 25) {
                com.ralverix.network.Vfx.lightShaft(g, altarTop, 0.6f, 14f, 50, -11414);
                com.ralverix.network.Vfx.shake(g, altarTop, 0.25f, 40f);
                floorRaysNow(g, 0xFF, 1);
            }
            return;
        }
        // The starter is looked up, then cleared so a later ritual cannot reuse it. The lookup may
        // give null if the starter is not found.
        ServerPlayer pl = ritualStarter == null ? null : playerIn(g, ritualStarter);
        ritualStarter = null;
        // On Peaceful, or if the fight fails to start, the slip is given back.
        if (g.m_46791_() == net.minecraft.world.Difficulty.PEACEFUL || !beginFight(g, pl, false)) {
            net.minecraft.world.level.block.Block.m_49840_(g, altarPos().m_7494_(),
                    new ItemStack(com.ralverix.registry.ModItems.PETITION_SLIP.get()));
            floorRaysNow(g, 0xFF, 0);
            changed();
        }
    }

    private void floorRaysNow(ServerLevel g, int mask, int mode) {
        com.ralverix.world.citadel.CitadelStamper.setDial(g, frame(), mask, mode);
    }

    /** Keeps the altar block's state in step with attunement, ritual and fight. */
    @Override
    protected void syncBlocks(ServerLevel level) {
        BlockPos altar = altarPos();
        // Nothing is touched unless m_46749_ holds for the altar position, and only an HourAltar
        // block is updated.
        if (!level.m_46749_(altar)) return;
        BlockState state = level.m_8055_(altar);
        if (state.m_60734_() instanceof com.ralverix.block.CitadelBlocks.HourAltar) {
            // 0 means not attuned, 3 a fight in progress, 2 a ritual running and 1 attuned and
            // idle. The block is written only when its state differs.
            int want = !attuned ? 0 : stage() != Stage.IDLE ? 3 : ritualTicks > 0 ? 2 : 1;
            if (state.m_61143_(com.ralverix.block.CitadelBlocks.HourAltar.STATE) != want)
                level.m_7731_(altar, state.m_61124_(com.ralverix.block.CitadelBlocks.HourAltar.STATE, want), 3);
        }
    }
}
