/*
 * Exercises the helper entities the bosses raise on command: moths, thunderhead and lantern orbs,
 * and regent decoys. Each test makes sturdy operator players with a chosen attack strength, spawns
 * a boss and forces an attack by command. It then finds the helpers by distance from the boss and
 * drives them with real strikes and ticks. Assertions read health, removal and boss state after
 * each step. The finally blocks discard the boss and close the players.
 */
package com.ralverix.boss;

import static com.ralverix.Pilgrim.near;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import com.ralverix.boss.aide.ChargeOrbEntity;
import com.ralverix.boss.aide.DecoyEntity;
import com.ralverix.boss.maelthia.CindermothEntity;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.boss.raiko.RaikoTuning;
import com.ralverix.registry.ModEffects;
import com.ralverix.registry.ModEntities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J13: the helpers the bosses raise — cindermoths, thunderheads (fuse orbs), the lantern (a charge orb) and regents (decoys). */
class BossAidesTest {
    private static final TestServer S = TestServer.get();

    /** An operator with 400 health striking for {@code strike}. */
    private static Pilgrim pilgrim(double x, double strike) {
        // Max and current health of 400 let a player survive several boss blows; the attack
        // attribute sets what each full-strength strike deals.
        Pilgrim w = Pilgrim.join(S.level(), x, -60, 300000.5).op();
        w.m_21051_(Attributes.f_22276_).m_22100_(400);
        w.m_21153_(400);
        w.m_21051_(Attributes.f_22281_).m_22100_(strike);
        return w;
    }

    /** Strikes at full strength until the target is gone; returns the strikes it took. */
    private static int strikeDown(ServerPlayer p, Entity target) {
        int n = 0;
        // Five ticks between strikes let the attack recharge, and the cap of 20 turns a target
        // that never falls into a wrong count instead of an endless loop. For example, a target
        // with 40 health struck for 30 returns 2.
        while (!target.m_213877_() && n < 20) { S.tick(5); p.m_5706_(target); n++; }
        return n;
    }

    @Test
    void cindermothsPopWhenSwattedBurstIntoBloomOnTheirTargetAndDieWithHerFight() {
        Pilgrim w = pilgrim(308400.5, 1);
        ServerPlayer p = w;
        // Waits out the same 61 ticks the blows test allows for the pilgrim's spawn protection.
        S.tick(61);
        w.run("ralverix boss spawn");
        MaelthiaEntity boss = near(MaelthiaEntity.class, p, 8).get(0);
        try {
            w.run("ralverix boss phase 2");
            // Stands the player 12 blocks short of her spawn point; she appears six blocks ahead
            // of z 300000.5.
            p.m_6034_(308400.5, -60, 300006.5 - 12);
            w.run("ralverix boss attack moths");
            S.tick(28);
            List<CindermothEntity> moths = near(CindermothEntity.class, boss, 30);
            assertTrue(moths.size() >= 2, "her wings release moths");
            p.m_5706_(moths.get(0));
            assertTrue(moths.get(0).m_213877_(), "a swatted moth pops");

            boolean burst = false;
            // Before each tick it notes the moths within 1.6 blocks of the player's chest and the
            // player's health. A burst counts only if one of those moths vanishes on the same tick
            // the health drops, within 120 ticks.
            for (int t = 0; t < 120 && !burst; t++) {
                Vec3 chest = p.m_20182_().m_82520_(0, 1, 0);
                List<CindermothEntity> close = near(CindermothEntity.class, p, 3).stream()
                        .filter(m -> m.m_20182_().m_82554_(chest) < 1.6).toList();
                float health = p.m_21223_();
                S.tick(1);
                burst = close.stream().anyMatch(Entity::m_213877_) && p.m_21223_() < health;
            }
            assertTrue(burst, "a moth that reaches her target bursts on it");
            assertTrue(p.m_21023_(ModEffects.ASHBLOOM.get()), "and blooms");
            assertFalse(near(CindermothEntity.class, boss, 40).isEmpty());
            // An unbound dormant boss wakes on every 10th tick for a player within 18 blocks, so she is left alone.
            p.m_6034_(boss.m_20185_(), -60, boss.m_20189_() - 25);
            w.run("ralverix boss sleep");
            S.tick(1);
            assertEquals(AbstractGodBoss.State.DORMANT, boss.getState());
            assertTrue(near(CindermothEntity.class, boss, 40).isEmpty(), "moths die with her fight");
        } finally {
            boss.m_146870_();
            w.close();
        }
    }

