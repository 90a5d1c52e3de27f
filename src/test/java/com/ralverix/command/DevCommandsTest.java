/*
 * Runs the dev subcommands as an operator pilgrim and reads both the packets its client was sent
 * and the chat lines it heard. The anim test lists clips, previews one on a dummy six blocks
 * ahead, tunes its speed and hold, swaps rigs and clears it. The failures test checks each error
 * reply. The gallery test starts the telegraph, sprite and prop galleries and counts their packets
 * as ticks pass. Each test joins at its own x.
 */
package com.ralverix.command;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.ralverix.anim.Rig;
import com.ralverix.boss.aide.AnimDummyEntity;
import com.ralverix.network.Fx;
import com.ralverix.network.S2CFx;
import com.ralverix.network.S2CProp;
import com.ralverix.network.S2CSprite;
import com.ralverix.network.S2CTelegraph;
import com.ralverix.network.SpriteId;

import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** J8 {@code dev anim …} on a preview dummy, and J30 the galleries stepped by the server tick. */
class DevCommandsTest {
    private static final TestServer S = TestServer.get();

    /**
     * Finds the preview dummies in a box grown by 20 around the pilgrim's block.
     */
    private static List<AnimDummyEntity> dummies(Pilgrim p) {
        return p.m_284548_().m_45976_(AnimDummyEntity.class, new AABB(p.m_20183_()).m_82400_(20));
    }

    @Test
    void animPlaysAndTunesAClipOnAPreviewDummy() {
        try (Pilgrim p = Pilgrim.join(S.level(), 107000.5, -60, 0.5).op()) {
            String list = p.run("ralverix dev anim list maelthia");
            // The expected clip count comes from the same Rig, so the check follows the rig's
            // data.
            assertTrue(list.startsWith("maelthia: " + Rig.get("maelthia").clips.length + " clips: ") && list.contains("cadence_a1"), list);
            assertTrue(p.run("ralverix dev anim play maelthia cadence_a1").startsWith("Preview: maelthia : cadence_a1 ("));
            AnimDummyEntity d = dummies(p).get(0);
            // The pilgrim stands at z 0.5, so 6.5 is six blocks along z.
            assertEquals(6.5, d.m_20189_(), 1e-6, "six blocks ahead");
            assertEquals(Rig.get("maelthia").clipId("cadence_a1"), d.clipId());
            assertEquals("Preview dummy: plays at that speed.", p.run("ralverix dev anim speed 2"));
            assertEquals(2f, d.speed());
            assertEquals("Preview dummy: holds that moment.", p.run("ralverix dev anim hold 0.5"));
            assertEquals(0.5f, d.freeze());

            // Playing a clip on another rig removes the old dummy, leaving one dummy, now on
            // raiko.
            p.run("ralverix dev anim play raiko stitch"); // another rig replaces the dummy
            assertTrue(d.m_213877_());
            assertEquals("raiko", dummies(p).get(0).rigName());
            assertEquals("Removed 1 preview dummy(ies).", p.run("ralverix dev anim clear"));
            assertTrue(dummies(p).isEmpty());

            assertEquals("Impact frame.", p.run("ralverix dev impact"));
            assertTrue(p.got(S2CFx.class).stream().anyMatch(f -> f.kind() == Fx.IMPACT_FRAME));
        }
    }

    @Test
    void failuresAnswerWithTheirMessages() {
        try (Pilgrim p = Pilgrim.join(S.level(), 107500.5, -60, 0.5).op()) {
            assertEquals("Unknown rig: nosuch", p.run("ralverix dev anim play nosuch idle"));
            assertEquals("Rig maelthia has no clip named nosuch. See /ralverix dev anim list maelthia",
                    p.run("ralverix dev anim play maelthia nosuch"));
            assertEquals("No preview dummy within 96 blocks. Start one with /ralverix dev anim play <rig> <clip>.",
                    p.run("ralverix dev anim speed 2"));
            assertEquals("Unknown sprite. Use tab completion for the list.", p.run("ralverix dev sprites nosuch"));
            assertEquals("No gallery is running for you.", p.run("ralverix dev stop"));
            // None of the failing anim commands left a dummy behind.
            assertTrue(dummies(p).isEmpty());
        }
    }

    @Test
    void galleriesStepWithTheServerTick() {
        try (Pilgrim p = Pilgrim.join(S.level(), 108000.5, -60, 0.5).op()) {
            // With argument 3 the first line heard is 3/9. After 64 more ticks the gallery has
            // finished, having sent one telegraph packet.
            assertEquals("Gallery started in front of you. /ralverix dev stop ends it.", p.run("ralverix dev telegraphs 3"));
            S.tick(1);
            assertEquals(1, p.got(S2CTelegraph.class).size());
            assertTrue(p.heard.contains("3/9  cone"), p.heard.toString());
            S.tick(64);
            assertEquals("Telegraph gallery finished.", p.heard.get(p.heard.size() - 1));
            assertEquals(1, p.got(S2CTelegraph.class).size(), "one telegraph, shown once");

            p.run("ralverix dev sprites");
            S.tick(1);
            // Sprites go out in SpriteId.VALUES order, one every 34 ticks. The chat line counts
            // from 1, so the second sprite is announced as 2 of the total.
            assertEquals(SpriteId.VALUES[0], p.got(S2CSprite.class).get(0).id());
            S.tick(34);
            assertEquals(SpriteId.VALUES[1], p.got(S2CSprite.class).get(1).id(), "the next sprite 34 ticks on");
            assertTrue(p.heard.contains("2/" + SpriteId.VALUES.length + "  " + SpriteId.VALUES[1].file));
            assertEquals("Gallery stopped.", p.run("ralverix dev stop"));
            // Forty ticks is more than one 34-tick step, so a running gallery would have shown a
            // third sprite.
            S.tick(40);
            assertEquals(2, p.got(S2CSprite.class).size(), "a stopped gallery shows nothing more");

            p.run("ralverix dev props");
            S.tick(1);
            assertEquals("slam", p.got(S2CProp.class).get(0).clip());
            assertTrue(p.heard.contains("1/5  puppet_hand : slam"), p.heard.toString());
            p.run("ralverix dev stop");
        }
    }
}
