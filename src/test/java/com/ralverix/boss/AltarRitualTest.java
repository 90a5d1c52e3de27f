/*
 * Drives both altar rituals and a blight reset end to end on a shared server. Each test places a
 * structure with the mod's command, finds its heart near the place point, and has fake players
 * click the altar through the server's block-use path. The sanctum test feeds a sigil and then an
 * ember, and both watchers vote the intro into the fight. The citadel test feeds a hand and then a
 * slip, and waits out the ritual timer. Every test restores its heart, and any config it changed,
 * in finally, because the server and config outlive each test.
 */
package com.ralverix.boss;

import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import com.ralverix.arena.ArenaHeart;
import com.ralverix.arena.ArenaZones;
import com.ralverix.arena.CitadelHeartBlockEntity;
import com.ralverix.arena.SanctumHeartBlockEntity;
import com.ralverix.arena.SanctumZones;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.block.SanctumBlocks;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.config.GFConfig;
import com.ralverix.network.C2SAction;
import com.ralverix.network.S2CCine;
import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModItems;
import com.ralverix.world.sanctum.SanctumLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J9, J10: a player at the altar starts the ritual, and the bound fight begins when the intro ends. */
class AltarRitualTest {
    /**
     * One server is shared by all three tests, so each places its structure at a different x
     * thousands of blocks apart.
     */
    private static final TestServer S = TestServer.get();
    /**
     * The vote a cutscene viewer sends to cut the intro short.
     */
    private static final C2SAction SKIP = new C2SAction(C2SAction.Kind.SKIP_VOTE, 1f, 0f);

    /** Builds a structure with the mod's place command, as an operator standing at (x, 100, 300000). */
    static void placeWith(String command, double x) {
        // Try-with-resources closes the operator right after the command, before any of the test's
        // own players join.
        try (Pilgrim op = Pilgrim.join(S.level(), x, 100, 300000.5).op()) {
            assertTrue(op.run(command).contains("placed"), command);
        }
        S.tick(1); // the heart's onLoad registers it
    }

    /** A right click on the block with the stack in hand, as the server handles the client's use. */
    static InteractionResult use(Pilgrim w, BlockPos block, ItemStack held) {
        // The stack object put in hand is the caller's own, so a consumed item shows up in the
        // caller's variable as shrunk or empty.
        w.m_21008_(InteractionHand.MAIN_HAND, held);
        return w.f_8941_.m_7179_(w, w.m_284548_(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(block), Direction.UP, block, false));
    }

    private static List<String> altarTalk(Pilgrim w) {
        // Drops any chat line mentioning advancements, so the assertion compares only the altar's
        // replies in arrival order.
        return w.heard.stream().filter(t -> !t.contains("advancement")).toList();
    }

