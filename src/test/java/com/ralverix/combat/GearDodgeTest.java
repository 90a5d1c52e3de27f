/*
 * Checks the dodge on pilgrims joined near x 402000. In the first test a steered dodge yields one
 * packet carrying the normalised direction and a 14-tick cooldown. Its i-frames turn blade damage
 * but not other damage, and a second dodge is refused until the cooldown has run. A second test
 * covers zero steering, the two-tick grace and the disabled mode, then sets the mode back to
 * ALWAYS.
 */
package com.ralverix.combat;

import static com.ralverix.item.GearRig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import com.ralverix.config.GFConfig;
import com.ralverix.network.S2CCine;
import com.ralverix.registry.ModDamageTypes;

import org.junit.jupiter.api.Test;

/** J18: the dodge key's C2SAction, through the channel, to Pilgrim's Step. */
class GearDodgeTest {

    static {
        TestServer.get();
    }

    private static int dodges(Pilgrim c) {
        return c.dodges().size();
    }

    @Test
    void aDodgeThroughTheChannelTurnsRalverixBlowsThenCoolsDown() {
        Pilgrim c = join(402000.5, 0.5);
        try {
            // Steering (3, 4) has length 5, so the packet should carry 0.6 and 0.8.
            c.dodge(3, 4);
            assertEquals(1, dodges(c), "the dodger's client is told to play it");
            S2CCine fx = c.dodges().get(0);
            assertEquals(0.6, fx.x(), 1e-6, "along the steering, normalised");
            assertEquals(0.8, fx.z(), 1e-6);
            assertEquals(14, fx.i2(), "with the configured cooldown");

            float hp = c.m_21223_();
            c.m_6469_(ModDamageTypes.source(level(), ModDamageTypes.BLADE, null), 4);
            assertEquals(hp, c.m_21223_(), "its i-frames turn a Ralverix blow");
            c.m_6469_(c.m_269291_().m_269264_(), 2);
            assertEquals(hp - 2, c.m_21223_(), 1e-3, "but not another kind");
            c.dodge(0, 1);
            assertEquals(1, dodges(c), "no second dodge while it cools down");

            // After eleven ticks blade damage lands again: 2 from the other source plus 4 now
            // makes hp - 6.
            S.tick(11);
            c.m_6469_(ModDamageTypes.source(level(), ModDamageTypes.BLADE, null), 4);
            assertEquals(hp - 6, c.m_21223_(), 1e-3, "the i-frames end");
            c.dodge(0, 1);
            assertEquals(2, dodges(c), "and so does the cooldown");
        } finally {
            c.close();
        }
    }

    @Test
    void aDodgeNeedsADirectionAnEnabledModeAndItsCooldownLessTwoTicksGrace() {
        Pilgrim c = join(402100.5, 0.5);
        try {
            c.dodge(0, 0);
            assertEquals(0, dodges(c), "no direction, no dodge");
            c.dodge(1, 0);
            assertEquals(1, dodges(c), "and nothing was spent on it");
            // After ten ticks the messages call the first try three ticks early and the next one
            // two ticks early. Only the later try falls within the grace.
            S.tick(10);
            c.dodge(1, 0);
            assertEquals(1, dodges(c), "three ticks early is refused");
            c.dodge(1, 0);
            assertEquals(2, dodges(c), "two ticks early is let through");

            // Twenty more ticks clear the cooldown, so a refusal after the switch to DISABLED
            // comes from the mode alone.
            S.tick(20);
            GFConfig.COMMON.dodgeMode.set(GFConfig.DodgeMode.DISABLED);
            c.dodge(1, 0);
            assertEquals(2, dodges(c), "a disabled dodge does nothing");
        } finally {
            GFConfig.COMMON.dodgeMode.set(GFConfig.DodgeMode.ALWAYS);
            c.close();
        }
    }
}
