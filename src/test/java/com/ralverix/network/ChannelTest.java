/*
 * Calls the server-side helpers Vfx, Sprites, Telegraph and Props near a player connected over
 * loopback, and compares the packets decoded at the client end with records built by hand. It then
 * starts a cutscene and sends a C2S skip vote through the channel. A second test checks the range
 * limits, the drop of telegraph cancels with id 0, and that each haven gets its own id. The
 * player's received list is cleared before each group, so each check sees only the sends it
 * caused.
 */
package com.ralverix.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * J24: GFNet's channel carries the six packets over a player's connection: the server's sends
 * arrive at the client end as bytes and read back with the channel's decoders (nothing left
 * over); the client's C2S bytes reach the server's handler through the channel.
 */
class ChannelTest {
    /**
     * The shared server whose level every helper sends from.
     */
    private static final TestServer SERVER = TestServer.get();

    /** An operator logged in over a loopback connection, with what joining sent it forgotten. */
    private static Pilgrim client(double x, double z) {
        Pilgrim c = Pilgrim.join(SERVER.level(), x, -60, z).op();
        // Forgets what joining sent, so only the test's own sends are counted.
        c.received.clear();
        return c;
    }

    @Test
    void theSixPacketsCrossTheChannelAndAreHandled() {
        try (Pilgrim c = client(120_000.5, 0.5)) {
            ServerLevel level = SERVER.level();
            // A few blocks from the player, well within every helper's range.
            Vec3 at = new Vec3(120_003.25, -60, 7.75);

            // The ring's arguments map onto S2CFx fields in order, with the count 24 carried as
            // 24f and a trailing 0.
            Vfx.ring(level, at, 0.5f, 9f, 24, 1.4f, Fx.COL_EMBER);
            // The two true flags arrive as FLAG_ALT and FLAG_MIRROR, ORed with MODE_PLANE.
            Sprites.slash(level, SpriteId.SLASH_CROSS, at, 30f, 10f, 5f, 1.5f, true, true);
            // The id that haven returns is what the cancel must carry, and the cancel's fill is
            // sent as 1.
            int haven = Telegraph.haven(level, at, 5.5f, 50);
            Telegraph.cancel(level, at, haven);
            int prop = Props.spawn(level, "puppet_hand", "slam", at, 90f, 1.25f, 70, Props.FLAG_GROW);
            // A remove carries empty names and a zero position, with 6 in the ticks field.
            Props.remove(level, at, prop, 6);

            assertEquals(List.of(new S2CFx(Fx.RING, at.f_82479_, at.f_82480_, at.f_82481_, 0.5f, 9f, 24f, 1.4f, Fx.COL_EMBER, 0)),
                    c.got(S2CFx.class));
            assertEquals(List.of(new S2CSprite(SpriteId.SLASH_CROSS, at.f_82479_, at.f_82480_, at.f_82481_, 30f, 10f, 5f, 1.5f,
                    SpriteId.MODE_PLANE | SpriteId.FLAG_ALT | SpriteId.FLAG_MIRROR, 0, 0, 0)), c.got(S2CSprite.class));
            assertEquals(List.of(
                    new S2CTelegraph(Telegraph.HAVEN, at.f_82479_, at.f_82480_, at.f_82481_, 5.5f, 0, 0, 0, 50, 0, Telegraph.STYLE_SAFE, haven),
                    new S2CTelegraph(Telegraph.CANCEL, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0, 0, 1, 0, 0, haven)),
                    c.got(S2CTelegraph.class), "the cancel names the haven's id");
            assertEquals(List.of(
                    new S2CProp(Props.OP_SPAWN, prop, "puppet_hand", "slam", at.f_82479_, at.f_82480_, at.f_82481_, 90f, 1.25f, 70, Props.FLAG_GROW, 1f),
                    new S2CProp(Props.OP_REMOVE, prop, "", "", 0, 0, 0, 0, 1, 6, 0, 1f)), c.got(S2CProp.class));

            // C2S skip vote: a withdrawn vote (0) does not skip.
            c.received.clear();
            c.run("ralverix cutscene test");
            assertEquals(S2CCine.Kind.CUTSCENE_START, c.got(S2CCine.class).get(0).kind());
            c.received.clear();
            c.send(new C2SAction(C2SAction.Kind.SKIP_VOTE, 0f, 0f));
            // One tick for the server to handle the vote before the client's packets are checked.
            SERVER.tick(1);
            assertFalse(c.got(S2CCine.class).stream().anyMatch(m -> m.kind() == S2CCine.Kind.CUTSCENE_STOP));
        }
    }

    @Test
    void sendsReachOnlyPlayersInRangeAndDropWhatCannotBeNamed() {
        try (Pilgrim c = client(121_000.5, 0.5)) {
            ServerLevel level = SERVER.level();
            // The player's position is the origin for every range below.
            Vec3 p = c.m_20182_();
            Vfx.flare(level, p.m_82520_(Vfx.RANGE + 1, 0, 0), 3f, 14, Fx.COL_GOLD); // just beyond 96 blocks
            Vfx.impactFrame(level, p.m_82520_(20, 0, 0), 2, 16.0);                  // beyond its own range
            Telegraph.cancel(level, p, 0);                                            // id 0: not cancellable
            // None of the three sends reached the player.
            assertTrue(c.received.isEmpty(), c.received.toString());

            Vfx.flare(level, p.m_82520_(Vfx.RANGE - 1, 0, 0), 3f, 14, Fx.COL_GOLD);
            // The same 20-block offset as above, now inside a range of 32, so this frame arrives.
            Vfx.impactFrame(level, p.m_82520_(20, 0, 0), 2, 32.0);
            // The beam runs from the player to 3 blocks on x and 4 on z, and its packet carries
            // that offset in a, b and c.
            Vfx.beam(level, p, p.m_82520_(3, 0, 4), 20, Fx.COL_WHITE);
            // A fill of 0 ticks is sent as 1.
            Telegraph.circle(level, p, 5f, 0, Telegraph.STYLE_WARN);
            List<S2CFx> fx = c.got(S2CFx.class);
            assertEquals(List.of(Fx.FLARE, Fx.IMPACT_FRAME, Fx.BEAM), fx.stream().map(S2CFx::kind).toList());
            S2CFx beam = fx.get(2);
            assertEquals(List.of(3f, 0f, 4f), List.of(beam.a(), beam.b(), beam.c()), "a beam carries its offset");
            S2CTelegraph circle = c.got(S2CTelegraph.class).get(0);
            assertEquals(1, circle.fill(), "a fill under one tick is sent as one");
            assertEquals(0, circle.id(), "helpers' telegraphs are not cancellable");
            // Two havens made with the same arguments still get different ids.
            assertNotEquals(Telegraph.haven(level, p, 3f, 20), Telegraph.haven(level, p, 3f, 20), "each haven has its own id");
        }
    }
}
