package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.arena.ArenaHeart;
import com.ralverix.arena.CitadelHeartBlockEntity;
import com.ralverix.block.CitadelBlocks;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.aide.ChargeOrbEntity;
import com.ralverix.boss.aide.DecoyEntity;
import com.ralverix.boss.move.Move;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.boss.raiko.RaikoTuning;
import com.ralverix.cinematic.CutsceneDirector;
import com.ralverix.combat.StrikeWeight;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModEntities;
import com.ralverix.world.citadel.CitadelLayout;
import com.ralverix.world.citadel.CitadelStamper;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the Regent: her moves, her hits, the ward, the shroud,
 * the Verdict, a long solo duel, and her encounter in the Citadel.
 */
@GameTestHolder("ralverix")
@PrefixGameTestTemplate(false)
public class GFRaikoTests {

    // The moves run in order: the blade kit, the glaive kit, then her
    // second form and its last stand.
    private static final String[] BLADE = {
        "five_a", "threshold", "needle", "three_fans", "watching_hour",
        "thunderheads", "rear_cut_b", "dash_back_b", "dash_l_b",
        "dash_r_b", "make_room", "four_regents", "still_hour", "swap_b" };
    /**
     * Queued only after the blade kit runs out and she is found holding stance 1. Its last entry,
     * swap_g, must leave her back in stance 0 before the form change is forced.
     */
    private static final String[] GLAIVE = {
        "stitch", "three_rings", "descent", "ledger", "bell_ring",
        "rear_cut_g", "dash_back_g", "dash_l_g", "dash_r_g", "swap_g" };
    /**
     * Queued once the first change into the second form has finished with a full shroud. When
     * these run out, the shroud is torn and she must fall back to her first form.
     */
    private static final String[] SECOND = {
        "withheld_cut", "twofold_pin", "far_shore", "rain_curtain",
        "downpour", "cupped_hands", "m_dash", "verdict" };
    /**
     * Queued after the change of the last stand, which comes once her health has been set below a
     * quarter. withheld_cut is in both this list and SECOND, so the same move is checked in both
     * phases of the second form.
     */
    private static final String[] SECOND_LATE = {
        "hand_beneath", "three_moorings", "withheld_cut" };

    // Each slot gets its own round floor, 400 blocks apart in the End.
    // The floor is laid one block under her feet.
    private static final int FLOOR_Y = 120;
    /**
     * With radius 36, a block at offset (dx, dz) is laid only when dx*dx + dz*dz is at most 1296.
     * So (36, 0) is included and (26, 26), at 1352, is not. The centre x and z are multiples of
     * 16, so the 7 by 7 forced chunks reach 48 blocks on the low side and 63 on the high side,
     * covering the whole floor. The 400-block spacing keeps one slot's floor and chunks away from
     * the next.
     */
    private static final int FLOOR_RADIUS = 36;

    // ── The pilgrim ─────────────────────────────────────────────────────