    @Test
    void theSanctumAltarTakesSigilThenEmberAndBothPilgrimsVoteTheIntroIntoTheFight() {
        ServerLevel level = S.level();
        placeWith("ralverix place", 300000.5);
        SanctumHeartBlockEntity heart = SanctumZones.nearest(level, new Vec3(300000.5, 100, 300160.5), 50);
        assertNotNull(heart, "the placed sanctum's heart is loaded");
        SanctumLayout.Frame f = heart.frame();
        BlockPos altar = f.toWorld(SanctumLayout.ALTAR);
        // Positions are relative to the layout: the votary stands at z 188.5 and the witness at
        // 150.5, yet both must receive the cutscene.
        Vec3 at = f.toWorld(0.5, 0, 188.5), core = f.toWorld(0.5, 0, 150.5);
        Pilgrim votary = Pilgrim.join(level, at.f_82479_, at.f_82480_, at.f_82481_);
        Pilgrim witness = Pilgrim.join(level, core.f_82479_, core.f_82480_, core.f_82481_);
        try {
            S.tick(2);
            ItemStack ember = new ItemStack(ModItems.VOTIVE_EMBER.get());
            // An ember before the sigil gets CONSUME but keeps its count of 1: the click is
            // swallowed and nothing is taken.
            assertEquals(InteractionResult.CONSUME, use(votary, altar, ember));
            assertEquals(1, ember.m_41613_(), "an ember is refused before the sigil");
            ItemStack sigil = new ItemStack(ModItems.DAWNLESS_SIGIL.get());
            assertEquals(InteractionResult.SUCCESS, use(votary, altar, sigil));
            assertTrue(sigil.m_41619_(), "the sigil is socketed");
            assertEquals(SanctumHeartBlockEntity.Stage.IDLE, heart.stage());
            // An empty hand on the attuned altar gives CONSUME and the "needs a Votive Ember"
            // line, which is the third expected reply; the ember that succeeds adds no reply.
            assertEquals(InteractionResult.CONSUME, use(votary, altar, ItemStack.f_41583_));
            assertEquals(InteractionResult.SUCCESS, use(votary, altar, ember));
            assertTrue(ember.m_41619_(), "the ember is spent");
            assertEquals(List.of("The altar needs a Dawnless Sigil.", "The sigil settles. The altar is attuned.",
                    "The altar needs a Votive Ember."),
                    altarTalk(votary));

            assertEquals(SanctumHeartBlockEntity.Stage.INTRO, heart.stage());
            AbstractGodBoss boss = heart.boss();
            assertInstanceOf(MaelthiaEntity.class, boss);
            assertEquals(AbstractGodBoss.State.CINEMATIC, boss.getState());
            for (Pilgrim w : List.of(votary, witness))
                assertEquals("maelthia_intro", w.of(S2CCine.Kind.CUTSCENE_START).get(0).s1(), "both pilgrims watch");

            votary.send(SKIP);
            S.tick(3);
            assertEquals(SanctumHeartBlockEntity.Stage.INTRO, heart.stage(), "one vote of two skips nothing");
            // SKIP_STATE carries votes cast (i1) and votes needed (i2), so after one vote it reads
            // 1 of 2.
            S2CCine state = witness.of(S2CCine.Kind.SKIP_STATE).get(0);
            assertEquals(List.of(1, 2), List.of(state.i1(), state.i2()));
            witness.send(SKIP);
            S.tick(3);
            assertEquals(SanctumHeartBlockEntity.Stage.FIGHT, heart.stage());
            assertEquals(AbstractGodBoss.State.FIGHT, boss.getState());
            assertEquals(1, votary.of(S2CCine.Kind.CUTSCENE_STOP).size());
            assertEquals("vigil", votary.of(S2CCine.Kind.MUSIC).get(0).s1());
        } finally {
            // The altar is reset whether or not the test passed, so a later test at this heart
            // starts from IDLE.
            heart.resetAltar(level, false);
            votary.close();
            witness.close();
        }
    }

    @Test
    void aResetLiftsTheBlightAlsoWhenTheArenaIsNotRestampedFromItsBlueprint() {
        ServerLevel level = S.level();
        placeWith("ralverix place", 306000.5);
        SanctumHeartBlockEntity heart = SanctumZones.nearest(level, new Vec3(306000.5, 100, 300160.5), 50);
        Vec3 at = heart.frame().toWorld(0.5, 0, 188.5);
        Pilgrim duelist = Pilgrim.join(level, at.f_82479_, at.f_82480_, at.f_82481_).op();
        // Turning off restore-from-blueprint means the reset must clear blight on the existing
        // blocks. The finally block turns it back on because the config is shared.
        GFConfig.COMMON.restoreArenaFromBlueprint.set(false);
        try {
            duelist.run("ralverix ritual fight");
            assertEquals("The duel begins.", duelist.last());
            duelist.run("ralverix boss break");
            duelist.send(SKIP);
            S.tick(3);
            assertTrue(heart.isBlighted(), "her second phase blights the arena");
            Vec3 c = heart.arenaCenter();
            List<BlockPos> glass = new ArrayList<>();
            // Scans x and z from -40 to 40 and y from -5 to 30 around the arena centre. It records
            // each emberglass block with BLIGHTED set, so the same positions can be rechecked
            // after the reset.
            for (int x = -40; x <= 40; x++) for (int y = -5; y <= 30; y++) for (int z = -40; z <= 40; z++) {
                BlockPos b = BlockPos.m_274561_(c.f_82479_ + x, c.f_82480_ + y, c.f_82481_ + z);
                BlockState st = level.m_8055_(b);
                if (st.m_60713_(ModBlocks.EMBERGLASS.get()) && st.m_61143_(SanctumBlocks.Emberglass.BLIGHTED)) glass.add(b);
            }
            assertFalse(glass.isEmpty(), "the arena's emberglass is blighted");
            heart.resetFight(level);
            assertFalse(heart.isBlighted());
            assertTrue(glass.stream().noneMatch(b -> level.m_8055_(b).m_61143_(SanctumBlocks.Emberglass.BLIGHTED)),
                    "the emberglass clears with the fight");
        } finally {
            GFConfig.COMMON.restoreArenaFromBlueprint.set(true);
            heart.resetAltar(level, false);
            duelist.close();
        }
    }

