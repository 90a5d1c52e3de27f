/*
 * Runs the fx and cutscene commands as an operator pilgrim and inspects the effect packets its
 * client received. Clearing the received list before each command drops what login or the previous
 * command sent, so index 0 is the packet under test.
 */
package com.ralverix.command;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.ralverix.network.Fx;
import com.ralverix.network.S2CFx;

import org.junit.jupiter.api.Test;

/** J5: {@code fx <name> [blight]} and {@code cutscene <id> | skip}, seen from the player's client. */
class FxCommandsTest {
    private static final TestServer S = TestServer.get();

    @Test
    void fxSendsTheNamedEffectNineBlocksAhead() {
        try (Pilgrim p = Pilgrim.join(S.level(), 106000.5, -60, 0.5).op()) {
            p.received.clear(); // what the login sent
            assertEquals("Effect: ring", p.run("ralverix fx ring"));
            S2CFx ring = p.got(S2CFx.class).get(0);
            assertEquals(Fx.RING, ring.kind());
            // The pilgrim stands at z 0.5, so 9.5 is nine blocks on.
            assertEquals(9.5, ring.z(), 1e-6, "nine blocks along the look");
            assertEquals(0xFFFF8A2B, ring.color());
            p.received.clear();
            p.run("ralverix fx ring blight");
            assertEquals(0xFFE83A7A, p.got(S2CFx.class).get(0).color(), "blight takes the second palette");

            p.received.clear();
            // all sends the listed kinds but neither SHAKE nor FLASH, while naming shake sends
            // SHAKE alone.
            p.run("ralverix fx all");
            List<Fx> kinds = p.got(S2CFx.class).stream().map(S2CFx::kind).toList();
            assertTrue(kinds.containsAll(List.of(Fx.RING, Fx.PILLAR, Fx.LOTUS, Fx.LIGHT_SHAFT, Fx.GATHER)), kinds.toString());
            assertFalse(kinds.contains(Fx.SHAKE) || kinds.contains(Fx.FLASH), "shake and flash only when named");
            p.received.clear();
            p.run("ralverix fx shake");
            assertEquals(List.of(Fx.SHAKE), p.got(S2CFx.class).stream().map(S2CFx::kind).toList());
        }
    }

    @Test
    void anUnknownOrAbsentCutsceneAnswersWithItsMessage() {
        try (Pilgrim p = Pilgrim.join(S.level(), 106500.5, -60, 0.5).op()) {
            assertEquals("Unknown cutscene: nope", p.run("ralverix cutscene nope"));
            // skip with nothing playing answers with a message.
            assertEquals("No cutscene is running for you.", p.run("ralverix cutscene skip"));
        }
    }
}