    @Test
    void thunderheadsFallToStrikesLeaveCalmGroundAndBurstAtTheirFuseAndHerLanternFillsToShelter() {
        Pilgrim a = pilgrim(308800.5, 30), b = pilgrim(308800.5, 1);
        S.tick(61);
        a.run("ralverix raiko spawn");
        RaikoEntity boss = near(RaikoEntity.class, a, 10).get(0);
        try {
            b.m_6034_(boss.m_20185_(), -60, boss.m_20189_()); // where no orb comes within five blocks
            a.run("ralverix raiko health 50"); // her first escalation: three thunderheads
            a.run("ralverix raiko engage");
            S.tick(2);
            a.run("ralverix raiko attack thunderheads");
            S.tick(18);
            List<ChargeOrbEntity> orbs = near(ChargeOrbEntity.class, boss, 20);
            assertEquals(3, orbs.size());
            // The orb nearest the strong striker is struck down, and its spot later serves as calm
            // ground.
            ChargeOrbEntity first = orbs.stream().min(Comparator.comparingDouble(o -> o.m_20280_(a))).get();
            // With orbHealth 25, for example, the orb has 40 health and strikes of 30 need
            // ceil(40/30) = 2.
            float health = RaikoTuning.now().orbHealth * 1.6f; // two players: +60%
            assertEquals((int) Math.ceil(health / 30), strikeDown(a, first), "a fuse orb falls to its health in strikes");
            ClientboundEntityEventPacket flash = new ClientboundEntityEventPacket(first.m_19879_(), (byte) 60);
            assertTrue(a.received.contains(flash), "each strike's flash event reaches the striker's client");
            ChargeOrbEntity copy = ModEntities.CHARGE_ORB.get().m_20615_(S.level());
            // Replaying the event the striker received on a fresh copy of the orb sets its
            // hurtFlash to 6.
            copy.m_7822_(flash.event());
            assertEquals(6, copy.hurtFlash, "where it lights the orb's copy");
            a.m_6034_(first.m_20185_(), -60, first.m_20189_());

            // Health is sampled just before each tick, so after the loop these hold the values
            // from the tick before the last orbs vanished, which isolates the burst.
            float aHealth = 0, bHealth = 0;
            for (int t = 0; t < 200 && !near(ChargeOrbEntity.class, boss, 20).isEmpty(); t++) {
                aHealth = a.m_21223_();
                bHealth = b.m_21223_();
                S.tick(1);
            }
            assertTrue(near(ChargeOrbEntity.class, boss, 20).isEmpty());
            assertEquals(aHealth, a.m_21223_(), "the calm ground is spared");
            assertTrue(b.m_21223_() < bHealth - 20, "the burst strikes across the arena");

            a.run("ralverix raiko attack verdict");
            S.tick(35);
            ChargeOrbEntity lantern = near(ChargeOrbEntity.class, boss, 20).get(0);
            assertEquals(ChargeOrbEntity.MODE_CHARGE, lantern.mode());
            // One player stands on each side of the lantern: a strikes for 30 and b for 1.
            a.m_6034_(lantern.m_20185_() + 1, -60, lantern.m_20189_());
            b.m_6034_(lantern.m_20185_() - 1, -60, lantern.m_20189_());
            S.tick(5);
            b.m_5706_(lantern);
            float least = lantern.fill();
            a.m_5706_(lantern);
            // b's weak strike gives the least fill, and a's strong one adds three times that, so
            // the total is four times the first reading.
            assertEquals(4 * least, lantern.fill(), 1e-4, "a weak strike adds the least charge, a strong one at most three times that");
            for (int n = 0; n < 10 && !lantern.isOpen(); n++) { S.tick(5); a.m_5706_(lantern); }
            assertTrue(lantern.isOpen() && boss.refugeOpen(), "a full lantern opens the refuge");
            float aNow = a.m_21223_(), bNow = b.m_21223_();
            // Waits up to 300 ticks for the verdict to end; while sheltered, neither player may
            // lose health.
            for (int t = 0; t < 300 && boss.verdictActive(); t++) S.tick(1);
            assertFalse(boss.verdictActive(), "the verdict falls");
            assertTrue(a.m_21223_() >= aNow && b.m_21223_() >= bNow, "the refuge shelters both");
        } finally {
            boss.m_146870_();
            a.close();
            b.close();
        }
    }

    @Test
    void herRegentsFallToAParticipantsStrikesAndTheirFallStaggersHer() {
        Pilgrim w = pilgrim(309150.5, 30);
        S.tick(61);
        w.run("ralverix raiko spawn");
        RaikoEntity boss = near(RaikoEntity.class, w, 10).get(0);
        try {
            w.run("ralverix raiko attack four_regents");
            S.tick(40);
            List<DecoyEntity> regents = near(DecoyEntity.class, boss, 40);
            assertEquals(4, regents.size());
            // Strikes the regents in turn every five ticks, up to 16 strikes; at two strikes each,
            // all four fall within the first eight.
            for (int n = 0; n < 16 && regents.stream().anyMatch(d -> !d.m_213877_()); n++) {
                S.tick(5);
                w.m_5706_(regents.get(n % 4));
            }
            assertTrue(regents.stream().allMatch(Entity::m_213877_), "each regent falls to two strikes");
            S.tick(20);
            assertEquals(AbstractGodBoss.State.STAGGER, boss.getState(), "all four down staggers her");
        } finally {
            boss.m_146870_();
            w.close();
        }
    }
}
