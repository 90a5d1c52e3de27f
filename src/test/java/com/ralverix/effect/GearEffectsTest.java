/*
 * Puts Ashbloom stacks on a rig player and follows the max-health cost of each stack, the blossom
 * past five stacks, the gnaw that stops at 1 health, its expiry one stack lighter, and the stack
 * shed each second of burning.
 */
package com.ralverix.effect;

import static com.ralverix.item.GearRig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import org.junit.jupiter.api.Test;

/** J19: Ashbloom on a player (its Unrest and Withheld Storm are in GearArmourTest). */
class GearEffectsTest {

    @Test
    void ashbloomStacksBlossomsGnawsDownToOneAndFadesAStackAtATime() {
        Pilgrim c = join(404000.5, 0.5);
        try {
            // Health 10, so the blossom's burst reads as 10 - 6 = 4.
            c.m_21153_(10);
            AshbloomEffect.apply(c, 3);
            assertEquals(3, AshbloomEffect.stacks(c));
            // The asserts imply a base of 20: three stacks give 20 - 3 × 2 = 14, and after the
            // blossom two stacks give 16.
            assertEquals(14, c.m_21233_(), 1e-3, "each stack takes 2 max health");
            AshbloomEffect.apply(c, 3);
            // 3 + 3 = 6 passes five, so the stacks blossom and restart at two.
            assertEquals(2, AshbloomEffect.stacks(c), "past five it blossoms and restarts at two");
            assertEquals(4, c.m_21223_(), 1e-3, "the blossom bursts for 6");
            assertEquals(16, c.m_21233_(), 1e-3);

            // Put just above 1 so that 100 ticks of gnawing would pass below 1 if the floor did
            // not hold.
            c.m_21153_(1.5f);
            S.tick(100);
            assertEquals(1, c.m_21223_(), 1e-3, "it gnaws, but never below 1");
            S.tick(145);
            assertEquals(1, AshbloomEffect.stacks(c), "on expiry it comes back a stack lighter");

            c.m_21153_(18);
            // With one stack left after expiry, 21 ticks of burning remove it.
            c.m_20254_(5);
            S.tick(21);
            assertEquals(0, AshbloomEffect.stacks(c), "burning sheds a stack a second");
        } finally {
            c.close();
        }
    }
}