    @Test
    void theHoursAltarTakesAHandThenASlipAndAfterTheRitualHerFightBegins() {
        ServerLevel level = S.level();
        placeWith("ralverix citadel place", 303000.5);
        // The citadel heart is looked up 12 blocks higher and 176 along +Z. ArenaZones returns a
        // general ArenaHeart, so the cast check fails if a different heart type is nearest.
        ArenaHeart found = ArenaZones.nearest(level, new Vec3(303000.5, 112, 300176.5), 50);
        CitadelHeartBlockEntity heart = assertInstanceOf(CitadelHeartBlockEntity.class, found);
        BlockPos altar = heart.altarPos();
        Vec3 at = heart.frame().toWorld(0.5, 0, 162);
        Pilgrim petitioner = Pilgrim.join(level, at.f_82479_, at.f_82480_, at.f_82481_);
        try {
            S.tick(2);
            ItemStack slip = new ItemStack(ModItems.PETITION_SLIP.get());
            // Order is enforced here too: a slip offered before the hand is refused.
            assertEquals(InteractionResult.CONSUME, use(petitioner, altar, slip));
            ItemStack hand = new ItemStack(ModItems.STOPPED_HAND.get());
            assertEquals(InteractionResult.SUCCESS, use(petitioner, altar, hand));
            assertTrue(hand.m_41619_(), "the hand is taken");
            assertEquals(InteractionResult.CONSUME, use(petitioner, altar, ItemStack.f_41583_));
            assertEquals(InteractionResult.SUCCESS, use(petitioner, altar, slip));
            assertTrue(slip.m_41619_(), "the slip is taken");
            // The slip starts the ritual timer at its full length instead of summoning at once; a
            // further slip while it runs is refused.
            assertEquals(CitadelHeartBlockEntity.RITUAL_TICKS, heart.ritualTicks());
            assertEquals(InteractionResult.CONSUME, use(petitioner, altar, new ItemStack(ModItems.PETITION_SLIP.get())));
            assertEquals(List.of("The altar is silent. It wants a Stopped Hand.", "The hand is taken. The altar is attuned.",
                    "The altar waits for a Petition Slip.", "The hour is struck.", "The hour is already being kept."),
                    altarTalk(petitioner));

            // One tick short of the timer the heart is still IDLE with no boss. The next tick
            // gives INTRO, so the countdown is exactly RITUAL_TICKS ticks.
            S.tick(CitadelHeartBlockEntity.RITUAL_TICKS - 1);
            assertEquals(ArenaHeart.Stage.IDLE, heart.stage(), "the ritual runs its time");
            assertNull(heart.boss());
            S.tick(1);
            assertEquals(ArenaHeart.Stage.INTRO, heart.stage());
            AbstractGodBoss boss = assertInstanceOf(RaikoEntity.class, heart.boss());
            assertEquals("raiko_intro", petitioner.of(S2CCine.Kind.CUTSCENE_START).get(0).s1());
            // With a single viewer, this one vote ends the intro.
            petitioner.send(SKIP);
            S.tick(3);
            assertEquals(ArenaHeart.Stage.FIGHT, heart.stage());
            assertEquals(AbstractGodBoss.State.FIGHT, boss.getState());
            assertTrue(heart.isParticipant(petitioner));
        } finally {
            heart.resetFight(level);
            petitioner.close();
        }
    }
}
