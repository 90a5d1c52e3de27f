package com.ralverix.combat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Raiko's two forms (J10): the fate meter breaks the first form, the shield guards the second. */
class FormCycleTest {

    private final List<String> calls = new ArrayList<>();
    private final FormCycle cycle = new FormCycle(new FormCycle.Host() {
        @Override public void formBreaking(boolean first) { calls.add("break " + first); }
        @Override public void shieldBroken(boolean finalStand) { calls.add("shield " + finalStand); }
        @Override public void finalStandBegan() { calls.add("final"); }
    });

    @Test
    void hitsFillTheMeterAndTheSecondFormCarriesAShield() {
        while (!cycle.meter.full()) cycle.meter.onHit(true, false);
        cycle.tick(1f, false, true);
        cycle.tick(1f, false, true);
        assertEquals(List.of("break true"), calls, "the shift is announced once");
        cycle.enterSecond();
        assertTrue(cycle.shieldUp());
        assertEquals(0.20f, cycle.healthShare());
        assertFalse(cycle.damageShield(100f));
        assertTrue(cycle.damageShield(1000f));
        assertEquals(0f, cycle.shield());
        assertEquals(List.of("break true", "shield false"), calls);
    }

    @Test
    void theFinalStandFillsTheMeterAndReturnsHalfTheShieldAfterItsDelay() {
        cycle.tick(0.25f, false, false);
        assertTrue(cycle.finalStand());
        assertTrue(cycle.meter.full());
        assertFalse(cycle.shifting(), "no shift while it may not start");
        cycle.tick(0.2f, false, true);
        cycle.enterSecond();
        assertEquals(cycle.shieldMax(), cycle.shield(), "the first shield is full");
        cycle.damageShield(cycle.shieldMax());
        for (int i = 0; i < cycle.finalShieldDelay; i++) cycle.tick(0.2f, false, true);
        assertEquals(0f, cycle.shield());
        cycle.tick(0.2f, false, true);
        assertEquals(cycle.shieldMax() * cycle.finalShieldShare, cycle.shield());
        assertEquals(List.of("final", "break true", "shield true"), calls);
    }
}
