/*
 * Checks Maelthia spawned by command away from any arena. She starts dormant and wakes to a nearby
 * player or to a strike from inside her ground. Left alone, she returns to dormant at full health.
 * The helper spawns her six blocks ahead of an operator and finds her by box search, and each test
 * discards her and closes the player in finally.
 */
package com.ralverix.boss;

import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** J11: Maelthia spawned outside an arena keeps her vigil until a player comes near or strikes her. */
class UnboundBossTest {
    private static final TestServer S = TestServer.get();

    /** An operator on the flat ground who calls her up six blocks ahead (facing +Z). */
    static MaelthiaEntity summon(Pilgrim p) {
        assertTrue(p.op().run("ralverix boss spawn").startsWith("Maelthia stands her vigil"));
        // Exactly one must be inside the box 8 blocks around the player, so a boss left over
        // nearby fails the check here.
        List<MaelthiaEntity> near = S.level().m_45976_(MaelthiaEntity.class, p.m_20191_().m_82400_(8));
        assertEquals(1, near.size());
        return near.get(0);
    }

    @Test
    void sheWakesToAPlayerInSightShowsHerBarAndLeavesEmbersWhenSlain() {
        Pilgrim p = Pilgrim.join(S.level(), 306000.5, -60, 300000.5);
        MaelthiaEntity boss = summon(p);
        try {
            assertEquals(AbstractGodBoss.State.DORMANT, boss.getState());
            // Eleven ticks reach her next wake check, and at six blocks the player is in range.
            S.tick(11);
            assertEquals(AbstractGodBoss.State.FIGHT, boss.getState(), "a player six blocks away wakes her");
            assertSame(p, boss.getCombatTarget());
            S.tick(10);
            assertEquals(1, boss.barPlayerCount(), "her bar shows to the player near");

            p.run("ralverix boss phase 2");
            p.run("ralverix boss break");
            // Forces her second phase and a break, then ticks up to 400 times for her death scene
            // to end and remove her.
            for (int i = 0; i < 400 && !boss.m_213877_(); i++) S.tick(1);
            assertTrue(boss.m_213877_(), "her death scene ends");
            List<ItemEntity> drops = S.level().m_45976_(ItemEntity.class, new AABB(boss.m_20183_()).m_82400_(4));
            // Sums embers across every dropped stack within 4 blocks of her last block position.
            int embers = drops.stream().filter(d -> d.m_32055_().m_150930_(ModItems.RALVERIX_EMBER.get()))
                    .mapToInt(d -> d.m_32055_().m_41613_()).sum();
            assertTrue(embers >= 1 && embers <= 2, "one or two embers, not " + embers);
            drops.forEach(ItemEntity::m_146870_);
        } finally {
            boss.m_146870_();
            p.close();
        }
    }

    @Test
    void onlyAPlayerWithinSightRangeOrAStrikeFromInsideHerGroundWakesHerAndAloneSheRestsAgain() {
        Pilgrim p = Pilgrim.join(S.level(), 306500.5, -60, 300000.5);
        MaelthiaEntity boss = summon(p);
        try {
            S.tick(1); // her ground is where she first stands
            // She stands at z 300006.5, so -20 is twenty blocks off, -29 is outside her ground and
            // -40 leaves her without a foe.
            p.m_6034_(306500.5, -60, 300006.5 - 20);
            S.tick(20);
            assertEquals(AbstractGodBoss.State.DORMANT, boss.getState(), "twenty blocks is beyond her sight");
            float whole = boss.m_21223_();

            p.m_6034_(306500.5, -60, 300006.5 - 29);
            p.m_5706_(boss);
            assertEquals(AbstractGodBoss.State.DORMANT, boss.getState(), "a strike from beyond her ground is nothing");
            assertEquals(whole, boss.m_21223_());

            p.m_6034_(306500.5, -60, 300006.5 - 20);
            p.m_5706_(boss);
            assertEquals(AbstractGodBoss.State.FIGHT, boss.getState(), "a strike wakes her");
            // Halving her health lets the end of the test show she heals back to full when she
            // rests.
            p.run("ralverix boss health 50");

            p.m_6034_(306500.5, -60, 300006.5 - 40);
            // 200 ticks is ten seconds at 20 ticks per second; she must still be fighting then and
            // go dormant within 30 more ticks.
            S.tick(200);
            assertEquals(AbstractGodBoss.State.FIGHT, boss.getState(), "she waits ten seconds for a foe");
            for (int t = 0; t < 30 && boss.getState() != AbstractGodBoss.State.DORMANT; t++) S.tick(1);
            assertEquals(AbstractGodBoss.State.DORMANT, boss.getState(), "then rests");
            assertEquals(whole, boss.m_21223_(), "and keeps her vigil whole again");
            assertEquals(0, boss.barPlayerCount());
        } finally {
            boss.m_146870_();
            p.close();
        }
    }
}
