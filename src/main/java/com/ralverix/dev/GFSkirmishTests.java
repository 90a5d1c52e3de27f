package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.registry.ModEntities;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The boss skirmish in the world: these tests put a real boss and a real mob in the End and watch
 * what actually happens between them.
 *
 * <p>The tests set the grudge themselves and assert the results — whether the boss took the mob
 * as target, what the mob's blows did, that a mob in the arena never became a foe. Here the husk
 * is trusted to die.
 */
@GameTestHolder("ralverix")
@PrefixGameTestTemplate(false)
public class GFSkirmishTests {

    /** Floor height in the End. */
    private static final int FLOOR_Y = 120;
    /** Floor radius. */
    private static final int FLOOR_RADIUS = 30;

    private static BlockPos centre(int slot) {
        // Slots sit 400 blocks apart along x, so slot 1 centres at (52400, 120, 52000). Each
        // slot's 7 by 7 chunk square and 30-block floor stay clear of its neighbours.
        return new BlockPos(52_000 + slot * 400, FLOOR_Y, 52_000);
    }

    private static ServerLevel end(GameTestHelper helper) {
        ServerLevel end = helper.m_177100_().m_7654_().m_129880_(Level.f_46430_);
        if (end == null) throw new IllegalStateException("no End level on the test server");
        return end;
    }

