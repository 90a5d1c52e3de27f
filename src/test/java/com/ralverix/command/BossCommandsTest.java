/*
 * Runs the boss subcommands as an operator pilgrim joined far out on x, then finds the spawned
 * Maelthia in a box around the pilgrim. The first test spawns her, then walks, damages, phases,
 * attacks, replaces, resets and removes her, checking each reply against her state. The second
 * checks tab completion before and after a spawn. The third checks the replies for a missing boss,
 * an unknown clip and an unknown move. Each test removes the boss in a finally even if an
 * assertion fails.
 */
package com.ralverix.command;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.maelthia.MaelthiaEntity;

import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J2: {@code /ralverix boss …} acts on the nearest Maelthia. */
class BossCommandsTest {
    private static final TestServer S = TestServer.get();

    /**
     * The box sits at the pilgrim's block, grown by 20 each way. The tests take its first entry,
     * so each spawn has to land inside it.
     */
    private static List<MaelthiaEntity> near(Pilgrim p) {
        return p.m_284548_().m_45976_(MaelthiaEntity.class, new AABB(p.m_20183_()).m_82400_(20));
    }

    @Test
    void theSubcommandsSpawnStrikeAndResetHer() {
        try (Pilgrim p = Pilgrim.join(S.level(), 100000.5, -60, 0.5).op()) {
            // The reply gives her place, z 6 for a pilgrim standing at z 0.5.
            assertTrue(p.run("ralverix boss spawn").startsWith("Maelthia stands her vigil at 100000, -60, 6"));
            MaelthiaEntity b = near(p).get(0);
            try {
                // walk: a negative forward backs her off along her facing; a strafe moves her sideways only.
                Vec3 fwd = b.forward(), left = b.left(), at = b.m_20182_();
                // The facing and left vectors were taken before any walk, so both walk checks
                // measure against how she first stood.
                p.run("ralverix boss walk -1 0 0.2 20");
                S.tick(30);
                assertTrue(b.m_20182_().m_82546_(at).m_82526_(fwd) < -1, "she backs off");
                at = b.m_20182_();
                p.run("ralverix boss walk 0 1 0.2 20");
                S.tick(20);
                Vec3 moved = b.m_20182_().m_82546_(at);
                assertTrue(moved.m_82526_(left) > 1 && Math.abs(moved.m_82526_(fwd)) < 0.1, "she strafes: " + moved);

                // health 50 sets her to half, which reads back as a 0.5 fraction within 0.01.
                assertEquals("Maelthia is at 50.0% health.", p.run("ralverix boss health 50"));
                assertEquals(0.5f, b.getHealthFraction(), 0.01f);
                assertEquals("Maelthia enters phase 2.", p.run("ralverix boss phase 2"));
                assertEquals(2, b.getPhase());
                // Setting a phase also leaves her in FIGHT; the failures test shows that a freshly
                // spawned boss stays DORMANT.
                assertEquals(AbstractGodBoss.State.FIGHT, b.getState());
                assertEquals("Maelthia: cadence_a1", p.run("ralverix boss attack cadence_a1"));
                assertEquals("cadence_a1", b.runner().move().id);
                assertEquals(p.m_19879_(), b.getTargetId(), "the caller is her target");

                assertEquals("A pilgrim takes your place. Step aside (spectator mode) and watch.",
                        p.run("ralverix boss dummy"));
                assertEquals("Removed 1 stand-in(s).", p.run("ralverix boss dummy clear"));

                // reset gives back phase 1, full health and an idle move runner, but she stays in
                // the world until remove.
                assertEquals("Maelthia is whole again and waits.", p.run("ralverix boss reset"));
                assertEquals(1, b.getPhase());
                assertEquals(1f, b.getHealthFraction());
                assertFalse(b.runner().running());
                assertEquals("Maelthia removed.", p.run("ralverix boss remove"));
                assertTrue(b.m_213877_());
            } finally {
                b.m_146870_();
            }
        }
    }

    /**
     * Asks the server's Brigadier dispatcher for completions of the raw input on behalf of p,
     * waits on the future and keeps only the suggestion texts.
     */
    private static List<String> complete(Pilgrim p, String input) {
        return S.m_129892_().m_82094_().getCompletionSuggestions(input, p.m_20203_()).join().getList().stream()
                .map(Suggestion::getText).toList();
    }

    /** J31: completion runs the providers with the arguments typed before, and the nearest boss. */
    @Test
    void tabCompletionAsksTheCommandsProviders() {
        try (Pilgrim p = Pilgrim.join(S.level(), 101000.5, -60, 0.5).op()) {
            assertTrue(complete(p, "ralverix dev anim play maelthia ").contains("idle"));
            assertEquals(List.of(), complete(p, "ralverix dev anim play nosuchrig "));
            // With no boss near, the attack argument offers nothing; after the spawn it offers her
            // move ids, sorted.
            assertEquals(List.of(), complete(p, "ralverix boss attack "), "no boss near");
            p.run("ralverix boss spawn");
            MaelthiaEntity b = near(p).get(0);
            try {
                assertEquals(b.moveIds().stream().sorted().toList(), complete(p, "ralverix boss attack "));
            } finally {
                b.m_146870_();
            }
        }
    }

    @Test
    void failuresAnswerWithTheirMessages() {
        try (Pilgrim p = Pilgrim.join(S.level(), 100500.5, -60, 0.5).op()) {
            assertEquals("No Ralverix boss within 96 blocks.", p.run("ralverix boss attack cadence_a1"));
            assertEquals("No Ralverix boss within 96 blocks.", p.run("ralverix boss health 50"));
            // The clip is checked before the boss lookup, so this reply comes even with no boss
            // near.
            assertEquals("Unknown clip: nosuch", p.run("ralverix boss anim nosuch"), "the clip is checked first");
            p.run("ralverix boss spawn");
            MaelthiaEntity b = near(p).get(0);
            try {
                assertEquals("Unknown move: nosuch", p.run("ralverix boss attack nosuch"));
                assertEquals(AbstractGodBoss.State.DORMANT, b.getState(), "a typo leaves her as she was");
            } finally {
                b.m_146870_();
            }
        }
    }
}