    /**
     * A player with no connection behind it, never in creative or
     * spectator mode. If {@code taken} is given, it counts the health and
     * absorption actually lost and the number of hits. A sturdy stand-in
     * has 1000 health and heals fully after every hit. {@code charge}
     * sets its attack strength; without it every swing is full strength.
     */
    private static ServerPlayer standIn(ServerLevel level, String name, boolean sturdy,
                                        float[] taken, float[] charge) {
        // The anonymous subclass fixes the m_5833_ and m_7500_ checks to false and makes m_6673_
        // answer with m_20147_() whatever the source. It also routes attack strength and incoming
        // damage through the arrays passed in, so a test can set the charge of a swing and read
        // back what a blow cost.
        ServerPlayer p = new FakePlayer(level, new GameProfile(UUID.randomUUID(), name)) {
            @Override public boolean m_5833_() { return false; }
            @Override public boolean m_7500_() { return false; }
            @Override public boolean m_6673_(DamageSource source) { return m_20147_(); }

            // The charge array is shared with the test, which writes charge[0] just before a
            // swing. The override reads the element on every call, so a new value takes effect at
            // once. With a null array the value is fixed at 1.0F.
            @Override public float m_36403_(float adjust) {
                return charge == null ? 1.0F : charge[0];
            }

            // The sum of m_21223_ and m_6103_ is read before and after the super call, so the loss
            // covers both pools. For example, 20 + 4 before and 15 + 0 after adds 9 to taken[0]
            // and 1 to taken[1]. A call that returns false adds to neither.
            @Override public boolean m_6469_(DamageSource source, float amount) {
                float before = m_21223_() + m_6103_();
                boolean hit = super.m_6469_(source, amount);
                if (hit && taken != null) {
                    taken[0] += before - (m_21223_() + m_6103_());
                    taken[1] += 1;
                }
                if (sturdy) m_21153_(m_21233_());
                return hit;
            }
        };
        // The attribute's base is raised to 1000 first and the value set to 1000 after it. If
        // m_21051_ returns null, the base step is skipped and only the value is set.
        if (sturdy) {
            AttributeInstance health = p.m_21051_(Attributes.f_22276_);
            if (health != null) health.m_22100_(1000.0);
            p.m_21153_(1000.0F);
        }
        level.m_8834_(p);
        ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, p, 0, "f_8921_");
        return p;
    }

    /**
     * put places the player with both rotation angles at 0, passes Vec3.f_82478_ to m_20256_ and
     * zeroes f_19789_, so those values do not carry over from the previous spot. Tests call it
     * again each time they move a pilgrim between measurements.
     */
    private static void put(ServerPlayer p, Vec3 at) {
        p.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0.0F;
    }

    /**
     * Slot s maps to x = 40000 + 400 * s on a fixed z, at FLOOR_Y: slot 0 sits at x 40000 and slot
     * 7 at x 42800. Slots 0 to 2 are the three move runs, 3 the hits test, 4 the ward, 5 the
     * shroud, 6 the Verdict and 7 the duel. No two tests here share a floor.
     */
    private static BlockPos floorCentre(int slot) {
        return new BlockPos(40000 + slot * 400, FLOOR_Y, 40000);
    }

    /**
     * regent throws rather than failing the test when there is no End level or the entity cannot
     * be made. It forces and requests the chunks, lays the floor and spawns her at the centre. The
     * chunks stay forced until release is called with the same slot.
     */
    private static RaikoEntity regent(GameTestHelper helper, int slot) {
        ServerLevel end = helper.m_177100_().m_7654_().m_129880_(Level.f_46430_);
        if (end == null) throw new IllegalStateException("no End level on the test server");
        BlockPos c = floorCentre(slot);
        // Force-load the chunks around the floor so everything on it keeps
        // ticking.
        int cx = c.m_123341_() >> 4, cz = c.m_123343_() >> 4;
        // Each of the 49 chunks is marked with m_8602_(x, z, true) and then requested with m_6325_
        // before any floor block is written.
        for (int x = cx - 3; x <= cx + 3; x++)
            for (int z = cz - 3; z <= cz + 3; z++) {
                end.m_8602_(x, z, true);
                end.m_6325_(x, z);
            }
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -FLOOR_RADIUS; dx <= FLOOR_RADIUS; dx++)
            for (int dz = -FLOOR_RADIUS; dz <= FLOOR_RADIUS; dz++) {
                // Only the single layer at FLOOR_Y - 1 is written, with flag 2 on each call.
                // Nothing above it is cleared.
                if (dx * dx + dz * dz <= FLOOR_RADIUS * FLOOR_RADIUS)
                    end.m_7731_(m.m_122178_(c.m_123341_() + dx, FLOOR_Y - 1, c.m_123343_() + dz),
                            Blocks.f_50470_.m_49966_(), 2);
            }
        // A null result from the entity type becomes an exception, so the callers never get a null
        // boss.
        RaikoEntity boss = ModEntities.RAIKO.get().m_20615_(end);
        if (boss == null) throw new IllegalStateException("could not create the regent");
        // Adding 0.5 to x and z puts her in the middle of the centre block, at FLOOR_Y, directly
        // on the layer laid below.
        boss.m_7678_(c.m_123341_() + 0.5, FLOOR_Y, c.m_123343_() + 0.5, 0, 0);
        end.m_7967_(boss);
        return boss;
    }

    /**
     * release rebuilds the same 7 by 7 chunk set from the slot and unforces it. With a different
     * slot it would unforce another floor's chunks and leave these forced. It acts only when her
     * level is a ServerLevel. It removes no blocks and does not discard her, so callers do that
     * themselves.
     */
    private static void release(RaikoEntity boss, int slot) {
        if (boss.m_9236_() instanceof ServerLevel end) {
            BlockPos c = floorCentre(slot);
            int cx = c.m_123341_() >> 4, cz = c.m_123343_() >> 4;
            for (int x = cx - 3; x <= cx + 3; x++)
                for (int z = cz - 3; z <= cz + 3; z++) end.m_8602_(x, z, false);
        }
    }

    /**
     * A point the given number of blocks ahead along her facing, at her
     * height.
     */
    private static Vec3 ahead(RaikoEntity boss, double blocks) {
        // Only the x and z parts of forward() are used, and her own y is kept. Facing (0, 0, 1)
        // with 4 blocks gives her x, her y and her z plus 4, so a pilgrim placed here stands on
        // her floor level.
        Vec3 f = boss.forward();
        return new Vec3(boss.m_20185_() + f.f_82479_ * blocks, boss.m_20186_(),
                boss.m_20189_() + f.f_82481_ * blocks);
    }

    /**
     * Holds one move run's state between callback calls. stage runs through: 0 blade kit, 1 glaive
     * kit, 2 waiting for the first change, 3 second-form kit, 4 waiting for her to come back from
     * the fall, 5 waiting for the change of the last stand, 6 the late kit, 7 torn in the last
     * stand, 8 dying. wait is one counter reused by whichever stage is waiting and zeroed at each
     * stage change. idle counts consecutive quiet ticks of the current move.
     */
    private static final class Run {
        RaikoEntity boss;
        ServerPlayer mock;
        Vec3 home;
        final java.util.List<String> queue = new java.util.ArrayList<>();
        String current;
        int moveTicks, idle;
        int stage, wait;
        // Trace of the run: which moves ran and when the form cycle turned.
        final StringBuilder log = new StringBuilder();
        /**
         * Set only when a preset was switched. cleanUp runs it once and then nulls it, so a second
         * cleanUp does not restore the value again.
         */
        Runnable restore;
        int slot;
    }

    // ── Every move completes, in the form and stance it asks to ─────────

    /** With the preset as configured. */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko", m_177042_ = 14000)
    public static void theRegentFightsThroughEveryMove(GameTestHelper helper) {
        // A null preset leaves the config as configured and puts this run on slot 0.
        everyMove(helper, null);
    }

    /** On Normal. */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_normal", m_177042_ = 14000)
    public static void everyMoveOfHersAlsoEndsOnNormal(GameTestHelper helper) {
        // The Normal run uses slot 1 and so gets a floor of its own.
        everyMove(helper, GFConfig.Preset.NORMAL);
    }

    /** On Legendary. */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_legendary", m_177042_ = 14000)
    public static void everyMoveOfHersAlsoEndsOnLegendary(GameTestHelper helper) {
        // The Legendary run uses slot 2.
        everyMove(helper, GFConfig.Preset.LEGENDARY);
    }

    /**
     * everyMove only sets the run up: it switches the preset, spawns her on the slot's floor,
     * makes the pilgrim and queues the blade kit. Everything after that happens in tick, which the
     * helper callback calls repeatedly.
     */
    private static void everyMove(GameTestHelper helper, GFConfig.Preset preset) {
        Run run = new Run();
        if (preset != null) {
            // Switch the preset for this run and put the old one back at
            // clean-up.
            GFConfig.Preset before = GFConfig.preset();
            // The preset is changed before she is spawned and before beginFight, so both happen
            // under the new preset. Her health is checked against it after the warm-up.
            GFConfig.COMMON.preset.set(preset);
            run.restore = () -> GFConfig.COMMON.preset.set(before);
            run.log.append(" [").append(preset.name()).append(']');
        }
        // NORMAL maps to slot 1 and any other non-null preset to slot 2.
        run.slot = preset == null ? 0 : (preset == GFConfig.Preset.NORMAL ? 1 : 2);
        run.boss = regent(helper, run.slot);
        run.mock = standIn((ServerLevel) run.boss.m_9236_(), "gf-pilgrim", false, null, null);
        run.mock.m_20331_(true);
        for (String s : BLADE) run.queue.add(s);
        helper.m_177423_(() -> tick(helper, run));
    }

    /**
     * The trace is logged before cleanUp, so a failed run still shows which moves ended and after
     * how many ticks. cleanUp nulls run.mock, and every later tick call then returns at its first
     * check.
     */
    private static void fail(GameTestHelper helper, Run run, String why) {
        Ralverix.LOGGER.info("[gametest] regent log:{}", run.log);
        cleanUp(run);
        helper.m_177284_(why);
    }

    /**
     * Order: restore the preset, discard the pilgrim, unforce the chunks, then discard her unless
     * m_213877_ already reports her removed. run.boss is kept so release can still read her level.
     */
    private static void cleanUp(Run run) {
        if (run.restore != null) {
            run.restore.run();
            run.restore = null;
        }
        if (run.mock != null) { run.mock.m_146870_(); run.mock = null; }
        if (run.boss != null) {
            release(run.boss, run.slot);
            if (!run.boss.m_213877_()) run.boss.m_146870_();
        }
    }

    private static void tick(GameTestHelper helper, Run run) {
        // run.mock becomes null only in cleanUp, which both the pass path and fail call.
        if (run.mock == null) return; // the result was already reported
        RaikoEntity boss = run.boss;
        ServerLevel level = (ServerLevel) boss.m_9236_();
        // home is null only until the warm-up ends. That first pass sets home to her position,
        // puts the pilgrim 4 blocks ahead, begins the fight and then carries on into the checks in
        // the same tick.
        if (run.home == null) {
            // Let her stand for ten ticks before the fight begins.
            if (++run.wait < 10) return;
            run.wait = 0;
            run.home = boss.m_20182_();
            put(run.mock, ahead(boss, 4));
            boss.beginFight(1);
            // Her health must follow the configured multiplier.
            RaikoTuning t = RaikoTuning.now();
            run.log.append(" health ").append(boss.effectiveMaxHealth());
            // The expected value is base health times the configured multiplier, with a tolerance
            // of 1. For example, base 600 with multiplier 1.5 accepts 899 to 901.
            if (Math.abs(boss.effectiveMaxHealth()
                    - t.base.health * GFConfig.COMMON.healthMultiplier.get()) > 1.0) {
                fail(helper, run, "her health does not match the preset: "
                        + boss.effectiveMaxHealth());
                return;
            }
            // At 0.86 of her health she stays above a quarter through the first two kits. Stage 4
            // later drops her to 0.24 to reach the last stand.
            boss.debugSetHealthFraction(0.86F);
        }
        // Stage 8: she was struck down; wait for the death performance to
        // end.
        if (run.stage == 8) {
            // Stage 8 is the only way a move run can pass. Once m_213877_ is true the trace is
            // logged and success reported. After 500 ticks without it the run fails.
            if (boss.m_213877_()) {
                Ralverix.LOGGER.info("[gametest] regent log:{}", run.log);
                cleanUp(run);
                helper.m_177412_();
            } else if (++run.wait > 500) fail(helper, run,
                    "the death performance did not end (state " + boss.getState() + ")");
            return;
        }
        // This check comes after the stage 8 branch, so her removal at the end of the death
        // performance is not taken as vanishing.
        if (boss.m_213877_() || !boss.m_6084_()) {
            fail(helper, run, "she vanished during " + run.current);
            return;
        }
        // She must stay near home: within forty blocks, no more than three
        // below or twelve above.
        Vec3 p = boss.m_20182_();
        // Summing the three coordinates lets one isFinite call catch NaN or infinity on any axis.
        // The 40-block limit is measured in three dimensions, and the vertical band is lopsided:
        // with home at y 120 she may be anywhere from 117 to 132.
        if (!Double.isFinite(p.f_82479_ + p.f_82480_ + p.f_82481_)
                || p.m_82554_(run.home) > 40.0
                || p.f_82480_ < run.home.f_82480_ - 3.0
                || p.f_82480_ > run.home.f_82480_ + 12.0) {
            fail(helper, run, "she left her arena during " + run.current + ": "
                    + p + " (home " + run.home + ")");
            return;
        }

        AbstractGodBoss.State st = boss.getState();
        // Both waits accept the change only once she is in her second form and back in FIGHT, so a
        // TRANSITION still under way keeps the counter running, up to 400 ticks.
        switch (run.stage) {
            case 2, 5 -> {
                // Waiting for her change into the second form.
                run.wait++;
                if (boss.secondForm() && st == AbstractGodBoss.State.FIGHT) {
                    // The expected fraction depends on which change this is. With a tolerance of
                    // 0.02, the last stand passes anywhere from 0.48 to 0.52.
                    float want = (run.stage == 5) ? 0.5F : 1.0F;
                    // The first change brings a full shroud, the change of
                    // the last stand half of one.
                    if (!boss.cycle.second()
                            || Math.abs(boss.cycle.shieldFraction() - want) > 0.02F) {
                        fail(helper, run, "after the change the shroud is "
                                + boss.cycle.shieldFraction() + ", expected " + want);
                        return;
                    }
                    run.log.append(run.stage == 2 ? " | first change " : " | change of the last stand ")
                            .append(run.wait).append(" ticks");
                    // current stays null here, so the next tick goes straight to taking the first
                    // move of the new list from the queue.
                    for (String s : run.stage == 2 ? SECOND : SECOND_LATE) run.queue.add(s);
                    run.stage = run.stage == 2 ? 3 : 6;
                    run.wait = 0;
                    run.current = null;
                } else if (run.wait > 400) {
                    fail(helper, run, "the change of form did not end (state " + st
                            + ", second " + boss.secondForm() + ")");
                }
                return;
            }
            case 4 -> {
                // Torn, she falls back to her first form and must come back
                // with little Unrest and the blade in hand.
                run.wait++;
                // This passes only on a tick with first form, FIGHT and no move running together.
                // Unrest above 0.20 or a stance other than 0 then fails at once.
                if (!boss.secondForm() && st == AbstractGodBoss.State.FIGHT
                        && !boss.runner().running()) {
                    if (boss.cycle.meter.value() > 0.20F || boss.stance() != 0) {
                        fail(helper, run, "after the fall: Unrest " + boss.cycle.meter.value()
                                + ", stance " + boss.stance());
                        return;
                    }
                    run.log.append(" | fall and stagger ").append(run.wait).append(" ticks");
                    boss.debugSetHealthFraction(0.24F); // below a quarter: the last stand
                    // Unlike stage 2, no Unrest is forced before stage 5, so the change there has
                    // to follow from the low health set here.
                    run.stage = 5;
                    run.wait = 0;
                } else if (run.wait > 500) {
                    fail(helper, run, "she did not come back from the fall (state " + st
                            + ", second " + boss.secondForm() + ")");
                }
                return;
            }
            case 7 -> {
                // Torn in the last stand she staggers in her second form,
                // then her shroud comes back at half.
                run.wait++;
                // The stagger check runs only on the first tick of stage 7, the tick after the
                // tear in stage 6. After that the branch waits for FIGHT with the shroud up and
                // fails after 300 ticks.
                if (run.wait == 1 && (st != AbstractGodBoss.State.STAGGER || !boss.secondForm())) {
                    fail(helper, run, "torn in the last stand she should stagger in her second form (state " + st + ")");
                    return;
                }
                if (st == AbstractGodBoss.State.FIGHT && boss.cycle.shieldUp()) {
                    float f = boss.cycle.shieldFraction();
                    if (!boss.secondForm() || Math.abs(f - 0.5F) > 0.05F) {
                        fail(helper, run, "the shroud of the last stand came back at " + f);
                        return;
                    }
                    run.log.append(" | shroud back after ").append(run.wait).append(" ticks");
                    // debugBreak must put her into DYING within the call itself, since the state
                    // is read straight after. Stage 8 then waits for her removal.
                    boss.debugBreak();
                    if (boss.getState() != AbstractGodBoss.State.DYING) {
                        fail(helper, run, "struck down she is " + boss.getState());
                        return;
                    }
                    run.stage = 8;
                    run.wait = 0;
                } else if (run.wait > 300) {
                    fail(helper, run, "the shroud did not come back (state " + st + ")");
                }
                return;
            }
            default -> { }
        }

        // A move in flight.
        if (run.current != null) {
            // moveTicks counts every tick since forceMove, including the quiet ones that end the
            // move, so the logged length includes the final two idle ticks.
            run.moveTicks++;
            // After 80 ticks, strike down the decoys of her regents so the
            // move can end.
            if (boss.regentsActive() && run.moveTicks > 80) {
                // Decoys are struck only while regentsActive() holds and the move is past 80
                // ticks. Each one inside a box grown by 48 around her block takes 1000 from the
                // pilgrim.
                for (DecoyEntity d : level.m_45976_(DecoyEntity.class,
                        new net.minecraft.world.phys.AABB(boss.m_20183_()).m_82400_(48.0)))
                    d.m_6469_(level.m_269111_().m_269075_(run.mock), 1000.0F);
            }
            // Needing two quiet ticks in a row means a single quiet tick between a move and its
            // follow-up only resets idle. The move still counts as running.
            boolean quiet = !boss.runner().running() && st == AbstractGodBoss.State.FIGHT;
            run.idle = quiet ? run.idle + 1 : 0;

            // The move is over once she has been idle in the fight for two
            // ticks in a row.
            if (run.idle >= 2) {
                run.log.append(' ').append(run.current).append('=').append(run.moveTicks);
                run.current = null;
            } else {
                // The 1100-tick limit applies to each move. The failure names her state and the id
                // of the move the runner holds, or "-" when it holds none.
                if (run.moveTicks > 1100) {
                    fail(helper, run, run.current + " did not end (state " + st
                            + ", move " + (boss.runner().move() == null ? "-" : boss.runner().move().id) + ")");
                }
                return;
            }
        }

        // Between moves: wait until she is back in the fight.
        if (st != AbstractGodBoss.State.FIGHT) {
            // Here wait counts ticks out of FIGHT and goes back to 0 as soon as she returns, so
            // the 400-tick limit is for one unbroken spell between two moves.
            if (++run.wait > 400) fail(helper, run, "she is stuck in " + st);
            return;
        }
        run.wait = 0;
        // With the queue empty, the stage decides what comes next. Stages 2, 4, 5, 7 and 8 never
        // reach this point because their branches return earlier. Every case returns, so the next
        // move starts on a later tick.
        if (run.queue.isEmpty()) {
            switch (run.stage) {
                case 0 -> {
                    // swap_b is the last blade move, so stance 1 here shows the swap really
                    // changed her weapon.
                    if (boss.stance() != 1) {
                        fail(helper, run, "after the swap she does not hold the glaive");
                        return;
                    }
                    for (String s : GLAIVE) run.queue.add(s);
                    run.stage = 1;
                }
                case 1 -> {
                    if (boss.stance() != 0) {
                        fail(helper, run, "after the second swap she does not hold the blade");
                        return;
                    }
                    boss.debugUnrest(1.0F); // full Unrest: she changes form
                    // Stage 2 then waits up to 400 ticks for the change that the full meter should
                    // start.
                    run.stage = 2;
                }
                case 3 -> {
                    // Tearing the shroud must send her into transition.
                    boss.debugTearShroud();
                    // The state is read straight after debugTearShroud, so the move into
                    // TRANSITION has to happen within that call.
                    if (boss.getState() != AbstractGodBoss.State.TRANSITION) {
                        fail(helper, run, "torn, she should fall back (state " + boss.getState() + ")");
                        return;
                    }
                    run.stage = 4;
                }
                case 6 -> {
                    // finalStand() must already hold after the 0.24 health from stage 4 and the
                    // change in stage 5. Only then is the shroud torn a second time.
                    if (!boss.cycle.finalStand()) {
                        fail(helper, run, "below a quarter of her health she should be in her last stand");
                        return;
                    }
                    boss.debugTearShroud();
                    run.stage = 7;
                }
                default -> { }
            }
            return;
        }

        // Moves are taken from the front of the queue, so each list runs in array order.
        String id = run.queue.remove(0);
        Move move = boss.move(id);
        if (move == null) { fail(helper, run, "no such move: " + id); return; }

        // Unrest is emptied before the condition is tested and before every move, so a meter
        // filled by the last move cannot start a change partway through a kit.
        boss.debugUnrest(0); // keep Unrest empty so she does not change form
        // condition is optional. When present it is tested against her current kit and form, and a
        // false result fails with her kit and shift count.
        if (move.condition != null && !move.condition.test(boss)) {
            fail(helper, run, id + " is not a move of the stance or form she is in (kit "
                    + boss.kit() + ", shifts " + boss.cycle.shifts() + ")");
            return;
        }

        // Stand the pilgrim in the middle of the move's range, kept between
        // 2.5 and 13 blocks.
        double d = Mth.m_14008_((move.minDist + Math.min(move.maxDist, 24.0F)) * 0.5, 2.5, 13.0);
        // If the last move carried her more than 9 blocks from home she is put back there before
        // the pilgrim is placed. ahead() then measures from home, and many moves in a row do not
        // use up the 40-block limit.
        if (boss.m_20182_().m_82554_(run.home) > 9.0) {
            boss.m_6021_(run.home.f_82479_, run.home.f_82480_, run.home.f_82481_);
        }
        put(run.mock, ahead(boss, d));
        boss.forceTarget(run.mock);

        // If forceMove returns false the run fails. On success, current, moveTicks and idle are
        // reset so the in-flight branch measures only this move.
        if (!boss.forceMove(id)) {
            fail(helper, run, "could not start " + id + " (state " + boss.getState() + ")");
            return;
        }
        run.current = id;
        run.moveTicks = 0;
        run.idle = 0;
    }

    // ── She hurts what stands in her way ────────────────────────────────

    /**
     * Each listed move, started at a pilgrim standing at the given
     * distance, must hit it at least once. In her first form the hit must
     * also raise her Unrest.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_hits", m_177042_ = 3000)
    public static void theRegentHitsWhatStandsInHerWay(GameTestHelper helper) {
        // This test uses slot 3. Unlike the move runs it has no Run or cleanUp: every exit
        // discards the pilgrim, unforces the chunks and removes her itself.
        RaikoEntity boss = regent(helper, 3);
        ServerLevel level = (ServerLevel) boss.m_9236_();
        float[] taken = new float[2];
        // Sturdy: healed after every blow, so every hit of a move is counted.
        ServerPlayer mock = standIn(level, "gf-struck", true, taken, null);
        // { move, aim distance, kit }
        Object[][] cases = {
            { "five_a", 3.0, 0 }, { "needle", 11.0, 0 }, { "watching_hour", 9.0, 0 },
            { "stitch", 4.0, 1 }, { "three_rings", 3.0, 1 },
            { "withheld_cut", 5.0, 2 }, { "downpour", 10.0, 2 },
        };
        // The cursor starts at -1, so the first pass after the warm-up reads no result, steps to
        // case 0 and starts it.
        int[] at = { -1 };
        int[] ticks = { 0 };
        // This stays 0 because debugUnrest(0) runs just before each move, so the rise read later
        // is simply the meter's value.
        float[] unrestBefore = { 0.0F };
        StringBuilder log = new StringBuilder();
        boolean[] begun = { false };
        helper.m_177423_(() -> {
            if (mock.m_213877_()) return;
            if (!begun[0]) {
                // ticks serves both the ten-tick warm-up and, after it is zeroed at each move
                // start, the 400-tick limit on each move.
                if (++ticks[0] < 10) return;
                begun[0] = true;
                boss.beginFight(1);
            }
            ticks[0]++;
            // A move is read as over on the first tick she is in FIGHT with no move running. Until
            // then the callback returns early, unless 400 ticks have passed.
            boolean idle = !boss.runner().running() && boss.getState() == AbstractGodBoss.State.FIGHT;
            // Read the result once the move has ended, or after 400 ticks.
            if (at[0] >= 0 && !idle && ticks[0] < 400) return;
            // A move counts as touching the pilgrim only with at least one counted hit, whatever
            // damage sum it left.
            if (at[0] >= 0) {
                String id = (String) cases[at[0]][0];
                // The Unrest rise is checked only for kits 0 and 1, the first-form stances, and
                // must reach at least 0.035. The second-form cases need only a hit.
                float unrest = boss.cycle.meter.value() - unrestBefore[0];
                log.append(' ').append(id).append(": ")
                        .append(String.format(java.util.Locale.ROOT, "%.1f", taken[0]))
                        .append(" in ").append((int) taken[1]).append(" hit(s)");
                if (taken[1] < 1.0F) {
                    Ralverix.LOGGER.info("[gametest] regent hits:{}", log);
                    mock.m_146870_();
                    release(boss, 3);
                    boss.m_146870_();
                    helper.m_177284_(id + " did not touch a pilgrim standing "
                            + cases[at[0]][1] + " blocks in front of her");
                    return;
                }
                // In her first form a hit must raise her Unrest.
                if ((Integer) cases[at[0]][2] < 2 && unrest < 0.035F) {
                    mock.m_146870_();
                    release(boss, 3);
                    boss.m_146870_();
                    helper.m_177284_(id + " hit, but her Unrest only rose by " + unrest);
                    return;
                }
            }
            at[0]++;
            // After the last case the log goes out as info and the test passes. The cases run in
            // table order, one at a time.
            if (at[0] >= cases.length) {
                Ralverix.LOGGER.info("[gametest] regent hits:{}", log);
                mock.m_146870_();
                release(boss, 3);
                boss.m_146870_();
                helper.m_177412_();
                return;
            }
            // Reset between moves so every measurement starts alike.
            int kit = (Integer) cases[at[0]][2];
            // Kit 2 puts her in the second form. Kits 0 and 1 put her in the first form and set
            // that stance. Each move therefore starts from a known form, stance and empty Unrest.
            if (kit == 2) boss.debugForm(2);
            else { boss.debugForm(1); boss.setStance(kit); }
            boss.debugUnrest(0);
            unrestBefore[0] = 0.0F;
            taken[0] = 0;
            taken[1] = 0;
            ticks[0] = 0;
            // The table holds boxed values, so the distance is read as a Double and the kit as an
            // Integer.
            put(mock, ahead(boss, (Double) cases[at[0]][1]));
            boss.forceTarget(mock);
            // If forceMove refuses, the test fails and mock is discarded, which makes later calls
            // stop at their first check. The cursor is not moved on.
            if (!boss.forceMove((String) cases[at[0]][0])) {
                mock.m_146870_();
                release(boss, 3);
                boss.m_146870_();
                helper.m_177284_("could not start " + cases[at[0]][0]);
            }
        });
    }

    // ── The ward answers, and her posture breaks ────────────────────────

    /**
     * Light pressing raises her ward. A blow of 8 on it takes a quarter of
     * that from her health and she answers. When the ward rises again,
     * three heavy critical blows break her posture, and after kneeling she
     * comes back with a Reassertion.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_ward", m_177042_ = 3000)
    public static void theStillguardAnswersAndHerPostureBreaks(GameTestHelper helper) {
        RaikoEntity boss = regent(helper, 4);
        ServerLevel level = (ServerLevel) boss.m_9236_();
        // One charge array is shared by both pilgrims, so the value written just before a swing
        // applies whichever of them swings. Light blows use 0.3 and full blows 1.0.
        float[] charge = { 0.3F };
        ServerPlayer a = standIn(level, "gf-presser", false, null, charge);
        ServerPlayer b = standIn(level, "gf-second", false, null, charge);
        a.m_20331_(true);
        b.m_20331_(true);
        int[] tick = { 0 };
        int[] phase = { 0 };
        // lastHit starts at -100 so the ten-tick spacing does not hold back the first light blow.
        int[] lastHit = { -100 };
        // mark holds the tick the current phase began. During phase 0 it is also moved to each
        // light blow, for the ward_b check.
        int[] mark = { 0 };
        // healthAt is her health divided by healthScale(), so the loss on the ward is compared in
        // those divided units.
        float[] healthAt = { 0.0F };
        StringBuilder log = new StringBuilder();
        Runnable end = () -> {
            a.m_146870_(); b.m_146870_(); release(boss, 4);
            if (!boss.m_213877_()) boss.m_146870_();
        };
        helper.m_177423_(() -> {
            if (a.m_213877_()) return;
            tick[0]++;
            if (tick[0] < 10) return;
            // On tick 10 the fight starts and the pilgrims stand 2 and 2.4 blocks in front of her.
            if (tick[0] == 10) {
                boss.beginFight(1);
                put(a, ahead(boss, 2.0));
                put(b, ahead(boss, 2.4));
            }
            // Keep Unrest empty throughout so she does not change form.
            boss.debugUnrest(0);
            AbstractGodBoss.State st = boss.getState();
            // moveId is "" when no move runs, so the equals and startsWith tests below never meet
            // a null.
            String moveId = boss.runner().move() == null ? "" : boss.runner().move().id;
            switch (phase[0]) {
                case 0 -> {
                    // When the ward is seen up, the running move must be ward_b. mark(1) must also
                    // hold, unless more than 3 ticks have passed since the last light blow. Phase
                    // 1 then starts with her health recorded.
                    if (boss.ward.up()) {
                        if (!moveId.equals("ward_b")
                                || (!boss.mark(1) && tick[0] - mark[0] > 3)) {
                            end.run();
                            helper.m_177284_("the ward is up but she plays " + moveId);
                            return;
                        }
                        log.append(" ward after ").append(tick[0] - 10).append(" ticks");
                        phase[0] = 1;
                        mark[0] = tick[0];
                        healthAt[0] = boss.m_21223_() / boss.healthScale();
                        return;
                    }
                    // Light blows, one every ten ticks while she is idle.
                    if (!boss.runner().running() && st == AbstractGodBoss.State.FIGHT
                            && tick[0] - lastHit[0] >= 10) {
                        // The light-blow recipe: charge 0.3, StrikeWeight.swingStarted, then 6
                        // damage from a source built with m_269075_(a). Every blow below uses the
                        // same order with other values.
                        charge[0] = 0.3F;
                        StrikeWeight.swingStarted(a, boss);
                        boss.m_6469_(level.m_269111_().m_269075_(a), 6.0F);
                        lastHit[0] = tick[0];
                        mark[0] = tick[0];
                    }
                    // Light pressing has 900 ticks in total to raise the ward.
                    if (tick[0] > 900) {
                        end.run();
                        helper.m_177284_("light pressing never raised the ward");
                    }
                }
                case 1 -> {
                    // Four ticks after the ward rose, a full blow of 8 on it
                    // must take a quarter of that from her health; then she
                    // must answer.
                    if (tick[0] - mark[0] == 4) {
                        charge[0] = 1.0F;
                        StrikeWeight.swingStarted(b, boss);
                        boss.m_6469_(level.m_269111_().m_269075_(b), 8.0F);
                        // The loss is measured right after the call, in units divided by
                        // healthScale(). A loss from 1.7 to 2.3 passes, for example 100 going to
                        // 98.
                        float lost = healthAt[0] - boss.m_21223_() / boss.healthScale();
                        if (Math.abs(lost - 2.0F) > 0.3F) {
                            end.run();
                            helper.m_177284_("a blow of 8 on the ward took " + lost + " (a quarter is 2)");
                            return;
                        }
                        log.append(" | on the ward 8 -> ").append(lost);
                    }
                    // answer_b may show in any tick of phase 1, even before the blow at tick 4.
                    // Forty ticks after the ward without it is a failure.
                    if (moveId.equals("answer_b")) {
                        log.append(" | answer ").append(tick[0] - mark[0]).append(" ticks after the ward");
                        phase[0] = 2;
                        mark[0] = tick[0];
                    } else if (tick[0] - mark[0] > 40) {
                        end.run();
                        helper.m_177284_("pressed on her ward she did not answer (move " + moveId + ")");
                    }
                }
                case 2 -> {
                    // Wait for the ward to rise again, pressing lightly
                    // after a pause.
                    if (boss.ward.up() && tick[0] - mark[0] > 100) {
                        // The ward counts only if it is up more than 100 ticks after the answer.
                        // The phase then changes without striking on that tick.
                        phase[0] = 3;
                        mark[0] = tick[0];
                        return;
                    }
                    // Light presses come only when she is idle in FIGHT, at least ten ticks apart,
                    // and only after 170 ticks since the answer. The whole wait is capped at 1200
                    // ticks.
                    if (!boss.runner().running() && st == AbstractGodBoss.State.FIGHT
                            && tick[0] - lastHit[0] >= 10 && tick[0] - mark[0] > 170) {
                        charge[0] = 0.3F;
                        StrikeWeight.swingStarted(a, boss);
                        boss.m_6469_(level.m_269111_().m_269075_(a), 6.0F);
                        lastHit[0] = tick[0];
                    }
                    if (tick[0] - mark[0] > 1200) {
                        end.run();
                        helper.m_177284_("the ward did not come up a second time");
                    }
                }
                case 3 -> {
                    // Three heavy critical blows on the ward, from both
                    // pilgrims: her posture must break.
                    int t = tick[0] - mark[0];
                    // Blows land at t 1, 3 and 12, from a, b and a in turn. Each is 12 at full
                    // charge and marked critical through swingCrit before the damage.
                    if (t == 1 || t == 3 || t == 12) {
                        ServerPlayer who = t == 3 ? b : a;
                        charge[0] = 1.0F;
                        StrikeWeight.swingStarted(who, boss);
                        StrikeWeight.swingCrit(who, boss, true);
                        boss.m_6469_(level.m_269111_().m_269075_(who), 12.0F);
                    }
                    // The stagger may come after any of the three blows. The ward must be down by
                    // then, and 30 ticks without a stagger is a failure.
                    if (st == AbstractGodBoss.State.STAGGER) {
                        log.append(" | posture broken by the heavy blow at tick ").append(t);
                        if (boss.ward.up()) {
                            end.run();
                            helper.m_177284_("her posture broke but the ward still stands");
                            return;
                        }
                        phase[0] = 4;
                        mark[0] = tick[0];
                    } else if (t > 30) {
                        end.run();
                        helper.m_177284_("three heavy blows on the ward did not break her posture (poise "
                                + boss.getPoiseFraction() + ", move " + moveId + ")");
                    }
                }
                // Phase 4 passes as soon as she is back in FIGHT playing a move whose id starts
                // with "reassert". Otherwise it fails after 200 ticks.
                default -> {
                    int t = tick[0] - mark[0];
                    if (st == AbstractGodBoss.State.FIGHT && moveId.startsWith("reassert")) {
                        log.append(" | on her knees ").append(t).append(" ticks, then Reassertion");
                        Ralverix.LOGGER.info("[gametest] regent ward:{}", log);
                        end.run();
                        helper.m_177412_();
                    } else if (t > 200) {
                        end.run();
                        helper.m_177284_("after the posture break there was no Reassertion (state "
                                + st + ", move " + moveId + ")");
                    }
                }
            }
        });
    }

    // ── The shroud turns light blows aside ──────────────────────────────

    /**
     * In her second form the shroud stands at its tuned value, and light
     * blows, critical blows and drawn arrows each take their own share of
     * her health and of the shroud. Torn down, she falls to her first form
     * and a blow of 10 while she kneels takes 15.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_shroud", m_177042_ = 600)
    public static void theStormshroudTurnsLightBlowsAside(GameTestHelper helper) {
        // Slot 5. Everything here is timed by fixed tick numbers, inside a 600-tick limit.
        RaikoEntity boss = regent(helper, 5);
        ServerLevel level = (ServerLevel) boss.m_9236_();
        float[] charge = { 1.0F };
        ServerPlayer p = standIn(level, "gf-tearer", false, null, charge);
        p.m_20331_(true);
        int[] tick = { 0 };
        // before[0] holds the divided health and before[1] the shroud, both read on the tick of
        // each blow. After the kneeling blow before[0] is set to -1, which keeps that step from
        // running twice.
        float[] before = new float[2];
        StringBuilder log = new StringBuilder();
        Runnable end = () -> {
            p.m_146870_(); release(boss, 5);
            if (!boss.m_213877_()) boss.m_146870_();
        };
        helper.m_177423_(() -> {
            if (p.m_213877_()) return;
            tick[0]++;
            // Both values are read at the start of each call, so the readings on tick 21 already
            // include the blow struck on tick 20.
            float hp = boss.m_21223_() / boss.healthScale();
            float shroud = boss.cycle.shield();
            switch (tick[0]) {
                // The shroud's maximum must be within 0.5 of the tuned shroud value right after
                // debugForm(2).
                case 10 -> {
                    boss.beginFight(1);
                    put(p, ahead(boss, 2.0));
                    boss.debugForm(2);
                    if (!boss.cycle.shieldUp()
                            || Math.abs(boss.cycle.shieldMax() - RaikoTuning.now().shroud) > 0.5F) {
                        end.run();
                        helper.m_177284_("in her second form the shroud should stand at "
                                + RaikoTuning.now().shroud + ", it is " + boss.cycle.shield());
                    }
                }
                case 20 -> {
                    before[0] = hp;
                    before[1] = shroud;
                    // A light blow of 10.
                    charge[0] = 0.3F;
                    StrikeWeight.swingStarted(p, boss);
                    boss.m_6469_(level.m_269111_().m_269075_(p), 10.0F);
                }
                case 21 -> {
                    float dh = before[0] - hp;
                    float dsh = before[1] - shroud;
                    log.append(" light 10 -> health ").append(dh).append(", shroud ").append(dsh);
                    // A light blow of 10 must take a fifth as health (2) and a quarter as shroud
                    // (2.5), each within 0.2.
                    if (Math.abs(dh - 2.0F) > 0.2F || Math.abs(dsh - 2.5F) > 0.2F) {
                        end.run();
                        helper.m_177284_("a light blow of 10 should take 2 health and 2.5 shroud, took "
                                + dh + " and " + dsh);
                    }
                }
                case 40 -> {
                    before[0] = hp;
                    before[1] = shroud;
                    // A critical blow of 12.
                    charge[0] = 1.0F;
                    StrikeWeight.swingStarted(p, boss);
                    StrikeWeight.swingCrit(p, boss, true);
                    boss.m_6469_(level.m_269111_().m_269075_(p), 12.0F);
                }
                case 41 -> {
                    float dh = before[0] - hp;
                    float dsh = before[1] - shroud;
                    log.append(" | critical 12 -> health ").append(dh).append(", shroud ").append(dsh);
                    // A critical blow of 12 must again take a fifth as health (2.4), but twice its
                    // size as shroud (24), within 0.5.
                    if (Math.abs(dh - 2.4F) > 0.2F || Math.abs(dsh - 24.0F) > 0.5F) {
                        end.run();
                        helper.m_177284_("a critical blow of 12 should take 2.4 health and 24 shroud, took "
                                + dh + " and " + dsh);
                    }
                }
                case 60 -> {
                    before[1] = shroud;
                    // A fully drawn arrow of 9.
                    Arrow arrow = new Arrow(level, p);
                    // The arrow gets m_36762_(true) and is used, with p as owner, to build the
                    // source passed to m_6469_.
                    arrow.m_36762_(true);
                    boss.m_6469_(level.m_269111_().m_269418_(arrow, p), 9.0F);
                }
                case 61 -> {
                    float dsh = before[1] - shroud;
                    log.append(" | drawn arrow 9 -> shroud ").append(dsh);
                    // The arrow must take one and a half times its 9 from the shroud, 13.5 within
                    // 0.5. Her health is not compared for this blow.
                    if (Math.abs(dsh - 13.5F) > 0.5F) {
                        end.run();
                        helper.m_177284_("a fully drawn arrow of 9 should take 13.5 shroud, took " + dsh);
                    }
                }
                case 80 -> {
                    // Tearing the shroud sends her into transition.
                    boss.debugTearShroud();
                    // The state is read straight after debugTearShroud, so TRANSITION must be set
                    // within that call.
                    if (boss.getState() != AbstractGodBoss.State.TRANSITION) {
                        end.run();
                        helper.m_177284_("torn, she is " + boss.getState());
                    }
                }
                default -> {
                    // Both later checks need tick 80 passed, STAGGER, and before[0] not yet set to
                    // -1. The first-form check therefore runs on the same tick as the blow.
                    if (tick[0] > 80 && boss.getState() == AbstractGodBoss.State.STAGGER && before[0] >= 0) {
                        // Fallen, she must be in her first form with no
                        // Unrest.
                        if (boss.secondForm() || boss.cycle.meter.value() > 0.01F) {
                            end.run();
                            helper.m_177284_("after the fall she should be in her first form with no Unrest");
                            return;
                        }
                    }
                    if (tick[0] > 80 && boss.getState() == AbstractGodBoss.State.STAGGER && before[0] >= 0) {
                        // A full blow of 10 while she kneels must take 15.
                        float h0 = boss.m_21223_() / boss.healthScale();
                        // A full blow of 10 on the fallen regent must take one and a half times
                        // its size, 15 within 0.3, measured right after the call.
                        charge[0] = 1.0F;
                        StrikeWeight.swingStarted(p, boss);
                        boss.m_6469_(level.m_269111_().m_269075_(p), 10.0F);
                        float lost = h0 - boss.m_21223_() / boss.healthScale();
                        log.append(" | torn and kneeling 10 -> ").append(lost);
                        before[0] = -1;
                        if (Math.abs(lost - 15.0F) > 0.3F) {
                            end.run();
                            helper.m_177284_("a blow of 10 on the fallen regent should take 15, took " + lost);
                            return;
                        }
                        Ralverix.LOGGER.info("[gametest] stormshroud:{}", log);
                        end.run();
                        helper.m_177412_();
                    } else if (tick[0] > 300) {
                        end.run();
                        helper.m_177284_("she never knelt after the fall (state " + boss.getState() + ")");
                    }
                }
            }
        });
    }

    // ── The Verdict spares only the Refuge ──────────────────────────────

    /**
     * Three rounds of the Verdict. Lethal: the pilgrim in the Refuge is
     * untouched, the one outside dies despite netherite, Resistance IV and
     * absorption, and a totem of undying saves the third. With
     * verdictLethal off, the pilgrim outside is left at half a heart. On
     * HARD with verdictLethal on, only the unprotected pilgrim farthest
     * from the Refuge is struck.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_verdict", m_177042_ = 3600)
    public static void theVerdictSparesOnlyTheRefuge(GameTestHelper helper) {
        RaikoEntity boss = regent(helper, 6);
        ServerLevel level = (ServerLevel) boss.m_9236_();
        ServerPlayer inside = standIn(level, "gf-sheltered", false, null, null);
        ServerPlayer outside = standIn(level, "gf-unsheltered", false, null, null);
        ServerPlayer totem = standIn(level, "gf-totem", false, null, null);
        ServerPlayer[] all = { inside, outside, totem };
        // The config is changed during the test and put back at the end.
        boolean lethalBefore = GFConfig.COMMON.verdictLethal.get();
        // Both config values are read before anything changes. Rounds 0 and 1 run on LEGENDARY and
        // round 2 switches to HARD.
        GFConfig.Preset presetBefore = GFConfig.preset();
        GFConfig.COMMON.preset.set(GFConfig.Preset.LEGENDARY);
        int[] tick = { 0 };
        int[] round = { 0 };
        // charged is set once the lantern has been forced in the current round. arm clears it for
        // the next round.
        boolean[] charged = { false };
        StringBuilder log = new StringBuilder();
        // Put the config back and remove the pilgrims, dropped items and the
        // regent.
        Runnable end = () -> {
            // end puts the config back first, then discards the pilgrims and any item entity
            // within 24 of her block.
            GFConfig.COMMON.verdictLethal.set(lethalBefore);
            GFConfig.COMMON.preset.set(presetBefore);
            for (ServerPlayer p : all) p.m_146870_();
            for (net.minecraft.world.entity.item.ItemEntity item : level.m_45976_(
                    net.minecraft.world.entity.item.ItemEntity.class,
                    new net.minecraft.world.phys.AABB(boss.m_20183_()).m_82400_(24.0)))
                item.m_146870_();
            release(boss, 6);
            if (!boss.m_213877_()) boss.m_146870_();
        };
        // arm rebuilds every pilgrim's health, effects, armour and position at the start of each
        // round, relative to where she stands then.
        Runnable arm = () -> {
            Vec3 c = boss.m_20182_();
            for (ServerPlayer p : all) {
                // Each pilgrim's value is set to 20 and its effects cleared before the new ones
                // are added.
                p.m_21153_(20.0F);
                p.m_21219_(); // clear earlier effects
            }
            // Everyone wears netherite and gets Resistance IV and
            // absorption.
            for (ServerPlayer p : all) {
                p.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
                p.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
                p.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
                p.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
                // The first effect uses amplifier 3 and the second amplifier 4, each lasting 2000
                // ticks, which is longer than a round.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 2000, 3));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2000, 4));
                // m_7911_(20) gives each pilgrim 20 in the pool the checks later read through
                // m_6103_.
                p.m_7911_(20.0F);
            }
            // The sheltered pilgrim stands at (+2, +1), about 2.24 blocks out. The one outside is
            // at 12, and the totem bearer at (-12, +3), the square root of 153, about 12.37.
            put(inside, new Vec3(c.f_82479_ + 2.0, c.f_82480_, c.f_82481_ + 1.0));
            put(outside, new Vec3(c.f_82479_ + 12.0, c.f_82480_, c.f_82481_));
            // The totem bearer stands about 12.4 blocks out, a little
            // farther than the pilgrim outside.
            put(totem, new Vec3(c.f_82479_ - 12.0, c.f_82480_, c.f_82481_ + 3.0));
            // The totem goes in the off hand. In rounds 1 and 2 it is cleared again right after
            // arm.
            totem.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42747_));
            charged[0] = false;
        };
        helper.m_177423_(() -> {
            if (inside.m_213877_()) return;
            tick[0]++;
            if (tick[0] < 10) return;
            // beginFight gets 3 here, unlike the 1 in the boss-only tests, and the second form is
            // forced before the Verdict is started.
            if (tick[0] == 10) {
                boss.beginFight(3);
                boss.debugForm(2);
                arm.run();
                boss.forceTarget(inside);
                if (!boss.forceMove("verdict")) {
                    end.run();
                    helper.m_177284_("could not start the Verdict");
                }
                return;
            }
            ChargeOrbEntity lantern = boss.lantern();
            // On the first tick the lantern exists while the Verdict is active, it is filled once.
            // The Refuge must be open straight after that call.
            if (lantern != null && !charged[0] && boss.verdictActive()) {
                charged[0] = true;
                // Fill the lantern at once; the Refuge must open with it.
                lantern.forceCharge();
                if (!boss.refugeOpen()) {
                    end.run();
                    helper.m_177284_("the lantern is full but the Refuge is not open");
                    return;
                }
            }
            // A round ends only when the lantern has been charged in it and verdictActive() has
            // turned false.
            boolean over = charged[0] && !boss.verdictActive();
            if (!over) {
                // The deadlines are total tick counts: round 0 must end by tick 1000, round 1 by
                // 2000 and round 2 by 3000, all inside the 3600-tick limit.
                if (tick[0] > 1000 * (round[0] + 1)) {
                    end.run();
                    helper.m_177284_("the Verdict did not fall (state " + boss.getState()
                            + ", move " + (boss.runner().move() == null ? "-" : boss.runner().move().id) + ")");
                }
                return;
            }
            if (round[0] == 0) {
                // Lethal round: the sheltered pilgrim keeps full health and
                // absorption, the one outside dies, and the totem bearer
                // lives on at one health with the totem used up.
                log.append(" lethal: sheltered ").append(inside.m_21223_())
                        .append(" (+").append(inside.m_6103_()).append("), unsheltered ")
                        .append(outside.m_21223_()).append(", with a totem ")
                        .append(totem.m_21223_()).append(" holding ")
                        .append(totem.m_21206_().m_41619_() ? "nothing" : "the totem");
                // The checks run in order and the first failure ends the test. The sheltered
                // pilgrim needs 20 in both pools, the one outside must be dead, and the totem
                // bearer must be alive at 1.01 or less with the off hand empty.
                if (inside.m_21223_() < 20.0F || inside.m_6103_() < 20.0F) {
                    end.run();
                    helper.m_177284_("the pilgrim in the Refuge was hurt: " + inside.m_21223_()
                            + " +" + inside.m_6103_());
                } else if (outside.m_21223_() > 0.0F || outside.m_6084_()) {
                    end.run();
                    helper.m_177284_("the pilgrim outside the Refuge survived the Verdict with "
                            + outside.m_21223_() + " health behind netherite, Resistance IV "
                            + "and absorption");
                } else if (!totem.m_6084_() || !totem.m_21206_().m_41619_()
                        || totem.m_21223_() > 1.01F) {
                    end.run();
                    helper.m_177284_("a totem of undying should answer the Verdict: health "
                            + totem.m_21223_() + ", alive " + totem.m_6084_());
                } else {
                    // Second round, with verdictLethal off.
                    round[0] = 1;
                    // The dead pilgrim has its value set back to 20 and f_20919_ zeroed before
                    // arming. arm gives out a new totem, so the off hand is emptied right after
                    // it.
                    GFConfig.COMMON.verdictLethal.set(false);
                    outside.m_21153_(20.0F);
                    outside.f_20919_ = 0;
                    arm.run();
                    totem.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                    boss.debugForm(2);
                    boss.forceTarget(inside);
                    if (!boss.forceMove("verdict")) {
                        end.run();
                        helper.m_177284_("could not start the second Verdict (state " + boss.getState() + ")");
                    }
                }
            } else if (round[0] == 1) {
                // Gentle round: the pilgrim outside is left at half a heart
                // with no absorption, the sheltered one keeps full health.
                log.append(" | gentle: unsheltered ").append(outside.m_21223_())
                        .append(" (+").append(outside.m_6103_())
                        .append("), sheltered ").append(inside.m_21223_());
                // The pilgrim outside must be alive at 1.01 or less with nothing in m_6103_, and
                // the sheltered one must still have 20.
                if (!outside.m_6084_() || outside.m_21223_() > 1.01F
                        || outside.m_6103_() > 0.0F || inside.m_21223_() < 20.0F) {
                    end.run();
                    helper.m_177284_("with verdictLethal off an unprotected pilgrim should be "
                            + "left at half a heart: " + outside.m_21223_() + " +" + outside.m_6103_());
                    return;
                }
                // Third round: lethal again, on HARD, with no totem.
                round[0] = 2;
                // With the totem gone, the bearer is now a second unprotected pilgrim, about 12.37
                // blocks away against the other's 12.
                GFConfig.COMMON.verdictLethal.set(true);
                GFConfig.COMMON.preset.set(GFConfig.Preset.HARD);
                arm.run();
                totem.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                boss.debugForm(2);
                boss.forceTarget(inside);
                if (!boss.forceMove("verdict")) {
                    end.run();
                    helper.m_177284_("could not start the third Verdict (state " + boss.getState() + ")");
                }
                return;
            } else {
                // On HARD only the farther of the two unprotected pilgrims
                // is struck; the nearer keeps full health.
                log.append(" | group on HARD: at 12 blocks ").append(outside.m_21223_())
                        .append(", at 12.4 blocks ").append(totem.m_21223_());
                // The nearer pilgrim must be alive with at least 20, and the bearer, a little
                // farther out, must be dead.
                if (!outside.m_6084_() || outside.m_21223_() < 20.0F || totem.m_6084_()) {
                    end.run();
                    helper.m_177284_("on HARD only the unprotected pilgrim farthest from the Refuge should be struck: nearer " + outside.m_21223_() + ", farther " + totem.m_21223_());
                    return;
                }
                Ralverix.LOGGER.info("[gametest] verdict:{}", log);
                end.run();
                helper.m_177412_();
            }
        });
    }

    // ── She duels alone without getting stuck ───────────────────────────

    /**
     * 4000 ticks against a patient pilgrim. She must never hang out of
     * the fight, stand idle too long, use one move three times in a row
     * or leave the Dial; her form cycle must turn at least twice with a
     * fall, and the glaive, the regents, the still hour and the Verdict
     * must all come.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_soak", m_177042_ = 4600)
    public static void theRegentDuelsAloneWithoutGettingStuck(GameTestHelper helper) {
        // Slot 7. The sturdy pilgrim is healed after every blow, so 4000 ticks of fighting cannot
        // kill it.
        RaikoEntity boss = regent(helper, 7);
        ServerLevel level = (ServerLevel) boss.m_9236_();
        ServerPlayer mock = standIn(level, "gf-patient", true, null, null);

        int[] tick = { 0 };
        int[] idle = { 0 };
        int[] longestIdle = { 0 };
        int[] moves = { 0 };
        // same counts consecutive uses of one move, leaving out moves with flag 2048.
        int[] same = { 0 };
        // The longest run of one move in a row over the whole duel.
        int[] worstSame = { 0 };
        // stuck counts consecutive ticks out of FIGHT, and any FIGHT tick sets it back to 0.
        int[] stuck = { 0 };
        int[] changes = { 0 };
        int[] falls = { 0 };
        // secondTicks counts FIGHT ticks since the latest change into the second form.
        int[] secondTicks = { 0 };
        String[] last = { "" };
        String[] worstMove = { "" };
        // glaive, regents, still_hour, thunderheads, verdict, ward
        boolean[] seen = new boolean[6];
        // The TreeMap keeps move counts sorted by id for the final log line.
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        Vec3[] home = { null };
        boolean[] wasSecond = { false };
        // lastFamily is static; clear what an earlier run left in it.
        lastFamily[0] = "";
        Runnable end = () -> {
            mock.m_146870_();
            release(boss, 7);
            if (!boss.m_213877_()) boss.m_146870_();
        };
        helper.m_177423_(() -> {
            if (mock.m_213877_()) return;
            tick[0]++;
            if (tick[0] < 10) return;
            // On tick 10 home is recorded, the pilgrim is set 6 blocks ahead and the fight begins.
            if (tick[0] == 10) {
                home[0] = boss.m_20182_();
                put(mock, ahead(boss, 6.0));
                boss.beginFight(1);
                return;
            }
            if (boss.m_213877_()) {
                end.run();
                helper.m_177284_("she vanished at tick " + tick[0]);
                return;
            }
            AbstractGodBoss.State st = boss.getState();
            Vec3 p = boss.m_20182_();
            // The Dial limit is 27.5 blocks from home in three dimensions and 6 blocks up or down.
            if (p.m_82554_(home[0]) > 27.5 || Math.abs(p.f_82480_ - home[0].f_82480_) > 6.0) {
                end.run();
                helper.m_177284_("she left the Dial: " + p + " during " + last[0]);
                return;
            }

            // Lower her health at set ticks so the duel reaches her later
            // stages.
            if (tick[0] == 650) boss.debugSetHealthFraction(0.68F);
            // Neither of these health steps goes below the quarter that the move run uses for the
            // last stand.
            if (tick[0] == 1900) boss.debugSetHealthFraction(0.43F);
            // Every 40 ticks, strike down one of her decoys.
            if (boss.regentsActive() && tick[0] % 40 == 0) {
                // The break stops after the first decoy found in a box grown by 48, so at most one
                // decoy is struck every 40 ticks.
                for (DecoyEntity d : level.m_45976_(DecoyEntity.class,
                        new net.minecraft.world.phys.AABB(boss.m_20183_()).m_82400_(48.0))) {
                    d.m_6469_(level.m_269111_().m_269075_(mock), 1000.0F);
                    break;
                }
            }

            // Count changes into the second form and falls back out of it.
            if (boss.secondForm() != wasSecond[0]) {
                // Changes are counted on each turn into the second form and falls on each turn out
                // of it. secondTicks restarts at every change.
                wasSecond[0] = boss.secondForm();
                if (wasSecond[0]) { changes[0]++; secondTicks[0] = 0; } else falls[0]++;
            }
            // After 700 fighting ticks in her second form, tear her shroud
            // so she falls again.
            if (boss.secondForm() && st == AbstractGodBoss.State.FIGHT && ++secondTicks[0] == 700)
                boss.debugTearShroud();

            // Both flags are sticky: once the glaive stance or the raised ward has been seen, the
            // flag stays true.
            seen[0] |= boss.stance() == 1;
            seen[5] |= boss.ward.up();
            Move m = boss.runner().move();
            String id = m == null ? "" : m.id;
            // A move counts as new only when its id differs from the last non-empty id. The same
            // move again after an idle spell is therefore not counted a second time.
            if (!id.isEmpty() && !id.equals(last[0])) {
                moves[0]++;
                counts.merge(id, 1, Integer::sum);
                seen[1] |= id.equals("four_regents");
                seen[2] |= id.equals("still_hour");
                seen[3] |= id.equals("thunderheads");
                seen[4] |= id.equals("verdict");
            }
            // Count repeats of the same move; moves with flag 2048 are left
            // out.
            if (!id.isEmpty() && !id.equals(last[0]) && !m.is(2048)) {
                // lastFamily follows only unflagged moves, while last follows every move. So A,
                // then a flagged move B, then A again gives same 2, and the soak fails once it
                // reaches 3.
                same[0] = (id.equals(lastFamily[0])) ? same[0] + 1 : 1;
                lastFamily[0] = id;
                if (same[0] > worstSame[0]) { worstSame[0] = same[0]; worstMove[0] = id; }
            }
            // last keeps the previous id through idle ticks, because an empty id does not replace
            // it.
            last[0] = id.isEmpty() ? last[0] : id;
            // Idle time: in the fight with no move running.
            if (st == AbstractGodBoss.State.FIGHT && id.isEmpty()) {
                // Idle is counted only in FIGHT with no move, so staggers and transitions do not
                // add to it.
                idle[0]++;
                longestIdle[0] = Math.max(longestIdle[0], idle[0]);
            } else {
                idle[0] = 0;
            }
            // More than 340 ticks out of the fight state counts as stuck.
            stuck[0] = (st == AbstractGodBoss.State.FIGHT) ? 0 : stuck[0] + 1;
            // More than 340 consecutive ticks out of FIGHT fails at once, rather than waiting for
            // the verdict at tick 4000.
            if (stuck[0] > 340) {
                end.run();
                helper.m_177284_("she hangs in " + st + " (move " + id + ") at tick " + tick[0]);
                return;
            }
            // The verdict is reached at tick 4000, leaving 600 ticks before the 4600-tick limit.
            if (tick[0] < 4000) return;

            Ralverix.LOGGER.info("[gametest] regent soak: {} moves in 4000 ticks, "
                            + "longest idle {} ticks, most repeats {} ({}), changes {}, "
                            + "falls {}, glaive {}, regents {}, still hour {}, thunderheads {}, verdict {}, ward {} | {}",
                    moves[0], longestIdle[0], worstSame[0], worstMove[0], changes[0], falls[0], seen[0], seen[1],
                    seen[2], seen[3], seen[4], seen[5], counts);
            end.run();
            // The criteria are checked in order and only the first failing one is reported.
            if (longestIdle[0] > 70) {
                helper.m_177284_("she stood idle for " + longestIdle[0] + " ticks");
            } else if (worstSame[0] >= 3) {
                helper.m_177284_("she used " + worstMove[0] + " " + worstSame[0] + " times in a row");
            } else if (changes[0] < 2 || falls[0] < 1) {
                helper.m_177284_("the form cycle did not go round: " + changes[0]
                        + " changes, " + falls[0] + " falls");
            } else if (!seen[0] || !seen[1] || !seen[2] || !seen[4]) {
                helper.m_177284_("a part of the fight never came: glaive " + seen[0]
                        + ", regents " + seen[1] + ", still hour " + seen[2]
                        + ", thunderheads " + seen[3] + ", verdict " + seen[4]);
            } else {
                helper.m_177412_();
            }
        });
    }
    /**
     * This array is static, so it outlives a single duel. The soak clears it at its start.
     */
    private static final String[] lastFamily = { "" };

    // ── The Citadel holds her fight ─────────────────────────────────────

    /**
     * Two pilgrims begin the fight: her health and shroud grow for the
     * second one, and half Unrest lights the inner ring of the Dial. When
     * both fall the arena resets. A second encounter ends with her struck
     * down, the reward stage, and the arena at rest again.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_citadel", m_177042_ = 3000)
    public static void theCitadelHoldsHerFight(GameTestHelper helper) {
        // Without an End level the test fails with a message rather than throwing.
        ServerLevel end = helper.m_177100_().m_7654_().m_129880_(Level.f_46430_);
        if (end == null) {
            helper.m_177284_("no End level on the test server");
            return;
        }
        // Well clear of the per-slot floors the boss-only tests build.
        CitadelLayout.Frame frame = CitadelLayout.frameAround(
                new BlockPos(60000, 76, 60000), Rotation.CLOCKWISE_90);
        // The whole Citadel is stamped at 60000, 76, 60000, rotated a quarter turn, away from the
        // slot floors near x 40000.
        CitadelStamper.stampAll(end, frame);
        BlockPos heartPos = frame.toWorld(CitadelLayout.HEART);

        // Force-load the chunks around the Heart.
        int hx = heartPos.m_123341_() >> 4;
        int hz = heartPos.m_123343_() >> 4;
        // A 9 by 9 set of chunks around the Heart is forced. They are not requested here, and done
        // unforces the same set.
        for (int x = hx - 4; x <= hx + 4; x++)
            for (int z = hz - 4; z <= hz + 4; z++) end.m_8602_(x, z, true);

        // Two plain pilgrims, so the arena sees two players on the Dial.
        ServerPlayer a = standIn(end, "gf-first", false, null, null);
        ServerPlayer b = standIn(end, "gf-other", false, null, null);

        int[] tick = { 0 };
        int[] phase = { 0 };
        int[] mark = { 0 };
        StringBuilder log = new StringBuilder();
        // done resets the fight through the Heart if it is still there, then unforces the chunks.
        Runnable done = () -> {
            a.m_146870_(); b.m_146870_();
            BlockEntity blockEntity = end.m_7702_(heartPos);
            if (blockEntity instanceof CitadelHeartBlockEntity heart) heart.resetFight(end);
            for (int x = hx - 4; x <= hx + 4; x++)
                for (int z = hz - 4; z <= hz + 4; z++) end.m_8602_(x, z, false);
        };

        // The mode of a Dial tile, or -1 if the block is not one.
        BlockPos ring0 = frame.toWorld(6, -1, 176);
        // Both tiles lie one block below floor level in frame coordinates, 176 deep, at 6 and at
        // 24 across: a tile of the inner ring and one of the fourth.
        BlockPos ring3 = frame.toWorld(24, -1, 176);
        // The function returns the tile's MODE value, or -1 when the block is not a Dial tile, so
        // a missing tile fails the ring check.
        java.util.function.ToIntFunction<BlockPos> mode = pos -> {
            BlockState st = end.m_8055_(pos);
            return st.m_60713_(ModBlocks.DIAL_TILE.get()) ? st.m_61143_(CitadelBlocks.DialTile.MODE) : -1;
        };

        helper.m_177423_(() -> {
            // phase is set to -1 on every result, so later calls do nothing.
            if (phase[0] < 0) return;
            tick[0]++;
            // Twenty-five ticks of warm-up give the stamped Citadel and its Heart time to appear
            // before the first check.
            if (tick[0] < 25) return;
            // The Heart is looked up again every tick. If its block entity is not a
            // CitadelHeartBlockEntity, the test fails at once.
            BlockEntity blockEntity = end.m_7702_(heartPos);
            if (!(blockEntity instanceof CitadelHeartBlockEntity heart)) {
                phase[0] = -1;
                done.run();
                helper.m_177284_("no Citadel Heart under the Dial at " + heartPos);
                return;
            }
            // Each case reports a failure by setting problem and leaving the switch with break.
            // The shared block after the switch cleans up and fails.
            String problem = null;
            // This snapshot is taken before the switch, so in case 4 it shows whether she was
            // still bound to the Heart at the start of this tick.
            AbstractGodBoss boss = heart.boss();
            switch (phase[0]) {
                case 0 -> {
                    put(a, frame.toWorld(0.5, 0, 162));
                    put(b, frame.toWorld(3.5, 0, 164));
                    a.m_21153_(20.0F);
                    b.m_21153_(20.0F);
                    // beginFight is called with a as the starting player and true as its last
                    // argument. false fails at once.
                    if (!heart.beginFight(end, a, true)) {
                        problem = "the encounter did not begin";
                        break;
                    }
                    AbstractGodBoss bossNow = heart.boss();
                    if (!(bossNow instanceof RaikoEntity r)) {
                        problem = "the arena did not create the regent";
                        break;
                    }
                    Vec3 at = heart.bossStart();
                    // With two pilgrims the expected health is base times (1 +
                    // healthPerExtraPlayer). For example, base 600 with a share of 0.5 expects
                    // 900, within 1.
                    float health = RaikoTuning.now().base.health
                            * (float) (1 + GFConfig.COMMON.healthPerExtraPlayer.get());
                    // She must stand within 1.5 blocks of bossStart, be bound and already be in
                    // FIGHT.
                    if (r.m_20182_().m_82554_(at) > 1.5 || !r.isBound()
                            || r.getState() != AbstractGodBoss.State.FIGHT) {
                        problem = "she stands at " + r.m_20182_() + " (expected " + at
                                + "), bound " + r.isBound() + ", state " + r.getState();
                        break;
                    }
                    // Both pilgrims are drawn in; her health grows by the
                    // per-player share and her shroud by half.
                    if (heart.participants().size() != 2
                            || Math.abs(r.effectiveMaxHealth() - health) > 1.0
                            || Math.abs(r.cycle.shieldMax() - RaikoTuning.now().shroud * 1.5F) > 0.5F) {
                        problem = "two pilgrims on the Dial: " + heart.participants().size()
                                + " drawn in, health " + r.effectiveMaxHealth() + " (expected " + health
                                + "), shroud " + r.cycle.shieldMax();
                        break;
                    }
                    log.append(" begun for two: health ").append(r.effectiveMaxHealth())
                            .append(", shroud ").append(r.cycle.shieldMax());
                    // Keep her passive and set half Unrest for the Dial to
                    // show.
                    r.debugPassive = true;
                    // With debugPassive on she does not fight back, and half Unrest is set so only
                    // the Dial's display is under test.
                    r.debugUnrest(0.5F);
                    phase[0] = 1;
                    mark[0] = tick[0];
                }
                case 1 -> {
                    // The ring check runs only on the tick exactly 24 ticks after phase 1 began.
                    if (tick[0] - mark[0] != 24) break;
                    // At half Unrest the inner ring is lit and the fourth
                    // is not.
                    int in = mode.applyAsInt(ring0);
                    int out = mode.applyAsInt(ring3);
                    // At half Unrest the inner ring must show mode 1 and the fourth ring mode 0.
                    if (in != 1 || out != 0) {
                        problem = "at half Unrest the inner ring shows mode " + in + " and the fourth " + out;
                        break;
                    }
                    log.append(" | Dial lit by Unrest");
                    // Both pilgrims fall.
                    a.m_21153_(0.0F);
                    // Both pilgrims are set to 0 together, and phase 2 waits up to 200 ticks for
                    // the arena to reset.
                    b.m_21153_(0.0F);
                    phase[0] = 2;
                    mark[0] = tick[0];
                }
                case 2 -> {
                    // After the reset, no regent may remain within 64 blocks of the Heart and the
                    // inner ring must be back at mode 0.
                    if (heart.stage() == ArenaHeart.Stage.IDLE) {
                        boolean left = !end.m_45976_(RaikoEntity.class,
                                new net.minecraft.world.phys.AABB(heartPos).m_82400_(64.0)).isEmpty();
                        if (left || mode.applyAsInt(ring0) != 0) {
                            problem = "after the reset: regent still there " + left
                                    + ", inner ring mode " + mode.applyAsInt(ring0);
                            break;
                        }
                        log.append(" | reset ").append(tick[0] - mark[0]).append(" ticks after they fell");
                        phase[0] = 3;
                        break;
                    }
                    if (tick[0] - mark[0] > 200) {
                        problem = "the arena did not reset after both pilgrims fell (stage "
                                + heart.stage() + ")";
                    }
                }
                case 3 -> {
                    // A second encounter with the other pilgrim far away;
                    // she is struck down at once.
                    a.m_21153_(20.0F);
                    // Pilgrim a has its value set back to 20 and f_20919_ zeroed before the second
                    // encounter.
                    a.f_20919_ = 0;
                    put(a, frame.toWorld(0.5, 0, 162));
                    // Pilgrim b stands 60.5 across, far from the start spot, so the second
                    // encounter starts with only a nearby.
                    put(b, frame.toWorld(60.5, 0, 176));
                    if (!heart.beginFight(end, a, true)) {
                        problem = "the second encounter did not begin";
                        break;
                    }
                    AbstractGodBoss bossNow = heart.boss();
                    if (!(bossNow instanceof RaikoEntity r)) {
                        problem = "the second encounter did not begin";
                        break;
                    }
                    r.debugPassive = true;
                    // She is made passive and broken at once, so the death and reward stages
                    // follow without a fight.
                    r.debugBreak();
                    phase[0] = 4;
                    mark[0] = tick[0];
                }
                case 4 -> {
                    if (heart.stage() == ArenaHeart.Stage.REWARD) {
                        // In the reward stage the Heart must hold no boss and count exactly one
                        // win.
                        if (boss != null || heart.wins() != 1) {
                            problem = "in the reward stage: regent present " + (boss != null)
                                    + ", wins " + heart.wins();
                            break;
                        }
                        log.append(" | struck down, reward stage after ")
                                .append(tick[0] - mark[0]).append(" ticks");
                        phase[0] = 5;
                        mark[0] = tick[0];
                        break;
                    }
                    if (tick[0] - mark[0] > 400) {
                        problem = "her death did not bring the reward stage (stage "
                                + heart.stage() + ")";
                    }
                }
                default -> {
                    // The arena must come back to IDLE within 600 ticks of the reward stage, and
                    // that ends the test with a pass.
                    if (heart.stage() == ArenaHeart.Stage.IDLE) {
                        log.append(" | at rest ").append(tick[0] - mark[0]).append(" ticks later");
                        Ralverix.LOGGER.info("[gametest] regent in the citadel:{}", log);
                        phase[0] = -1;
                        done.run();
                        helper.m_177412_();
                        return;
                    }
                    if (tick[0] - mark[0] > 600) {
                        problem = "the arena did not come to rest after the reward stage (stage "
                                + heart.stage() + ")";
                    }
                }
            }
            if (problem != null) {
                Ralverix.LOGGER.info("[gametest] regent in the citadel:{}", log);
                phase[0] = -1;
                done.run();
                helper.m_177284_(problem);
            }
        });
    }

    // ── The Citadel plays her scenes ────────────────────────────────────

    /**
     * With cinematics on: her entrance through the door onto the Dial,
     * her first change as a scene, and her death leading to the reward
     * stage, each within its expected time. A second encounter then skips
     * the entrance and the change, and the fight must carry on as if they
     * had played out.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "raiko_scenes", m_177042_ = 3600)
    public static void theCitadelPlaysHerScenes(GameTestHelper helper) {
        ServerLevel end = helper.m_177100_().m_7654_().m_129880_(Level.f_46430_);
        if (end == null) {
            helper.m_177284_("no End level on the test server");
            return;
        }
        // A Citadel of its own, apart from the one of the other test.
        CitadelLayout.Frame frame = CitadelLayout.frameAround(
                new BlockPos(60000, 76, 62000), Rotation.NONE);
        // A second Citadel at z 62000 with no rotation, apart from the one in the other test.
        CitadelStamper.stampAll(end, frame);
        BlockPos heartPos = frame.toWorld(CitadelLayout.HEART);
        int hx = heartPos.m_123341_() >> 4;
        int hz = heartPos.m_123343_() >> 4;
        for (int x = hx - 4; x <= hx + 4; x++)
            for (int z = hz - 4; z <= hz + 4; z++) end.m_8602_(x, z, true);

        ServerPlayer a = standIn(end, "gf-watcher", false, null, null);
        // One pilgrim watches the scenes. It is passed to beginFight and to forceSkip.
        a.m_20331_(true);
        // cinematics is saved and forced on. done puts the saved value back before anything else.
        boolean cinematicsBefore = GFConfig.COMMON.cinematics.get();
        GFConfig.COMMON.cinematics.set(true);

        int[] tick = { 0 };
        int[] phase = { 0 };
        int[] mark = { 0 };
        StringBuilder log = new StringBuilder();
        // A block of the door she enters through.
        BlockPos door = frame.toWorld(0, 4, 214);
        Runnable done = () -> {
            GFConfig.COMMON.cinematics.set(cinematicsBefore);
            a.m_146870_();
            BlockEntity blockEntity = end.m_7702_(heartPos);
            if (blockEntity instanceof CitadelHeartBlockEntity heart) heart.resetFight(end);
            for (int x = hx - 4; x <= hx + 4; x++)
                for (int z = hz - 4; z <= hz + 4; z++)
                    end.m_8602_(x, z, false);
        };

        helper.m_177423_(() -> {
            if (phase[0] < 0) return;
            tick[0]++;
            if (tick[0] < 25) return;
            BlockEntity blockEntity = end.m_7702_(heartPos);
            if (!(blockEntity instanceof CitadelHeartBlockEntity heart)) {
                phase[0] = -1;
                done.run();
                helper.m_177284_("no Citadel Heart under the Dial at " + heartPos);
                return;
            }
            // Stage and boss are read once at the start of the call. r is null whenever the Heart
            // holds no RaikoEntity.
            ArenaHeart.Stage stage = heart.stage();
            AbstractGodBoss bossNow = heart.boss();
            RaikoEntity r = bossNow instanceof RaikoEntity b ? b : null;
            // t counts ticks since the current phase began, and every time window below is
            // measured in it.
            int t = tick[0] - mark[0];
            String problem = null;

            switch (phase[0]) {
                case 0 -> {
                    // The entrance begins with her at the closed door.
                    put(a, frame.toWorld(0.5, 0, 162));
                    // Here beginFight gets false as its last argument, while the other Citadel
                    // test passes true.
                    if (!heart.beginFight(end, a, false)) {
                        problem = "the encounter did not begin";
                        break;
                    }
                    r = (RaikoEntity) heart.boss();
                    // At the start she must be in CINEMATIC at the door spot, in the INTRO stage,
                    // with the door block not reporting m_60795_.
                    if (heart.stage() != ArenaHeart.Stage.INTRO || r == null
                            || r.getState() != AbstractGodBoss.State.CINEMATIC
                            || r.m_20182_().m_82554_(heart.doorSpot()) > 1.5
                            || end.m_8055_(door).m_60795_()) {
                        problem = "at the start of the entrance: stage " + heart.stage()
                                + ", she " + (r == null ? "missing" : r.getState() + " at " + r.m_20182_())
                                + ", door open " + end.m_8055_(door).m_60795_();
                        break;
                    }
                    phase[0] = 1;
                    mark[0] = tick[0];
                }
                // The entrance is checked at fixed points: at t 100 the door reports m_60795_ with
                // her still at it, and at t 175 she is within 2.5 of bossStart. The FIGHT stage
                // must come between t 300 and 330, with 420 as the outer limit.
                case 1 -> {
                    if (r == null) { problem = "she vanished during the entrance"; break; }
                    // Five seconds in, the door is open and she still stands
                    // behind it.
                    if (t == 100) {
                        if (!end.m_8055_(door).m_60795_()
                                || r.m_20182_().m_82554_(heart.doorSpot()) > 1.5) {
                            problem = "five seconds in, the door should stand open with her behind it (open "
                                    + end.m_8055_(door).m_60795_() + ", she at " + r.m_20182_() + ")";
                            break;
                        }
                    }
                    // By tick 175 she has stepped out onto the Dial.
                    if (t == 175) {
                        if (r.m_20182_().m_82554_(heart.bossStart()) > 2.5) {
                            problem = "after stepping out she should stand on the Dial, she is at "
                                    + r.m_20182_();
                            break;
                        }
                    }
                    if (stage == ArenaHeart.Stage.FIGHT) {
                        if (t < 300 || t > 330 || r.getState() != AbstractGodBoss.State.FIGHT) {
                            problem = "the entrance ended after " + t + " ticks with her "
                                    + r.getState();
                            break;
                        }
                        log.append(" entrance ").append(t);
                        // Keep her passive and fill Unrest so the change
                        // begins.
                        r.debugPassive = true;
                        // Filling Unrest while she is passive starts the first change, which phase
                        // 2 times.
                        r.debugUnrest(1);
                        phase[0] = 2;
                        mark[0] = tick[0];
                        break;
                    }
                    if (t > 420) problem = "the entrance did not end (stage " + stage + ")";
                }
                case 2 -> {
                    // The first change plays as a scene and ends in her
                    // second form.
                    if (r == null) { problem = "she vanished during the change"; break; }
                    // Six ticks into the change, the arena must be in SCENE with longChange() set
                    // and her in TRANSITION.
                    if (t == 6) {
                        if (stage != ArenaHeart.Stage.SCENE || !r.longChange()
                                || r.getState() != AbstractGodBoss.State.TRANSITION) {
                            problem = "the first change should be a scene: stage " + stage
                                    + ", long " + r.longChange() + ", she " + r.getState();
                            break;
                        }
                    } else if (t > 6 && stage == ArenaHeart.Stage.FIGHT) {
                        // The change must end, back in FIGHT and in her second form, between t 290
                        // and 330. She is then broken to start the death.
                        if (!r.secondForm() || r.getState() != AbstractGodBoss.State.FIGHT
                                || t < 290 || t > 330) {
                            problem = "the change ended after " + t + " ticks: second form "
                                    + r.secondForm() + ", she " + r.getState();
                            break;
                        }
                        log.append(" | change ").append(t);
                        r.debugBreak();
                        phase[0] = 3;
                        mark[0] = tick[0];
                        break;
                    } else if (t > 420) {
                        problem = "the change did not end (stage " + stage + ")";
                    }
                }
                case 3 -> {
                    // Struck down: the death stage, then the reward stage
                    // without her.
                    if (t == 4 && stage != ArenaHeart.Stage.DEATH) {
                        problem = "struck down, the arena is in stage " + stage;
                        break;
                    }
                    // Four ticks after the break the arena must be in DEATH. The REWARD stage must
                    // come between t 190 and 240 with no boss held.
                    if (stage == ArenaHeart.Stage.REWARD) {
                        if (t < 190 || t > 240 || heart.boss() != null) {
                            problem = "the end took " + t + " ticks, regent present "
                                    + (heart.boss() != null);
                            break;
                        }
                        log.append(" | end ").append(t);
                        phase[0] = 4;
                        mark[0] = tick[0];
                        break;
                    }
                    if (t > 320) problem = "her death did not bring the reward stage (stage " + stage + ")";
                }
                case 4 -> {
                    // Once the arena is at rest, begin a second encounter.
                    if (stage == ArenaHeart.Stage.IDLE) {
                        // The second encounter starts only once the arena is IDLE again, with the
                        // pilgrim back on the start spot.
                        put(a, frame.toWorld(0.5, 0, 162));
                        if (!heart.beginFight(end, a, false)) {
                            problem = "the second encounter did not begin";
                            break;
                        }
                        phase[0] = 5;
                        mark[0] = tick[0];
                        break;
                    }
                    if (t > 600) problem = "the arena did not come to rest (stage " + stage + ")";
                }
                case 5 -> {
                    // Skip the entrance: the fight must stand as if it had
                    // played out, with her on the Dial and the door open.
                    if (t == 60) {
                        // The entrance is skipped at t 60 and judged at t 64. By then she must be
                        // fighting within 3 blocks of bossStart with the door reporting m_60795_.
                        CutsceneDirector.forceSkip(a);
                    } else if (t == 64) {
                        if (r == null || stage != ArenaHeart.Stage.FIGHT
                                || r.getState() != AbstractGodBoss.State.FIGHT
                                || r.m_20182_().m_82554_(heart.bossStart()) > 3.0
                                || !end.m_8055_(door).m_60795_()) {
                            problem = "an entrance cut short: stage " + stage + ", she "
                                    + (r == null ? "missing" : r.getState() + " at " + r.m_20182_())
                                    + ", door open " + end.m_8055_(door).m_60795_();
                            break;
                        }
                        log.append(" | entrance cut short: fighting on the Dial");
                        r.debugPassive = true;
                        r.debugUnrest(1);
                        phase[0] = 6;
                        mark[0] = tick[0];
                    } else if (t < 60 && stage == ArenaHeart.Stage.FIGHT) {
                        // If the fight begins before t 60, it is logged as a short entrance and
                        // the skip step is not needed.
                        log.append(" | short entrance ").append(t);
                        r.debugPassive = true;
                        r.debugUnrest(1);
                        phase[0] = 6;
                        mark[0] = tick[0];
                    }
                }
                default -> {
                    // Skip the change: she must be fighting in her second
                    // form with the shroud up.
                    if (t == 50) {
                        // The skip is sent at t 50 only if a scene is playing. The check at t 54
                        // runs either way and needs FIGHT, second form and the shroud up.
                        if (stage == ArenaHeart.Stage.SCENE) CutsceneDirector.forceSkip(a);
                    } else if (t == 54) {
                        if (r == null || stage != ArenaHeart.Stage.FIGHT || !r.secondForm()
                                || r.getState() != AbstractGodBoss.State.FIGHT || !r.cycle.shieldUp()) {
                            problem = "a change cut short: stage " + stage + ", she "
                                    + (r == null ? "missing" : r.getState() + ", second " + r.secondForm());
                            break;
                        }
                        log.append(" | change cut short: Murasame, shroud up");
                        Ralverix.LOGGER.info("[gametest] regent scenes:{}", log);
                        phase[0] = -1;
                        done.run();
                        helper.m_177412_();
                        return;
                    }
                }
            }
            // Failure handling is shared by every phase: log the trace, stop further calls, clean
            // up, then report the problem.
            if (problem != null) {
                Ralverix.LOGGER.info("[gametest] regent scenes:{}", log);
                phase[0] = -1;
                done.run();
                helper.m_177284_(problem);
            }
        });
    }
}