    /** Force a square of chunks around the slot to stay loaded (or release them), and lay the floor. */
    private static void floor(ServerLevel end, int slot, boolean on) {
        BlockPos c = centre(slot);
        // Shifting right by 4 turns a block coordinate into a chunk coordinate: 52000 >> 4 = 3250.
        int cx = c.m_123341_() >> 4;
        int cz = c.m_123343_() >> 4;
        // Offsets -3 to 3 give 49 chunks, at least 48 blocks each way from the centre, which
        // covers the 30-block floor.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                end.m_8602_(cx + dx, cz + dz, on);
                if (on) end.m_6325_(cx + dx, cz + dz);
            }
        }
        // The release pass only touches chunks; the floor blocks are left in place.
        if (!on) return;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -FLOOR_RADIUS; dx <= FLOOR_RADIUS; dx++) {
            for (int dz = -FLOOR_RADIUS; dz <= FLOOR_RADIUS; dz++) {
                // Only cells inside the disc are laid; the edge counts, since 30 * 30 = 900
                // passes.
                if (dx * dx + dz * dz <= FLOOR_RADIUS * FLOOR_RADIUS) {
                    // The floor goes one below FLOOR_Y, so mobs placed at FLOOR_Y stand on it.
                    end.m_7731_(m.m_122178_(c.m_123341_() + dx, FLOOR_Y - 1, c.m_123343_() + dz),
                            Blocks.f_50470_.m_49966_(), 2);
                }
            }
        }
    }

    private static <T extends AbstractGodBoss> T boss(ServerLevel end, EntityType<T> type,
                                                      int slot, double dx) {
        BlockPos c = centre(slot);
        T e = type.m_20615_(end);
        if (e == null) throw new IllegalStateException("could not create " + type);
        // The 0.5 centres the boss on the block; dx shifts her along x only, so -5 and 5 set two
        // bosses 10 blocks apart.
        e.m_7678_(c.m_123341_() + 0.5 + dx, FLOOR_Y, c.m_123343_() + 0.5, 0f, 0f);
        end.m_7967_(e);
        return e;
    }

    /** A persistent husk a few blocks in front of the boss. */
    private static Husk husk(ServerLevel end, AbstractGodBoss boss, double ahead, float hp) {
        Husk h = EntityType.f_20458_.m_20615_(end);
        if (h == null) throw new IllegalStateException("could not create a husk");
        Vec3 f = boss.forward();
        // The husk is placed ahead along the boss's forward x and z only; its height is always
        // FLOOR_Y.
        h.m_7678_(boss.m_20185_() + f.f_82479_ * ahead, FLOOR_Y, boss.m_20189_() + f.f_82481_ * ahead, 180f, 0f);
        AttributeInstance maxHp = h.m_21051_(Attributes.f_22276_);
        if (maxHp != null) maxHp.m_22100_(hp);
        h.m_21153_(hp);
        h.m_21530_();
        end.m_7967_(h);
        return h;
    }

    private static void clean(ServerLevel end, int slot, Mob... mobs) {
        // Null and already-handled mobs are skipped, so a call with a missing husk still releases
        // the slot.
        for (Mob m : mobs) if (m != null && !m.m_213877_()) m.m_146870_();
        floor(end, slot, false);
    }

    /**
     * The motion, common to all three tasks: a husk appears, makes itself the boss's foe, and the
     * boss must prove her temper — she takes it as her target, it loses its life to her, and she
     * goes back to her vigil.
     */
    private static void skirmish(GameTestHelper helper, int slot, boolean regent, String what,
                                 BiConsumer<AbstractGodBoss, Husk> provoke) {
        ServerLevel end = end(helper);
        floor(end, slot, true);
        AbstractGodBoss boss = regent
                ? boss(end, ModEntities.RAIKO.get(), slot, 0)
                : boss(end, ModEntities.MAELTHIA.get(), slot, 0);

        // One-element arrays let the tick lambda keep state from tick to tick, since it can only
        // capture effectively final locals.
        Husk[] foe = new Husk[1];
        int[] t = {0};
        // -1 means not yet seen; each records only the first tick it happened.
        int[] woke = {-1}, struck = {-1}, died = {-1}, idle = {-1};
        UUID[] foeId = new UUID[1];
        helper.m_177423_(() -> {
            if (boss.m_213877_()) return;
            t[0]++;
            // The husk appears once, at tick 10, and is provoked that same tick; checks start on
            // the next tick.
            if (t[0] == 10) {
                foe[0] = husk(end, boss, 7, 30f);
                foeId[0] = foe[0].m_20148_();
                // the provocation is set directly; what the test then measures is the boss
                provoke.accept(boss, foe[0]);
                return;
            }
            if (t[0] < 10) return;
            Husk h = foe[0];
            if (woke[0] < 0 && boss.getState() == AbstractGodBoss.State.FIGHT
                    && boss.getCombatTarget() == h) woke[0] = t[0];
            if (struck[0] < 0 && h.m_21188_() == boss) struck[0] = t[0];
            if (died[0] < 0 && (h.m_21224_() || h.m_213877_())) died[0] = t[0];
            // The boss counts as back to her vigil only after the husk is dead, so being dormant
            // before the fight never counts.
            if (died[0] >= 0 && idle[0] < 0 && boss.getState() == AbstractGodBoss.State.DORMANT) {
                idle[0] = t[0];
            }
            // Waiting stops at tick 1500, which leaves margin under the 1700-tick limit.
            if (idle[0] < 0 && t[0] < 1500) return; // husks can take a while to die
            Ralverix.LOGGER.info(
                    "[gametest] skirmish {}: woke at {}, first blow at {}, the husk dead at {} (by her: {}), back to her vigil at {}",
                    what, woke[0], struck[0], died[0],
                    h.m_21188_() == boss, idle[0]);
            // Cleanup comes before every verdict, so each exit path releases the slot.
            clean(end, slot, boss, h);
            // She must take the husk as target by tick 60, within 50 ticks of being provoked.
            if (woke[0] < 0 || woke[0] > 60) {
                helper.m_177284_(what + ": she did not take the husk as her target (woke " + woke[0] + ")");
                return;
            }
            if (struck[0] < 0) {
                helper.m_177284_(what + ": she never struck the husk");
                return;
            }
            if (died[0] < 0) {
                helper.m_177284_(what + ": the husk did not die in 1500 ticks");
                return;
            }
            // She must be dormant within 140 ticks of the husk's death.
            if (idle[0] < 0 || idle[0] - died[0] > 140) {
                helper.m_177284_(what + ": she did not go back to her vigil after the husk died "
                        + "(idle " + idle[0] + ", died " + died[0] + ")");
                return;
            }
            helper.m_177412_();
        });
    }

    /** A mob that challenges Maelthia is answered. */
    @GameTest(m_177046_ = "empty", m_177043_ = "skirmish_1", m_177042_ = 1700)
    public static void maelthiaAnswersAMobThatTargetsHer(GameTestHelper helper) {
        skirmish(helper, 0, false, "maelthia, targeted", (boss, h) -> h.m_6710_(boss));
    }

    /** Maelthia takes the stick her way: a foe is a foe, whoever holds it. */
    @GameTest(m_177046_ = "empty", m_177043_ = "skirmish_2", m_177042_ = 1700)
    public static void maelthiaTakesTheStick(GameTestHelper helper) {
        skirmish(helper, 1, false, "maelthia, the stick", (boss, h) -> {
            boss.m_6710_(h);
            h.m_6710_(boss);
        });
    }

    /** Maelthia can be hurt by a mob too, and the first blow wakes her where she stands. */
    @GameTest(m_177046_ = "empty", m_177043_ = "skirmish_3", m_177042_ = 400)
    public static void aBlowWakesHerAndHurts(GameTestHelper helper) {
        ServerLevel end = end(helper);
        int slot = 2;
        floor(end, slot, true);
        MaelthiaEntity boss = boss(end, ModEntities.MAELTHIA.get(), slot, 0);

        int[] t = {0};
        int[] blows = {0};
        Husk[] foe = new Husk[1];
        boolean[] woke = {false};
        helper.m_177423_(() -> {
            t[0]++;
            if (t[0] < 10) return;
            // The husk is made once, on tick 10, the same tick as the first blow.
            if (foe[0] == null) foe[0] = husk(end, boss, 3, 30f);
            Husk h = foe[0];

            // One blow every 20 ticks, at ticks 10, 30, 50 and so on; eight blows end by tick 150,
            // well inside the 400-tick limit.
            if (t[0] % 20 != 10) return;
            blows[0]++;
            float before = boss.getHealthFraction();
            boolean ok = boss.m_6469_(end.m_269111_().m_269333_(h), 8f);
            float after = boss.getHealthFraction();
            boolean aware = boss.getState() == AbstractGodBoss.State.FIGHT
                    && boss.getCombatTarget() == h;
            // Waking is judged only on the first blow; later blows cannot make up for it.
            if (blows[0] == 1) woke[0] = aware;
            // A blow lands only if the call reports success and her health fraction actually
            // dropped.
            boolean landed = ok && after < before;
            // The test ends on the first blow that lands, or after the eighth.
            if (!landed && blows[0] < 8) return;
            Ralverix.LOGGER.info(
                    "[gametest] skirmish blow: the first woke her against the husk {}; blow {} "
                            + "landed {}, health {} -> {}", woke[0], blows[0], landed, before, after);
            clean(end, slot, boss, h);
            if (!woke[0]) {
                helper.m_177284_("the first blow did not make the husk her foe");
                return;
            }
            if (!landed) {
                helper.m_177284_("none of " + blows[0] + " husk blows hurt her");
                return;
            }
            helper.m_177412_();
        });
    }

    /** The Regent answers a mob that holds the stick too. */
    @GameTest(m_177046_ = "empty", m_177043_ = "skirmish_4", m_177042_ = 1700)
    public static void theRegentAnswersAMobToo(GameTestHelper helper) {
        skirmish(helper, 3, true, "regent, the stick",
                (boss, h) -> {
                    boss.m_6710_(h);
                    h.m_6710_(boss);
                });
    }

    /** A boss can fight a boss. */
    @GameTest(m_177046_ = "empty", m_177043_ = "skirmish_5", m_177042_ = 1400)
    public static void twoBossesFightEachOther(GameTestHelper helper) {
        ServerLevel end = end(helper);
        int slot = 4;
        floor(end, slot, true);
        MaelthiaEntity maelthia = boss(end, ModEntities.MAELTHIA.get(), slot, -5);
        RaikoEntity regent = boss(end, ModEntities.RAIKO.get(), slot, 5);

        int[] t = {0};
        int[] set = {-1};
        helper.m_177423_(() -> {
            t[0]++;
            // Both targets are set in one tick, so neither boss picks a target of its own first.
            if (t[0] == 10) {
                // set them on each other directly; the test asks only about the engagement itself
                maelthia.m_6710_(regent);
                regent.m_6710_(maelthia);
                return;
            }
            if (t[0] < 10) return;
            if (set[0] < 0 && maelthia.getCombatTarget() == regent
                    && regent.getCombatTarget() == maelthia) set[0] = t[0];
            boolean hurt = maelthia.getHealthFraction() < 1f
                    && regent.getHealthFraction() < 1f;
            // Waiting stops at tick 1300, inside the 1400-tick limit.
            if (!hurt && t[0] < 1300) return;
            Ralverix.LOGGER.info(
                    "[gametest] skirmish of bosses: set on each other at {}, both hurt by {}: "
                            + "maelthia {}, regent {}",
                    set[0], t[0], maelthia.getHealthFraction(), regent.getHealthFraction());
            clean(end, slot, maelthia, regent);
            if (set[0] < 0) {
                helper.m_177284_("the two bosses did not take each other as targets");
            } else if (!hurt) {
                helper.m_177284_("the two bosses did not hurt each other in 1300 ticks ("
                        + maelthia.getHealthFraction() + ", " + regent.getHealthFraction() + ")");
            } else {
                helper.m_177412_();
            }
        });
    }

    /** In her arena a mob is nothing: no foe, no target, and it cannot hurt her. */
    @GameTest(m_177046_ = "empty", m_177043_ = "skirmish_6", m_177042_ = 200)
    public static void inHerArenaMobsAreNothing(GameTestHelper helper) {
        ServerLevel end = end(helper);
        int slot = 5;
        floor(end, slot, true);
        MaelthiaEntity boss = boss(end, ModEntities.MAELTHIA.get(), slot, 0);

        int[] t = {0};
        helper.m_177423_(() -> {
            t[0]++;
            if (t[0] < 10) return;
            // Every path below ends the test, so this runs only once, at tick 10.
            Husk h = husk(end, boss, 3, 30f);
            // bind her to an arena at the slot and put her mid-fight, then let the husk provoke her
            boss.bind(centre(slot).m_6625_(3), UUID.randomUUID(), boss.m_20182_(),
                    26.0, boss.m_20186_());
            boss.debugState(AbstractGodBoss.State.FIGHT);
            boss.m_6710_(h);
            h.m_6710_(boss);
            boolean allowed = boss.skirmishAllowed();
            boolean foe = boss.isFoe(h);
            boolean canPay = boss.canDamage(h);
            float before = boss.getHealthFraction();
            boolean struck = boss.m_6469_(end.m_269111_().m_269333_(h), 8f);
            boolean aimed = boss.getCombatTarget() == h;

            Ralverix.LOGGER.info(
                    "[gametest] skirmish in the arena: allowed {}, foe {}, can strike {}, "
                            + "hurt by it {}, targets it {}", allowed, foe, canPay, struck, aimed);
            clean(end, slot, boss, h);
            // Any single sign of engagement fails the test, including a drop in health that the
            // damage call did not report.
            if (allowed || foe || canPay || struck || aimed
                    || boss.getHealthFraction() < before) {
                helper.m_177284_("in her arena a mob became part of the duel (allowed " + allowed
                        + ", foe " + foe + ", strike " + canPay + ", hurt " + struck
                        + ", targeted " + aimed + ")");
                return;
            }
            helper.m_177412_();
        });
    }
}
