package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.boss.move.Move;
import com.ralverix.cinematic.CutsceneDirector;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModEntities;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the Maelthia fight and her sanctum arena.
 */
@GameTestHolder("ralverix")
@PrefixGameTestTemplate(false)
public class GFFightTests {

    // Every move of the first form, then every move of the second.
    private static final String[] FIRST_FORM = {
            "cadence_a1", "cadence_a2", "cadence_a3",
            "cadence_b1", "cadence_b2", "cadence_b3",
            "cadence_c1", "cadence_c2", "cadence_c3",
            "leap_cut", "emberstep", "plunge", "riposte",
            "crescents", "rings", "pirouette", "thrust", "grasp", "waltz", "verdict",
            "dash_back", "dash_l", "dash_r"
    };
    /**
     * Queued only after she reports phase 2 in the FIGHT state; the first-form ids at its end
     * check that those moves still start and finish after the transformation.
     */
    private static final String[] SECOND_FORM = {
            "petalstep", "bloomfall", "rootlash", "spores", "seraph_sweep", "moths",
            "waltz_blight", "last_bloom",
            "crescents", "thrust", "pirouette", "riposte", "grasp", "cadence_a1"
    };

    /**
     * A fake player that is neither spectator nor creative, so she can target
     * and hurt it; it only ignores damage while it is set invulnerable.
     */
    private static ServerPlayer standIn(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer p = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "gf-stand-in")) {
            @Override
            public boolean m_5833_() { return false; }
            @Override
            public boolean m_7500_() { return false; }
            @Override
            public boolean m_6673_(DamageSource source) { return m_20147_(); }
        };
        level.m_8834_(p);
        // Clear the spawn protection so the stand-in takes hits right away.
        ObfuscationReflectionHelper.setPrivateValue(
                ServerPlayer.class, p, 0, "f_8921_");
        return p;
    }

    private static void put(ServerPlayer p, net.minecraft.world.phys.Vec3 at) {
        p.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        p.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        p.f_19789_ = 0f;
    }

    /**
     * State for one run of the move-by-move fight; the test method fills it once and every later
     * call of tick reads and changes the same instance through the lambda.
     */
    private static final class Run {
        MaelthiaEntity boss;
        ServerPlayer mock;
        /**
         * Her position when the fight began; null until the 30-tick settle is over, and tick
         * treats null as "not started yet".
         */
        net.minecraft.world.phys.Vec3 home;
        /**
         * Move ids still to force, taken from the front; empty at the end of each form, then
         * refilled with SECOND_FORM once phase 2 begins.
         */
        final java.util.List<String> queue = new java.util.ArrayList<>();
        /**
         * Id of the move now running, or null between moves.
         */
        String current;
        /**
         * Ticks since current started; more than 900 while the runner is still running fails the
         * move as stuck.
         */
        int moveTicks;
        int stage;          // 0 first form, 1 waiting for phase 2, 2 second form, 3 waiting for death
        /**
         * One counter reused per stage: settle ticks before the start, then ticks spent waiting in
         * stage 1 (limit 600) and in stage 3 (limit 500); zeroed at each switch.
         */
        int wait;
        /**
         * Set when the runner is at step 3 during any tick of a riposte; read when the second
         * riposte ends.
         */
        boolean sawCounter;
        /**
         * Count of ripostes started; FIRST_FORM and SECOND_FORM each hold one, so the value 2
         * marks the second-form riposte.
         */
        int ripostes;
        /**
         * Collects each move's tick count and the phase timings; printed both when the run passes
         * and when it fails.
         */
        final StringBuilder log = new StringBuilder();
        /**
         * Puts back a preset changed by presetRun; null when nothing was changed, and cleared
         * after running so it runs at most once.
         */
        Runnable restore;
    }

    /**
     * Runs the whole move list under whatever preset is already configured.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "fight", m_177042_ = 9000)
    public static void maelthiaFightsThroughEveryMove(GameTestHelper helper) {
        Run r = new Run();
        r.boss = helper.m_177176_(ModEntities.MAELTHIA.get(), new BlockPos(0, 2, 0));
        r.mock = standIn(helper);
        r.mock.m_20331_(true);
        for (String m : FIRST_FORM) r.queue.add(m);
        // tick is called from here on each tick and decides by itself when the test passes or
        // fails.
        helper.m_177423_(() -> tick(helper, r));
    }

    // The same run under the NORMAL and LEGENDARY presets; the preset that was
    // set before is put back when the run ends.
    @GameTest(m_177046_ = "empty", m_177043_ = "fight_normal", m_177042_ = 9000)
    public static void everyMoveAlsoEndsOnNormal(GameTestHelper helper) {
        presetRun(helper, GFConfig.Preset.NORMAL);
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "fight_legendary", m_177042_ = 9000)
    public static void everyMoveAlsoEndsOnLegendary(GameTestHelper helper) {
        presetRun(helper, GFConfig.Preset.LEGENDARY);
    }

    /**
     * Same setup as maelthiaFightsThroughEveryMove except that the preset is switched before she
     * spawns and a restore action is captured, so the health check in tick compares against the
     * chosen preset and cleanUp puts the earlier preset back on either outcome.
     */
    private static void presetRun(GameTestHelper helper, GFConfig.Preset preset) {
        GFConfig.Preset before = GFConfig.preset();
        GFConfig.COMMON.preset.set(preset);
        Run r = new Run();
        r.restore = () -> GFConfig.COMMON.preset.set(before);
        // Tags the log with the preset name so the printed log shows which of the two runs it came
        // from.
        r.log.append(" [").append(preset.name()).append("]");
        r.boss = helper.m_177176_(ModEntities.MAELTHIA.get(), new BlockPos(0, 2, 0));
        r.mock = standIn(helper);
        r.mock.m_20331_(true);
        for (String m : FIRST_FORM) r.queue.add(m);
        helper.m_177423_(() -> tick(helper, r));
    }

    /**
     * The log is printed and cleanUp runs before the test is marked failed, so the preset is
     * restored and the entities removed even on this path.
     */
    private static void fail(GameTestHelper helper, Run r, String message) {
        Ralverix.LOGGER.info("[gametest] fight log:{}", r.log);
        cleanUp(r);
        helper.m_177284_(message);
    }

    /**
     * Restores the preset the run changed and removes the stand-in and the boss.
     */
    private static void cleanUp(Run r) {
        // Nulling mock makes every later call of tick return at once, since that is its first
        // check; nulling restore keeps it from running twice.
        if (r.restore != null) { r.restore.run(); r.restore = null; }
        if (r.mock != null) { r.mock.m_146870_(); r.mock = null; }
        // She is removed only if not already marked removed; on the passing path she already is,
        // because stage 3 passes only once m_213877_ reports true.
        if (r.boss != null && !r.boss.m_213877_()) r.boss.m_146870_();
    }

    /**
     * Advances the run by one tick in a fixed order: settle and start, stage 3 death wait,
     * existence and arena bounds, stage 1 transformation wait, stagger skip, FIGHT check, health
     * refill, watching the running move, and finally starting the next queued move or breaking her
     * when the queue is empty.
     */
    private static void tick(GameTestHelper helper, Run r) {
        // mock is null once cleanUp has run, so nothing after a pass or fail acts on the removed
        // entities.
        if (r.mock == null) return;
        MaelthiaEntity boss = r.boss;
        if (r.home == null) {
            // Let the spawn settle before the fight begins.
            if (++r.wait < 30) return;
            r.wait = 0;
            r.home = boss.m_20182_();
            boss.beginFight(1);
            // She must start with the preset's health times the health multiplier.
            GFConfig.Preset preset = GFConfig.preset();
            r.log.append(" health ").append(boss.effectiveMaxHealth());
            // The tolerance is one health point; for example a preset health of 300 with a
            // multiplier of 1.5 expects 450, so anything from 449 to 451 passes.
            if (Math.abs(boss.effectiveMaxHealth()
                    - preset.health * GFConfig.COMMON.healthMultiplier.get()) > 1.0) {
                fail(helper, r, "her health does not match the " + preset
                        + " preset: " + boss.effectiveMaxHealth());
                return;
            }
        }
        // Stage 3 comes before the arena and state checks because during her death she is expected
        // to go away; the run passes as soon as she is removed, or fails after 500 ticks.
        if (r.stage == 3) {
            if (boss.m_213877_()) {
                Ralverix.LOGGER.info("[gametest] fight log:{}", r.log);
                cleanUp(r);
                helper.m_177412_();
            } else if (++r.wait > 500) {
                fail(helper, r, "the death performance did not end (state " + boss.getState() + ")");
            }
            return;
        }
        // A removed boss or one for which m_6084_ is false fails here in every stage other than 3.
        if (boss.m_213877_() || !boss.m_6084_()) {
            fail(helper, r, "the boss vanished during " + r.current);
            return;
        }
        // Fail if a move throws her far from where the fight began.
        net.minecraft.world.phys.Vec3 p = boss.m_20182_();
        // Summing the three components tests them all at once: any NaN or infinite coordinate
        // makes the sum non-finite. The bounds allow up to 60 blocks from home by m_82554_, but
        // only 3 below and 20 above her starting height.
        if (!Double.isFinite(p.f_82479_ + p.f_82480_ + p.f_82481_)
                || p.m_82554_(r.home) > 60.0 || p.f_82480_ < r.home.f_82480_ - 3.0
                || p.f_82480_ > r.home.f_82480_ + 20.0) {
            fail(helper, r, "the boss left her arena during " + r.current + ": " + p + " (home " + r.home + ")");
            return;
        }
        // Stage 1 waits for phase 2 in the FIGHT state before queueing the second form; r.wait
        // here counts the transformation time that goes into the log.
        if (r.stage == 1) {
            if (boss.getPhase() == 2 && boss.getState() == AbstractGodBoss.State.FIGHT) {
                r.log.append(" | transformation ").append(r.wait).append(" ticks");
                r.stage = 2;
                r.wait = 0;
                for (String m : SECOND_FORM) r.queue.add(m);
            } else if (++r.wait > 600) {
                fail(helper, r, "the transformation did not end (state " + boss.getState()
                        + ", phase " + boss.getPhase() + ")");
            }
            return;
        }
        // A stagger is not a failure; wait it out.
        if (boss.getState() == AbstractGodBoss.State.STAGGER) return;
        // Any state other than STAGGER or FIGHT fails here, naming the move that ran before it.
        if (boss.getState() != AbstractGodBoss.State.FIGHT) {
            fail(helper, r, "unexpected state " + boss.getState() + " after " + r.current);
            return;
        }
        // Keep her at full health so nothing ends the fight early.
        boss.m_21153_(boss.m_21233_());

        // While a move is active the tick only counts and returns until the runner stops, so
        // exactly one forced move runs at a time and the next is started only after this one is
        // logged.
        if (r.current != null) {
            r.moveTicks++;
            // On the second riposte, strike her 22 ticks in; her counter
            // (step 3) must answer the blow.
            if ("riposte".equals(r.current)) {
                if (r.ripostes == 2 && r.moveTicks == 22) {
                    r.mock.m_20331_(false);
                    boss.m_6469_(boss.m_269291_().m_269075_(r.mock), 6f);
                    r.mock.m_20331_(true);
                }
                // Runner step 3 is read as the counter stance; reaching it on any tick of a
                // riposte sets the flag.
                if (boss.runner().running() && boss.runner().stepIndex() == 3) r.sawCounter = true;
            }
            if (boss.runner().running()) {
                // 900 ticks is 45 seconds at 20 ticks a second; the message gives the runner's
                // step and clip time to show where the move stalled.
                if (r.moveTicks > 900) {
                    fail(helper, r, "move " + r.current + " did not end (step "
                            + boss.runner().stepIndex() + ", clip time " + boss.runner().time() + ")");
                }
                return;
            }
            // Appends entries such as " riposte=48", the move id and the ticks it took.
            r.log.append(' ').append(r.current).append('=').append(r.moveTicks);
            // The blow struck during the second riposte must have been countered.
            if ("riposte".equals(r.current) && r.ripostes == 2 && !r.sawCounter) {
                fail(helper, r, "she did not answer a blow struck into her counter stance");
                return;
            }
            r.current = null;
        }
        // An empty queue means the current form is done; this is reached on the first idle tick
        // after its last move ends.
        if (r.queue.isEmpty()) {
            // Form done: break her into the transformation, or into her death
            // after the second form.
            r.wait = 0;
            // Stage 0 becomes 1 (wait for phase 2) and stage 2 becomes 3 (wait for her removal);
            // wait is zeroed first so each stage times only its own wait.
            r.stage = (r.stage == 0) ? 1 : 3;
            boss.debugBreak();
            return;
        }

        // remove(0) takes the head, so moves run in the order of the arrays.
        String id = r.queue.remove(0);
        Move move = boss.move(id);
        if (move == null) {
            fail(helper, r, "unknown move " + id);
            return;
        }
        // Stand the stand-in midway between the move's minimum and (capped)
        // maximum reach, kept between 3 and 9 blocks.
        double dist = Math.max(3.0, Math.min(9.0, (move.minDist + Math.min(move.maxDist, 14f)) * 0.5));
        net.minecraft.world.phys.Vec3 here = boss.clampToArena(boss.m_20182_(), 12.0);
        if (here != boss.m_20182_()) boss.m_6021_(r.home.f_82479_, r.home.f_82480_, r.home.f_82481_);
        put(r.mock, boss.m_20182_().m_82549_(boss.forward().m_82490_(dist)));
        boss.forceTarget(r.mock);
        // Count the ripostes; only the second one is struck.
        if ("riposte".equals(id)) r.ripostes++;
        // A move that cannot be forced fails the run instead of being skipped.
        if (!boss.forceMove(id)) {
            fail(helper, r, "could not start " + id);
            return;
        }
        // current and moveTicks are set only after a successful start, so the next tick begins
        // counting this move from 1.
        r.current = id;
        r.moveTicks = 0;
    }

    /**
     * Three dodges in a row must be answered with the thrust within a few ticks.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "fight4", m_177042_ = 1200)
    public static void panicRollingIsAnswered(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        MaelthiaEntity boss = helper.m_177176_(ModEntities.MAELTHIA.get(), new BlockPos(0, 2, 0));
        ServerPlayer mock = standIn(helper);
        // Enough health to take every hit.
        mock.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        mock.m_21153_(1000.0f);

        // Single-element arrays let the lambda change its counters; tick set to -1 marks the test
        // as finished, so later calls return at once.
        int[] tick = {0};
        // Tick at which the three dodges were recorded; -1 until then.
        int[] armedAt = {-1};
        helper.m_177423_(() -> {
            if (tick[0] < 0) return;
            tick[0]++;
            // Both healths are refilled on every tick so neither can die before the check is done.
            mock.m_21153_(1000.0f);
            boss.m_21153_(boss.m_21233_());
            if (tick[0] == 30) {
                put(mock, boss.m_20182_().m_82549_(boss.forward().m_82490_(5.0)));
                boss.beginFight(1);
                boss.forceTarget(mock);
            }
            if (tick[0] >= 60 && boss.getState() == AbstractGodBoss.State.FIGHT) {
                put(mock, boss.m_20182_().m_82549_(boss.forward().m_82490_(5.0)));
                boss.forceTarget(mock);
                if (armedAt[0] < 0) {
                    // Between two moves, record three quick dodges for the
                    // stand-in.
                    if (boss.recentMoves().isEmpty() || boss.runner().running()) {
                        if (tick[0] > 1000) {
                            tick[0] = -1;
                            mock.m_146870_();
                            boss.m_146870_();
                            helper.m_177284_("she never paused between two moves in 1000 ticks");
                        }
                        return;
                    }
                    var st = PlayerCombat.of(mock);
                    st.recentDodges = 3;
                    st.lastDodgeTick = level.m_46467_();
                    armedAt[0] = tick[0];
                } else {
                    // An idle runner reads as the empty string, which never equals thrust.
                    String now = boss.runner().running() ? boss.runner().move().id : "";
                    if (now.equals("thrust")) {
                        Ralverix.LOGGER.info("[gametest] roll catch: thrust began {} tick(s) after the third dodge", tick[0] - armedAt[0]);
                        tick[0] = -1;
                        mock.m_146870_();
                        boss.m_146870_();
                        helper.m_177412_();
                    } else if (tick[0] - armedAt[0] > 3) {
                        tick[0] = -1;
                        mock.m_146870_();
                        boss.m_146870_();
                        helper.m_177284_("three dodges in a row were not answered with the thrust "
                                + "(she chose '" + now + "')");
                    }
                }
            }
        });
    }

    /**
     * She must keep starting moves without standing idle, and bring out the
     * Waltz and the Dawnless Verdict once her health crosses the thresholds.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "fight3", m_177042_ = 2600)
    public static void maelthiaKeepsThePressureOn(GameTestHelper helper) {
        MaelthiaEntity boss = helper.m_177176_(ModEntities.MAELTHIA.get(), new BlockPos(0, 2, 0));
        ServerPlayer mock = standIn(helper);
        mock.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        mock.m_21153_(1000.0f);

        // t counts ticks, idle the current run of idle FIGHT ticks, worstIdle the longest such
        // run, started the number of move starts seen, and seen flags whether waltz and verdict
        // ever ran.
        int[] t = {0};
        int[] idle = {0};
        int[] worstIdle = {0};
        int[] started = {0};
        boolean[] seen = {false, false};
        String[] last = {""};
        // Her position when the fight began, used for the 40-block arena check.
        net.minecraft.world.phys.Vec3[] home = {null};

        helper.m_177423_(() -> {
            // The stand-in is removed once the test has finished.
            if (mock.m_213877_()) return;
            t[0]++;
            if (t[0] < 30) {
                return;
            }
            if (home[0] == null) {
                home[0] = boss.m_20182_();
                put(mock, boss.m_20182_().m_82549_(boss.forward().m_82490_(7.0)));
                boss.beginFight(1);
            }
            mock.m_21153_(1000.0f);
            // Clear any effects her moves put on the stand-in.
            mock.m_21219_();

            String problem = null;
            if (boss.m_213877_()) {
                problem = "the boss vanished";
            } else {
                // A looser bound than the move-by-move test: 40 blocks in any direction, with no
                // separate height limit.
                if (boss.m_20182_().m_82554_(home[0]) > 40.0) {
                    problem = "she left her arena: " + boss.m_20182_();
                }
            }

            if (problem == null) {
                // A new move is detected when the first element yielded by recentMoves changes
                // while the runner is running. last is cleared on idle FIGHT ticks, so the same
                // move repeated after a pause is counted again.
                if (boss.runner().running()) {
                    // Count each new move as it starts.
                    idle[0] = 0;
                    String now = boss.recentMoves().isEmpty() ? "" : boss.recentMoves().iterator().next();
                    if (!now.equals(last[0])) {
                        last[0] = now;
                        started[0]++;
                        seen[0] |= now.equals("waltz");
                        seen[1] |= now.equals("verdict");
                    }
                } else if (boss.getState() == AbstractGodBoss.State.FIGHT) {
                    idle[0]++;
                    worstIdle[0] = Math.max(worstIdle[0], idle[0]);
                    last[0] = "";
                }
                // Push her health through both thresholds.
                if (t[0] == 500) {
                    boss.m_21153_(boss.m_21233_() * 0.6f);
                } else if (t[0] == 1100) {
                    boss.m_21153_(boss.m_21233_() * 0.3f);
                } else if (t[0] > 500 && t[0] < 1100) {
                    // Between the two, hold her at 45% or above.
                    boss.m_21153_(Math.max(boss.m_21223_(), boss.m_21233_() * 0.45f));
                } else if (t[0] < 500) {
                    boss.m_21153_(boss.m_21233_());
                }
                // Eight seconds without a move is a failure.
                if (idle[0] > 160) {
                    problem = "she stood idle for " + idle[0] + " ticks";
                }
            }

            // At tick 2000, the 100 seconds of the message, she needs at least 25 move starts and
            // both flags; the flags are never cleared once set, so a Waltz seen at any time
            // counts.
            if (problem == null && t[0] >= 2000) {
                if (started[0] < 25) {
                    problem = "only " + started[0] + " moves in 100 seconds";
                } else if (!seen[0]) {
                    problem = "the Waltz never came after the first threshold";
                } else if (!seen[1]) {
                    problem = "the Dawnless Verdict never came after the second threshold";
                }
            }

            if (problem != null || t[0] >= 2000) {
                Ralverix.LOGGER.info("[gametest] soak: {} moves started in {} ticks, "
                        + "longest idle {} ticks, waltz {}, verdict {}",
                        started[0], t[0], worstIdle[0], seen[0], seen[1]);
                mock.m_146870_();
                if (!boss.m_213877_()) boss.m_146870_();
                if (problem != null) helper.m_177284_(problem);
                else helper.m_177412_();
            }
        });
    }

    /**
     * The whole ritual: the altar starts the fight, a lost attempt resets the
     * arena, and a second attempt runs through the transformation and her
     * death to the rewards and back to an idle arena.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "arena", m_177042_ = 4000)
    public static void theRitualRunsFromAltarToReward(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // base is the world position of the structure's relative origin; the sanctum is stamped
        // 3000 blocks out on x and z at height 120, and each arena test uses its own z offset
        // (3000, 3600, 4200, 4800).
        BlockPos base = helper.m_177449_(BlockPos.f_121853_);
        BlockPos origin = new BlockPos(base.m_123341_() + 3000, 120, base.m_123343_() + 3000);
        var frame = new com.ralverix.world.sanctum.SanctumLayout.Frame(origin, net.minecraft.world.level.block.Rotation.NONE);
        com.ralverix.world.sanctum.SanctumStamper.stampAll(level, frame);
        BlockPos heartPos = frame.toWorld(com.ralverix.world.sanctum.SanctumLayout.HEART);

        if (!(level.m_7702_(heartPos) instanceof com.ralverix.arena.SanctumHeartBlockEntity heart)) {
            helper.m_177284_("the placed sanctum has no Sanctum Heart"); return;
        }
        // Keep the chunks around the heart loaded for the test.
        for (int cx = (heartPos.m_123341_() >> 4) - 3; cx <= (heartPos.m_123341_() >> 4) + 3; cx++)
            for (int cz = (heartPos.m_123343_() >> 4) - 3; cz <= (heartPos.m_123343_() >> 4) + 3; cz++)
                level.m_8602_(cx, cz, true);
        net.minecraft.world.phys.Vec3 mark = frame.toWorld(0.5, 0.0, 150.0);

        ServerPlayer[] mock = { standIn(helper) };
        put(mock[0], mark);
        int[] step = {0};
        int[] wait = {0};
        // Keeps a reference to her while the heart still reports her, so her boss bar can be
        // checked after the heart no longer returns a boss.
        AbstractGodBoss[] last = { null };
        StringBuilder log = new StringBuilder();
        // One cleanup for every exit, pass or fail: release the chunks and
        // remove the stand-in.
        Runnable done = () -> {
            for (int cx = (heartPos.m_123341_() >> 4) - 3; cx <= (heartPos.m_123341_() >> 4) + 3; cx++)
                for (int cz = (heartPos.m_123343_() >> 4) - 3; cz <= (heartPos.m_123343_() >> 4) + 3; cz++)
                    level.m_8602_(cx, cz, false);
            if (mock[0] != null && !mock[0].m_213877_()) mock[0].m_146870_();
            Ralverix.LOGGER.info("[gametest] ritual:{}", log);
        };

        // Each tick reads the heart's stage and boss afresh, then runs the current step; a step
        // either sets problem, or advances step and zeroes wait. step -1 stops all work.
        helper.m_177423_(() -> {
            if (step[0] < 0) return;
            wait[0]++;
            String problem = null;
            var st = heart.stage();
            AbstractGodBoss boss = heart.boss();
            switch (step[0]) {
                case 0 -> {
                    if (wait[0] < 20) return; // let the structure settle
                    // primeAltar is called before each beginFight; this solo test passes false as
                    // the third argument, the duel tests pass true.
                    heart.primeAltar();
                    if (!heart.beginFight(level, mock[0], false)) problem = "the ritual did not start";
                    else if (heart.stage() != com.ralverix.arena.SanctumHeartBlockEntity.Stage.INTRO
                            || heart.boss() == null) problem = "no intro or no boss after the ritual started (stage " + heart.stage() + ")";
                    // Step 1 is entered even when problem was set; the shared check at the end of
                    // the lambda fails the test on this same tick.
                    step[0] = 1; wait[0] = 0;
                }
                case 1 -> {
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT) {
                        log.append(" intro ").append(wait[0]);
                        if (boss == null || boss.getState() != com.ralverix.boss.AbstractGodBoss.State.FIGHT)
                            problem = "the fight stage began without a fighting boss";
                        mock[0].m_21153_(0f); // the challenger falls...
                        step[0] = 2; wait[0] = 0;
                    } else if (wait[0] > 500) problem = "the intro never ended (stage " + st + ")";
                }
                case 2 -> {
                    // ...so the lost attempt must reset the arena and keep the
                    // altar kindled.
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.IDLE) {
                        log.append(" | reset after the challenger fell ").append(wait[0]);
                        if (boss != null) problem = "the boss is still there after the reset";
                        else if (!heart.isKindled()) problem = "a lost attempt put out the altar";
                        mock[0].m_146870_();
                        mock[0] = standIn(helper);
                        put(mock[0], mark);
                        step[0] = 3; wait[0] = 0;
                    } else if (wait[0] > 300) problem = "the arena did not reset after the challenger fell (stage " + st + ")";
                }
                case 3 -> {
                    // A 20-tick pause after the reset before the second attempt.
                    if (wait[0] < 20) return;
                    if (!heart.beginFight(level, mock[0], false)) problem = "the second attempt did not start";
                    step[0] = 4; wait[0] = 0;
                }
                case 4 -> {
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT && boss != null) {
                        log.append(" | second intro ").append(wait[0]);
                        boss.debugBreak(); // break her into the transformation
                        step[0] = 5; wait[0] = 0;
                    } else if (wait[0] > 500) problem = "the second intro never ended (stage " + st + ")";
                }
                case 5 -> {
                    // The transformation counts as over once the heart is back in FIGHT with her
                    // in phase 2; the checks below run on that same tick.
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT
                            && boss != null && boss.getPhase() == 2) {
                        log.append(" | transformation ").append(wait[0]);
                        // After the transformation the arena must be blighted
                        // and the challenger pushed away from her.
                        if (!heart.isBlighted()) problem = "the arena did not turn to blight";
                        else if (boss.horizontalDistanceTo(mock[0]) < 7.5)
                            problem = "the challenger was left standing inside her after the transformation";
                        boss.debugBreak(); // break her into her death
                        step[0] = 6; wait[0] = 0;
                    } else if (wait[0] > 700) problem = "the transformation never ended (stage " + st + ")";
                }
                case 6 -> {
                    // Keep her tick count one short of a multiple of ten.
                    if (boss != null) {
                        last[0] = boss;
                        // Worked example: f_19797_ of 123 becomes 123 - 3 + 9 = 129, and 130
                        // becomes 139; it is rewritten on each tick of this step while the heart
                        // still reports her.
                        boss.f_19797_ = boss.f_19797_ - boss.f_19797_ % 10 + 9;
                    }
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.REWARD) {
                        log.append(" | death ").append(wait[0]);
                        if (boss != null) problem = "the boss is still there in the reward stage";
                        // Her boss bar must be gone once she has died.
                        else if (last[0] != null && last[0].barPlayerCount() > 0)
                            problem = "her boss bar is still on " + last[0].barPlayerCount()
                                    + " player's screen after her death";
                        var c = heart.arenaCenter();
                        // Drops are gathered from the zero-size box at the arena center grown by
                        // 8, 6 and 8.
                        var drops = level.m_45976_(net.minecraft.world.entity.item.ItemEntity.class,
                                new net.minecraft.world.phys.AABB(c, c).m_82377_(8, 6, 8));
                        boolean sword = false, effigy = false, embers = false, locked = true;
                        for (var d : drops) {
                            sword |= d.m_32055_().m_150930_(com.ralverix.registry.ModItems.AUBADE.get());
                            effigy |= d.m_32055_().m_150930_(com.ralverix.registry.ModItems.EFFIGY.get());
                            embers |= d.m_32055_().m_150930_(com.ralverix.registry.ModItems.RALVERIX_EMBER.get());
                            // A first-victory reward must belong to its winner,
                            // ignore gravity and never despawn.
                            var tag = d.m_20240_(new net.minecraft.nbt.CompoundTag());
                            locked &= tag.m_128403_("Owner")
                                    && tag.m_128342_("Owner").equals(mock[0].m_20148_())
                                    && d.m_20068_()
                                    && tag.m_128448_("Age") == -32768;
                        }
                        log.append(" | ").append(drops.size()).append(" drops");
                        if (problem == null && (!sword || !effigy || !embers))
                            problem = "a first victory without its guaranteed rewards (Aubade "
                                    + sword + ", Effigy " + effigy + ", Embers " + embers + ")";
                        else if (problem == null && !locked)
                            problem = "a reward is not locked to its winner, or can fall or despawn";
                        // The drops are removed once checked; step 7 then waits for the heart to
                        // return to IDLE.
                        for (var d : drops) d.m_146870_();
                        step[0] = 7; wait[0] = 0;
                    } else if (wait[0] > 600) problem = "the death never ended (stage " + st + ")";
                }
                case 7 -> {
                    // After the reward stage, blight and altar must be gone.
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.IDLE) {
                        log.append(" | reward stage ").append(wait[0]);
                        if (heart.isBlighted()) problem = "the arena is still blighted after the victory";
                        else if (heart.isKindled()) problem = "the altar is still kindled after the victory";
                        // Passing sets step to -1 and runs done before reporting, so this lambda
                        // does nothing more.
                        if (problem == null) { step[0] = -1; done.run(); helper.m_177412_(); }
                    } else if (wait[0] > 700) problem = "the reward stage never ended (stage " + st + ")";
                }
            }
            // Shared failure exit for every step: stop the state machine, run the cleanup, then
            // fail with the first problem found.
            if (problem != null) { step[0] = -1; done.run(); helper.m_177284_(problem); }
        });
    }

    /**
     * Two players start the duel together: her health is scaled for two, she
     * turns on the one hurting her, the fight goes on when one falls, and with
     * cinematics off it runs to her death, where each player finds their own
     * first-victory rewards.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "arena3", m_177042_ = 3800)
    public static void twoPilgrimsShareTheDuel(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos base = helper.m_177449_(BlockPos.f_121853_);
        BlockPos origin = new BlockPos(base.m_123341_() + 3000, 120, base.m_123343_() + 4200);
        var frame = new com.ralverix.world.sanctum.SanctumLayout.Frame(
                origin, net.minecraft.world.level.block.Rotation.NONE);
        com.ralverix.world.sanctum.SanctumStamper.stampAll(level, frame);
        BlockPos heartPos = frame.toWorld(com.ralverix.world.sanctum.SanctumLayout.HEART);
        if (!(level.m_7702_(heartPos) instanceof com.ralverix.arena.SanctumHeartBlockEntity heart)) {
            helper.m_177284_("the placed sanctum has no Sanctum Heart"); return;
        }
        // Chunk coordinates are block coordinates shifted right by 4; a heart at x 3010 gives
        // chunk 188, so chunks 185 to 191 are forced, a 7 by 7 square.
        int hx = heartPos.m_123341_() >> 4, hz = heartPos.m_123343_() >> 4;
        for (int cx = hx - 3; cx <= hx + 3; cx++)
            for (int cz = hz - 3; cz <= hz + 3; cz++) level.m_8602_(cx, cz, true);
        ServerPlayer me = standIn(helper), friend = standIn(helper);
        put(me, frame.toWorld(-3.5, 0, 150));
        put(friend, frame.toWorld(4.5, 0, 150));
        // The attribute is null-checked before its base value is raised to 1000, and health is
        // then set to match.
        for (ServerPlayer p : new ServerPlayer[] { me, friend }) {
            var hp = p.m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(1000.0);
            p.m_21153_(1000.0f);
        }
        // Run with cinematics off; the setting is put back in the cleanup.
        boolean cinematics = GFConfig.COMMON.cinematics.get();
        GFConfig.COMMON.cinematics.set(false);
        int[] step = {0}, wait = {0}, onFriend = {0};
        StringBuilder log = new StringBuilder();
        Runnable done = () -> {
            GFConfig.COMMON.cinematics.set(cinematics);
            for (int cx = hx - 3; cx <= hx + 3; cx++)
                for (int cz = hz - 3; cz <= hz + 3; cz++) level.m_8602_(cx, cz, false);
            var c = heart.arenaCenter();
            for (var d : level.m_45976_(net.minecraft.world.entity.item.ItemEntity.class,
                    new net.minecraft.world.phys.AABB(c, c).m_82377_(10, 6, 10)))
                d.m_146870_();
            me.m_146870_(); friend.m_146870_();
            Ralverix.LOGGER.info("[gametest] two pilgrims:{}", log);
        };
        helper.m_177423_(() -> {
            if (step[0] < 0) return;
            wait[0]++;
            String problem = null;
            var st = heart.stage();
            AbstractGodBoss boss = heart.boss();
            switch (step[0]) {
                case 0 -> {
                    if (wait[0] < 20) return;
                    heart.primeAltar();
                    // Only me is passed to beginFight, yet two participants are required: with the
                    // third argument true, the test expects the friend standing in the arena to be
                    // counted as well.
                    if (!heart.beginFight(level, me, true)) problem = "the duel did not start";
                    else if (heart.participants().size() != 2)
                        problem = "two pilgrims stood in the arena, " + heart.participants().size() + " were counted";
                    else if (heart.boss() == null) problem = "no boss after the duel started";
                    else {
                        // Her health grows by the per-extra-player share.
                        var preset = GFConfig.preset();
                        // Worked example: a preset health of 300, a multiplier of 1.0 and a
                        // per-extra-player share of 0.5 give 300 * 1.0 * 1.5 = 450, and anything
                        // within one point passes.
                        float want = (float) (preset.health
                                * GFConfig.COMMON.healthMultiplier.get()
                                * (1 + GFConfig.COMMON.healthPerExtraPlayer.get()));
                        float got = heart.boss().effectiveMaxHealth();
                        log.append(" health for two ").append(got);
                        if (Math.abs(got - want) > 1f)
                            problem = "her health was not scaled for two players: " + got + " instead of " + want;
                    }
                    step[0] = 1; wait[0] = 0;
                }
                case 1 -> {
                    if (boss == null || st != com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT) {
                        problem = "the duel ended by itself (stage " + st + ")";
                    } else {
                        if (wait[0] % 12 == 0) boss.m_6469_(
                                level.m_269111_().m_269075_(friend), 20f);
                        if (boss.getCombatTarget() == friend) onFriend[0]++;
                        me.m_21153_(me.m_21233_());
                        friend.m_21153_(friend.m_21233_());
                        if (wait[0] >= 600) {
                            log.append(" | targeted the one who hurt her in ").append(onFriend[0]).append(" of 600 ticks");
                            // She must target the one hurting her for at least
                            // a quarter of the time.
                            if (onFriend[0] < 150) problem = "she ignored the pilgrim who was hurting her ("
                                    + onFriend[0] + " of 600 ticks)";
                            me.m_21153_(0f); // one falls...
                            step[0] = 2; wait[0] = 0;
                        }
                    }
                }
                case 2 -> {
                    friend.m_21153_(friend.m_21233_());
                    // The friend is kept at full health throughout while the heart gets 40 ticks
                    // to notice the fall.
                    if (wait[0] < 40) return;
                    // ...and the fight goes on for the other one.
                    if (st != com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT || boss == null)
                        problem = "the duel did not go on after one of two pilgrims fell (stage " + st + ")";
                    else if (heart.participants().size() != 1 || heart.isParticipant(me))
                        problem = "the fallen pilgrim is still counted as fighting";
                    else boss.debugBreak(); // break her into the transformation
                    // Step 3 is entered even with a problem set; the shared exit below fails the
                    // test on this tick.
                    step[0] = 3; wait[0] = 0;
                }
                case 3 -> {
                    friend.m_21153_(friend.m_21233_());
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT
                            && boss != null && boss.getPhase() == 2) {
                        log.append(" | transformation without the camera ").append(wait[0]);
                        boss.debugBreak(); // break her into her death
                        step[0] = 4; wait[0] = 0;
                    } else if (wait[0] > 700)
                        problem = "the transformation never ended with cinematics off (stage " + st + ")";
                }
                case 4 -> {
                    friend.m_21153_(friend.m_21233_());
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.REWARD) {
                        log.append(" | death ").append(wait[0]);
                        // Each player needs their own locked rewards; none may
                        // be left without an owner.
                        var c = heart.arenaCenter();
                        // Each drop in the box goes to exactly one bucket; each player needs at
                        // least 3 owned drops, and any drop without a matching Owner fails the
                        // test.
                        int forMe = 0, forFriend = 0, other = 0;
                        for (var d : level.m_45976_(net.minecraft.world.entity.item.ItemEntity.class,
                                new net.minecraft.world.phys.AABB(c, c).m_82377_(10, 6, 10))) {
                            var tag = d.m_20240_(new net.minecraft.nbt.CompoundTag());
                            if (tag.m_128403_("Owner") && tag.m_128342_("Owner").equals(me.m_20148_())) forMe++;
                            else if (tag.m_128403_("Owner") && tag.m_128342_("Owner").equals(friend.m_20148_())) forFriend++;
                            else other++;
                        }
                        log.append(" | drops ").append(forMe).append(" + ").append(forFriend);
                        if (forMe < 3 || forFriend < 3 || other > 0)
                            problem = "each pilgrim must find their own first-victory rewards: "
                                    + forMe + " for the fallen one, " + forFriend + " for the survivor, "
                                    + other + " for nobody";
                        if (problem == null) { step[0] = -1; done.run(); helper.m_177412_(); }
                    } else if (wait[0] > 700)
                        problem = "the death never ended with cinematics off (stage " + st + ")";
                }
                default -> { }
            }
            if (problem != null) { step[0] = -1; done.run(); helper.m_177284_(problem); }
        });
    }

    /**
     * The sealed arena refuses every shortcut: hits from outside, hits from a
     * player who came in late, breaking or building on the floor, teleports in
     * or out, knockback and mobs brought inside. She still comes down with the
     * plunge on a duellist who stands out of reach, and her lifesteal stays
     * under its cap.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "arena4", m_177042_ = 3000)
    public static void theArenaCannotBeCheesed(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos base = helper.m_177449_(BlockPos.f_121853_);
        // A separate z offset from the other arena tests; the chunk square here is 9 by 9 (±4)
        // rather than 7 by 7.
        BlockPos origin = new BlockPos(base.m_123341_() + 3000, 120, base.m_123343_() + 4800);
        var frame = new com.ralverix.world.sanctum.SanctumLayout.Frame(
                origin, net.minecraft.world.level.block.Rotation.NONE);
        com.ralverix.world.sanctum.SanctumStamper.stampAll(level, frame);
        BlockPos heartPos = frame.toWorld(com.ralverix.world.sanctum.SanctumLayout.HEART);
        if (!(level.m_7702_(heartPos) instanceof com.ralverix.arena.SanctumHeartBlockEntity heart)) {
            helper.m_177284_("the placed sanctum has no Sanctum Heart"); return;
        }
        int hx = heartPos.m_123341_() >> 4, hz = heartPos.m_123343_() >> 4;
        for (int cx = hx - 4; cx <= hx + 4; cx++)
            for (int cz = hz - 4; cz <= hz + 4; cz++) level.m_8602_(cx, cz, true);
        net.minecraft.world.phys.Vec3 mark = frame.toWorld(0.5, 0, 150.0);
        // A point 34 blocks back from the mark along the frame's z, used as the outside position
        // in the nave.
        net.minecraft.world.phys.Vec3 naveSpot = frame.toWorld(0.5, 0, 116.0);
        ServerPlayer in = standIn(helper), out = standIn(helper);
        for (ServerPlayer p : new ServerPlayer[] { in, out }) {
            var hp = p.m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(1000.0);
            p.m_21153_(1000.0f);
        }
        put(in, mark);
        put(out, naveSpot);
        int[] step = {0};
        int[] wait = {0};
        // healed sums every rise in her health during step 3; last holds her health on the
        // previous tick.
        float[] healed = {0f};
        float[] last = { 0f };
        StringBuilder log = new StringBuilder();
        Runnable done = () -> {
            for (int cx = hx - 4; cx <= hx + 4; cx++)
                for (int cz = hz - 4; cz <= hz + 4; cz++) level.m_8602_(cx, cz, false);
            heart.resetFight(level);
            in.m_146870_(); out.m_146870_();
            Ralverix.LOGGER.info("[gametest] cheese:{}", log);
        };
        helper.m_177423_(() -> {
            if (step[0] < 0) return;
            wait[0]++;
            String problem = null;
            var st = heart.stage();
            AbstractGodBoss boss = heart.boss();
            in.m_21153_(1000.0f); out.m_21153_(1000.0f);
            switch (step[0]) {
                case 0 -> {
                    if (wait[0] < 20) return;
                    heart.primeAltar();
                    if (!heart.beginFight(level, in, true) || heart.boss() == null)
                        problem = "the duel did not start";
                    else {
                        boss = heart.boss();
                        // A player standing in the nave must not join the duel
                        // or be able to hurt her.
                        if (heart.isParticipant(out)) { problem = "a player standing in the nave was drawn into the duel"; break; }
                        float before = boss.m_21223_();
                        // Either a true return or a health drop counts as a hurt, so the check
                        // holds whichever way the damage is refused.
                        boolean hurt = boss.m_6469_(
                                level.m_269111_().m_269075_(out), 30f);
                        if (hurt || boss.m_21223_() < before)
                            problem = "she was hurt from outside the veil";
                        // Nor may one who steps inside after the seal.
                        else {
                            // out is moved to frame point (6.5, 0, 154), inside the arena; before
                            // still holds her health before the first hit, which did not lower it.
                            put(out, frame.toWorld(6.5, 0, 154));
                            hurt = boss.m_6469_(
                                    level.m_269111_().m_269075_(out), 30f);
                            if (hurt || boss.m_21223_() < before || heart.isParticipant(out))
                                problem = "a player who came in after the veil sealed could hurt her";
                            else {
                                // out goes back to the nave so the inward teleport below starts
                                // from outside.
                                put(out, naveSpot);
                                var center = heart.arenaCenter();
                                var floor = net.minecraft.core.BlockPos.m_274446_(center).m_7495_();
                                var breakEvent = new net.minecraftforge.event.level.BlockEvent.BreakEvent(
                                        level, floor, level.m_8055_(floor), in);
                                // Forge's EVENT_BUS.post returns true when a listener cancelled
                                // the event; both the break of floor and the place two blocks
                                // above it must be cancelled. If only the break was cancelled the
                                // message says built on, otherwise broken.
                                boolean breakCancelled = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(breakEvent);
                                var above = floor.m_6630_(2);
                                var placeEvent = new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(
                                        net.minecraftforge.common.util.BlockSnapshot.create(
                                                level.m_46472_(), level, above),
                                        level.m_8055_(floor), in);
                                boolean placeCancelled = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(placeEvent);
                                if (!breakCancelled || !placeCancelled)
                                    problem = "the arena floor could be " + (breakCancelled ? "built on" : "broken") + " by a survival player";
                                else {
                                    // Teleports out of and into the sealed arena
                                    // must both be cancelled.
                                    boolean outCancelled = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                                            new net.minecraftforge.event.entity.EntityTeleportEvent(
                                                    in, naveSpot.f_82479_, naveSpot.f_82480_, naveSpot.f_82481_));
                                    // in tries to teleport out to the nave and out tries to
                                    // teleport in to the mark; when exactly one is allowed, the
                                    // message names that direction.
                                    boolean inCancelled = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                                            new net.minecraftforge.event.entity.EntityTeleportEvent(
                                                    out, mark.f_82479_, mark.f_82480_, mark.f_82481_));
                                    // She must not be knocked back.
                                    if (outCancelled && inCancelled) {
                                        // The attribute read through m_21133_ must be at least
                                        // 1.0.
                                        if (boss.m_21133_(Attributes.f_22278_) < 1.0)
                                            problem = "she can be knocked back";
                                        else {
                                            // A mob placed inside the arena
                                            // must be removed.
                                            var meddler = net.minecraft.world.entity.EntityType.f_20501_.m_20615_(level);
                                            if (meddler != null) {
                                                var far = frame.toWorld(-8.5, 0, 160);
                                                meddler.m_7678_(far.f_82479_, far.f_82480_, far.f_82481_, 0, 0);
                                                meddler.m_21530_();
                                                level.m_7967_(meddler);
                                            }
                                            step[0] = 1; wait[0] = 0;
                                        }
                                    } else problem = "a teleport " + (outCancelled ? "into" : "out of") + " the sealed arena was allowed";
                                }
                            }
                        }
                    }
                }
                case 1 -> {
                    // Give the arena time to deal with the mob.
                    if (wait[0] < 30) return;
                    var c = heart.arenaCenter();
                    // Counts Zombie entities within 26, 12, 26 of the arena center after the
                    // 30-tick wait.
                    int mobs = level.m_45976_(net.minecraft.world.entity.monster.Zombie.class,
                            new net.minecraft.world.phys.AABB(c, c).m_82377_(26, 12, 26)).size();
                    if (mobs > 0) { problem = "a mob brought into the arena was left there"; break; }
                    log.append(" outside, late, digging, building, pearls, shoving and mobs: refused");
                    // Lift the duellist 7 blocks up, out of her reach.
                    put(in, mark.m_82520_(0, 7.0, 0));
                    step[0] = 2; wait[0] = 0;
                }
                case 2 -> {
                    if (boss == null || st != com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT) {
                        problem = "the duel ended by itself (stage " + st + ")"; break;
                    }
                    // She must answer a duellist out of reach with the plunge.
                    put(in, mark.m_82520_(0, 7.0, 0));
                    String now = boss.runner().running() ? boss.runner().move().id : "";
                    if (now.equals("plunge") && wait[0] > 20) {
                        log.append(" | plunged on a duellist standing 7 blocks up after ").append(wait[0]).append(" ticks");
                        put(in, mark);
                        // Her health is set to 45% so her hits have room to heal her, and that
                        // value becomes the baseline for step 3.
                        boss.m_21153_(boss.m_21233_() * 0.45f);
                        last[0] = boss.m_21223_();
                        step[0] = 3; wait[0] = 0;
                    } else if (wait[0] > 400)
                        problem = "she never came down on a duellist who stood out of reach (last moves "
                                + boss.recentMoves() + ")";
                }
                case 3 -> {
                    // Her hits must heal her, but no more than the lifesteal
                    // cap allows over the 40 seconds.
                    if (boss == null || st != com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT) {
                        problem = "the duel ended by itself (stage " + st + ")"; break;
                    }
                    float h = boss.m_21223_();
                    // Only rises are added: health going 45, 50, 48, 52 adds 5 and then 4, so
                    // healed is 9; the drop to 48 is ignored.
                    if (h > last[0]) healed[0] += h - last[0];
                    last[0] = h;
                    if (wait[0] >= 800) {
                        var preset = GFConfig.preset();
                        float frac = healed[0] / boss.m_21233_();
                        // Worked example: a lifestealWindowCap of 0.04 gives 0.04 * 5 + 0.01 =
                        // 0.21, so she may regain at most 21% of her max health over the 800
                        // ticks.
                        float most = preset.lifestealWindowCap * 5f + 0.01f;
                        // Rounds to one decimal place as a percentage: a fraction of 0.1234
                        // becomes 123.4, rounds to 123, and prints as 12.3.
                        log.append(" | healed ").append(Math.round(frac * 1000f) / 10f)
                                .append("% of her health in 40 s of free hits (cap ")
                                .append(Math.round(most * 1000f) / 10f).append("%)");
                        if (frac <= 0f) problem = "her hits did not heal her at all";
                        else if (frac > most) problem = "lifesteal went past its cap: "
                                + frac + " of her health in 40 seconds, the most allowed is " + most;
                        if (problem == null) { step[0] = -1; done.run(); helper.m_177412_(); }
                    }
                }
                default -> { }
            }
            if (problem != null) { step[0] = -1; done.run(); helper.m_177284_(problem); }
        });
    }

    /**
     * Skipping the intro, transformation and death scenes leaves the fight in
     * the right stage, and a challenger who vanishes during a second ritual
     * resets the arena with no boss left behind and the altar still kindled.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "arena2", m_177042_ = 3000)
    public static void scenesCutShortLeaveNoMess(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos base = helper.m_177449_(BlockPos.f_121853_);
        BlockPos origin = new BlockPos(base.m_123341_() + 3000, 120, base.m_123343_() + 3600);
        var frame = new com.ralverix.world.sanctum.SanctumLayout.Frame(
                origin, net.minecraft.world.level.block.Rotation.NONE);
        com.ralverix.world.sanctum.SanctumStamper.stampAll(level, frame);
        BlockPos heartPos = frame.toWorld(com.ralverix.world.sanctum.SanctumLayout.HEART);
        if (!(level.m_7702_(heartPos) instanceof com.ralverix.arena.SanctumHeartBlockEntity heart)) {
            helper.m_177284_("the placed sanctum has no Sanctum Heart"); return;
        }
        int hx = heartPos.m_123341_() >> 4, hz = heartPos.m_123343_() >> 4;
        for (int cx = hx - 3; cx <= hx + 3; cx++)
            for (int cz = hz - 3; cz <= hz + 3; cz++) level.m_8602_(cx, cz, true);
        net.minecraft.world.phys.Vec3 mark = frame.toWorld(0.5, 0, 150.0);
        ServerPlayer[] mock = { standIn(helper) };
        put(mock[0], mark);

        int[] step = {0};
        int[] wait = {0};
        Runnable done = () -> {
            for (int cx = hx - 3; cx <= hx + 3; cx++)
                for (int cz = hz - 3; cz <= hz + 3; cz++) level.m_8602_(cx, cz, false);
            if (mock[0] != null && !mock[0].m_213877_()) mock[0].m_146870_();
        };
        helper.m_177423_(() -> {
            if (step[0] < 0) return;
            wait[0]++;
            String problem = null;
            var st = heart.stage();
            AbstractGodBoss boss = heart.boss();
            switch (step[0]) {
                case 0 -> {
                    // These steps act on exact wait values rather than on stage changes: start at
                    // tick 20, skip the intro at 50, check at 54, so each skip is checked four
                    // ticks after it is made.
                    if (wait[0] == 20) {
                        heart.primeAltar();
                        if (!heart.beginFight(level, mock[0], false)) problem = "the ritual did not start";
                    } else if (wait[0] == 50) {
                        // forceSkip must report that a scene was skipped; the empty branch is the
                        // success case and leaves problem null.
                        if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.INTRO && CutsceneDirector.forceSkip(mock[0])) {
                            // the intro was skipped
                        } else problem = "no intro scene to skip (stage " + st + ")";
                    } else if (wait[0] == 54) {
                        if (st != com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT
                                || boss == null || boss.getState() != AbstractGodBoss.State.FIGHT)
                            problem = "skipping the intro did not start the fight (stage " + st
                                    + ", boss " + (boss == null ? "none" : boss.getState()) + ")";
                        else { boss.debugBreak(); step[0] = 1; wait[0] = 0; }
                    }
                }
                case 1 -> {
                    if (wait[0] == 40) {
                        // On a successful skip the lambda returns at once; problem is still null,
                        // so skipping the shared check changes nothing.
                        if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.BREAK && CutsceneDirector.forceSkip(mock[0])) return;
                        problem = "no transformation scene to skip (stage " + st + ")";
                    } else if (wait[0] == 44) {
                        // After the skipped transformation she must be in phase 2 and FIGHT, the
                        // arena blighted, and getForm at least 1.
                        if (st != com.ralverix.arena.SanctumHeartBlockEntity.Stage.FIGHT
                                || boss == null || boss.getPhase() != 2
                                || boss.getState() != AbstractGodBoss.State.FIGHT
                                || !heart.isBlighted() || boss.getForm() < 1f)
                            problem = "skipping the transformation did not leave her in phase 2 (stage " + st + ")";
                        else { boss.debugBreak(); step[0] = 2; wait[0] = 0; }
                    }
                }
                case 2 -> {
                    if (wait[0] == 40) {
                        if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.DEATH && CutsceneDirector.forceSkip(mock[0])) return;
                        problem = "no death scene to skip (stage " + st + ")";
                    } else if (wait[0] == 44) {
                        // The skipped death must leave the heart in REWARD with no boss.
                        if (st != com.ralverix.arena.SanctumHeartBlockEntity.Stage.REWARD || boss != null)
                            problem = "skipping the death did not end the fight (stage " + st + ")";
                        else { step[0] = 3; wait[0] = 0; }
                    }
                }
                // Waits for the reward stage to end before making a fresh challenger for the
                // second ritual.
                case 3 -> {
                    if (st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.IDLE) {
                        // A fresh challenger for the second ritual.
                        mock[0].m_146870_();
                        mock[0] = standIn(helper);
                        put(mock[0], mark);
                        step[0] = 4; wait[0] = 0;
                    } else if (wait[0] > 700) problem = "the reward stage never ended";
                }
                case 4 -> {
                    // The second ritual, left by its challenger mid-scene.
                    if (wait[0] == 20) {
                        heart.primeAltar();
                        if (!heart.beginFight(level, mock[0], false)) problem = "the second ritual did not start";
                    } else if (wait[0] == 50) {
                        // The challenger is removed 30 ticks after the second ritual began, during
                        // its intro.
                        mock[0].m_146870_(); // the challenger vanishes
                    } else if (wait[0] > 50 && st == com.ralverix.arena.SanctumHeartBlockEntity.Stage.IDLE) {
                        // The arena must reset to IDLE with no boss and the altar still kindled,
                        // since nobody was beaten.
                        if (boss != null) { problem = "a boss was left behind after the challenger vanished"; }
                        else if (!heart.isKindled()) problem = "the altar went out although nobody was beaten";
                        else {
                            Ralverix.LOGGER.info("[gametest] scenes cut short: the arena reset {} ticks after the challenger vanished", wait[0] - 50);
                            step[0] = -1;
                            done.run();
                            helper.m_177412_();
                        }
                    } else if (wait[0] > 400)
                        problem = "the arena did not reset after the challenger vanished (stage " + st + ")";
                }
                default -> { }
            }
            if (problem != null) { step[0] = -1; done.run(); helper.m_177284_(problem); }
        });
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "fight2", m_177042_ = 400)
    public static void maelthiasBladeHitsWhatItPassesThrough(GameTestHelper helper) {
        MaelthiaEntity boss = helper.m_177176_(ModEntities.MAELTHIA.get(), new BlockPos(0, 2, 0));
        ServerPlayer mock = standIn(helper);
        mock.m_21051_(Attributes.f_22276_).m_22100_(400.0);
        mock.m_21153_(400.0f);

        int[] t = {0};
        boolean[] started = {false};
        helper.m_177423_(() -> {
            t[0]++;
            if (t[0] < 30 || mock.m_213877_()) return;
            if (!started[0]) {
                // Stand 2.8 blocks in front of her and start her first cadence.
                started[0] = true;
                put(mock, boss.m_20182_().m_82549_(boss.forward().m_82490_(2.8)));
                boss.beginFight(1);
                boss.forceTarget(mock);
                boss.forceMove("cadence_a1");
                return;
            }
            // Any health below 400 passes, and the amount lost and the tick are logged; with no
            // loss by tick 300 the test fails.
            if (mock.m_21223_() < 400f) {
                float lost = 400f - mock.m_21223_();
                Ralverix.LOGGER.info("[gametest] cadence_a1 took {} health from the stand-in at tick {}",
                        lost, t[0]);
                mock.m_146870_();
                boss.m_146870_();
                helper.m_177412_();
            } else if (t[0] > 300) {
                mock.m_146870_();
                boss.m_146870_();
                helper.m_177284_("the blade passed through the stand-in without hurting it");
            }
        });
    }
}
