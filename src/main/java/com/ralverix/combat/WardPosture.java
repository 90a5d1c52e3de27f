package com.ralverix.combat;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * WARDING — raised guard after repeated strikes. Enough melee hits inside the window
 * put the Ward up; while up, melee only lets a share of its damage through, and enough
 * hits on the ward trigger a ward-answer. The host reacts via callbacks.
 */
public final class WardPosture {

	public interface Host {
		void wardRaised();
		void wardDropped();
		void wardAnswer(@Nullable LivingEntity attacker);
		/** A heavy melee hit landed on the raised ward. */
		void heavyOnWard(Player shatterer);
	}

	private final Host host;

	// tunables
	public int hitsToRaise = 3;
	public int window = 80;
	public int wardTicks = 100;
	public int hitsToAnswer = 3;
	public float wardShare = 0.25f;
	public int cooldown = 160; // breathing room after a ward ends — no chained raises

	private int recentHits;
	private long firstHitTick;
	private boolean ward;
	private int wardLeft;
	private int hitsOnWard;
	private long readyAt;
	@Nullable
	private LivingEntity lastAttacker;

	public WardPosture(Host host) {
		this.host = host;
	}

	public boolean up() {
		return ward;
	}

	public int hitsOnWard() {
		return hitsOnWard;
	}

	/**
	 * Counts the hit, feeds the ward, raises the ward if earned; returns the damage share the
	 * ward lets through (1.0 when down). canWard lets the boss veto the raise. Heavy melee hits
	 * on the ward are reported via heavyOnWard.
	 */
	public float onIncoming(Player by, LivingEntity attacker, boolean melee, boolean heavy, long now, boolean canWard) {
		if (ward) {
			if (melee) {
				hitsOnWard++;
				lastAttacker = attacker;
				if (heavy) host.heavyOnWard(by);
				// Re-checked because the heavyOnWard callback may already have dropped the ward
				// through the host.
				if (ward && hitsOnWard >= hitsToAnswer) {
					ward = false;
					readyAt = now + cooldown;
					recentHits = 0;
					host.wardAnswer(lastAttacker);
				}
			}
			// Every hit taken while up gets the reduced share, ranged ones too, but only melee
			// counts toward the answer.
			return wardShare;
		}
		if (!melee) return 1f;
		// The window runs from the first hit, not the latest: with window 80, hits at 0, 40 and 90
		// restart the count at the third hit.
		if (recentHits == 0 || now - firstHitTick > window) {
			recentHits = 0;
			firstHitTick = now;
		}
		recentHits++;
		// A vetoed or cooling-down raise keeps the count, so the next hit inside the window tries
		// again.
		if (recentHits >= hitsToRaise && canWard && now >= readyAt) {
			ward = true;
			wardLeft = wardTicks;
			hitsOnWard = 0;
			recentHits = 0;
			lastAttacker = attacker;
			host.wardRaised();
		}
		return 1f;
	}

	public void tick(long now) {
		// With wardTicks 100 the ward drops on the hundredth tick after it was raised.
		if (ward && --wardLeft <= 0) {
			ward = false;
			readyAt = now + cooldown;
			host.wardDropped();
		}
	}

	public int ticksLeft() {
		return ward ? wardLeft : 0;
	}

	/** Break the ward now. Fires the ward-answer. */
	public void answerNow(long now) {
		if (!ward) return;
		ward = false;
		readyAt = now + cooldown;
		recentHits = 0;
		host.wardAnswer(lastAttacker);
	}

	/** Resets all ward state (a ward that was up still starts the cooldown). */
	public void clear(long now) {
		if (ward) readyAt = now + cooldown;
		ward = false;
		recentHits = 0;
		hitsOnWard = 0;
		lastAttacker = null;
	}

	/** Debug: force the ward up. */
	public void forceUp() {
		// Ignores cooldown and canWard and leaves recentHits untouched.
		ward = true;
		wardLeft = wardTicks;
		hitsOnWard = 0;
		host.wardRaised();
	}
}
