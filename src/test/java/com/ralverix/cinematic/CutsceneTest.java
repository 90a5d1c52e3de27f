/*
 * Plays the test cutscene on the shared test server and checks what a joined operator pilgrim is
 * sent. The first test expects a start, then a dialogue line and a title each on its own tick,
 * then a single stop once the scene's length is reached. The second test sets the skip mode in the
 * common config and votes to skip under NOBODY and OPS_ONLY. It then puts the old mode back so
 * later tests see it.
 */
package com.ralverix.cinematic;

import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import com.ralverix.config.GFConfig;
import com.ralverix.network.C2SAction;
import com.ralverix.network.S2CCine;

import org.junit.jupiter.api.Test;

/** J23: a scene fires its beats on their ticks and stops at its length; votes skip as the mode allows. */
class CutsceneTest {
    /**
     * Both tests share this server, and each joins its pilgrim at its own x, 100 blocks apart.
     */
    private static final TestServer S = TestServer.get();

    @Test
    void aScenesBeatsFireOnTheirTicksAndItStopsAtItsLength() {
        Pilgrim w = Pilgrim.join(S.level(), 309500.5, -60, 300000.5).op();
        try {
            w.run("ralverix cutscene test");
            S2CCine start = w.of(S2CCine.Kind.CUTSCENE_START).get(0);
            assertEquals("test", start.s1());
            assertEquals(309500.5, start.x(), "with no boss near, the scene is centred on its viewer");
            // The ticks add up. After 5 and then 1, the dialogue beat comes at tick 6. After 79
            // more and then 1, the title comes at tick 86. After 73 more the viewer is still
            // watching at tick 159, and the 160th tick ends the scene.
            S.tick(5);
            assertTrue(w.of(S2CCine.Kind.DIALOGUE).isEmpty(), "no line before its beat");
            S.tick(1);
            assertEquals("cutscene.ralverix.test.line", w.of(S2CCine.Kind.DIALOGUE).get(0).s1());
            S.tick(79);
            assertTrue(w.of(S2CCine.Kind.TITLE).isEmpty());
            S.tick(1);
            assertEquals("entity.ralverix.maelthia.title", w.of(S2CCine.Kind.TITLE).get(0).s1());
            S.tick(73);
            assertTrue(CutsceneDirector.isWatching(w));
            S.tick(1);
            assertFalse(CutsceneDirector.isWatching(w), "the scene ends at its length");
            assertEquals(1, w.of(S2CCine.Kind.CUTSCENE_STOP).size());
        } finally {
            w.close();
        }
    }

    @Test
    void votesSkipOnlyAsTheModeAllowsButAForcedSkipAlwaysEndsTheScene() {
        Pilgrim w = Pilgrim.join(S.level(), 309600.5, -60, 300000.5).op();
        C2SAction vote = new C2SAction(C2SAction.Kind.SKIP_VOTE, 1f, 0f);
        // The mode is saved before the try so the finally can restore it even when an assertion
        // fails.
        GFConfig.SkipMode was = GFConfig.COMMON.skipMode.get();
        try {
            GFConfig.COMMON.skipMode.set(GFConfig.SkipMode.NOBODY);
            w.run("ralverix cutscene test");
            w.send(vote);
            // Three ticks pass before watching is checked, so the vote has had time to be handled.
            S.tick(3);
            assertTrue(CutsceneDirector.isWatching(w), "nobody may skip");
            w.run("ralverix cutscene skip");
            assertFalse(CutsceneDirector.isWatching(w), "but the command skips for anyone");
            assertEquals(1, w.of(S2CCine.Kind.CUTSCENE_STOP).size());

            GFConfig.COMMON.skipMode.set(GFConfig.SkipMode.OPS_ONLY);
            w.run("ralverix cutscene test");
            // The next vote must come from a player who is no operator, as the assertion below
            // expects. w.op() then makes the same viewer's vote count.
            S.m_6846_().m_5750_(w.m_36316_());
            w.send(vote);
            S.tick(3);
            assertTrue(CutsceneDirector.isWatching(w), "a player who is no operator may not skip");
            w.op().send(vote);
            S.tick(3);
            assertFalse(CutsceneDirector.isWatching(w), "an operator skips alone");
        } finally {
            GFConfig.COMMON.skipMode.set(was);
            w.close();
        }
    }
}
