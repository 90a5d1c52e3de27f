/*
 * Builds every attack, answer, special and scripted sequence of the boss as Move objects from the
 * shared step DSL, keyed by id in one ordered map. Each Move holds gating (stance predicate,
 * range, cooldown, weight, bias) and one or more Steps; each Step ties animation markers such as
 * "tell", "swing1", "hit1" or "impact" to callbacks that play effects, add hazards or change boss
 * state. Callbacks in a step pass data forward through the runner's aim, origin, scratch and
 * counter fields, so a later marker relies on an earlier one having run. Many moves chain into a
 * rear cut of the current stance when someone stands behind him. The static freeze helper is
 * separate from the map and pins a player in place for a number of ticks.
 */
package com.ralverix.boss.raiko;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.HitSpec;
import com.ralverix.boss.move.Move;
import com.ralverix.boss.move.MoveRunner;
import com.ralverix.boss.move.Step;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.network.Props;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Telegraph;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Every move of Raiko, both forms, built with the shared move DSL and registered by id.
 */
final class RaikoMoves {
	private RaikoMoves() {
	}

	/**
	 * Stance gates read kit(): 0 is blade, 1 is glaive, 2 is the second form; each cast assumes
	 * the boss is a RaikoEntity.
	 */
	private static final Predicate<AbstractGodBoss> BLADE        = b -> ((RaikoEntity) b).kit() == 0;
	private static final Predicate<AbstractGodBoss> GLAIVE       = b -> ((RaikoEntity) b).kit() == 1;
	private static final Predicate<AbstractGodBoss> SECOND       = b -> ((RaikoEntity) b).kit() == 2;
	/**
	 * Second-form moves reserved for later in the fight: kit 2 and either at least two cycle
	 * shifts or the final stand.
	 */
	private static final Predicate<AbstractGodBoss> SECOND_LATE  = b -> {
		RaikoEntity e = (RaikoEntity) b;
		return e.kit() == 2 && (e.cycle.shifts() >= 2 || e.cycle.finalStand());
	};

	// Hit recipes, reused across moves.
	private static HitSpec cut() {
		// Hit recipes pair a raw damage value with a fraction (first and second argument of
		// HitSpec.of) and add modifiers; each call builds a fresh spec, so callers can chain extra
		// modifiers onto the result.
		return HitSpec.of(11f, 0.11f).type(ModDamageTypes.STILL_BLADE);
	}
	private static HitSpec heavyCut() {
		return HitSpec.of(16f, 0.17f).heavy().knock(0.8f, 0.12f).type(ModDamageTypes.STILL_BLADE);
	}
	private static HitSpec finisher() {
		return HitSpec.of(21f, 0.23f).heavy().knock(1.1f, 0.3f).type(ModDamageTypes.STILL_BLADE);
	}
	private static HitSpec sweep() {
		return HitSpec.of(12f, 0.12f).radius(0.45f).type(ModDamageTypes.STILL_BLADE);
	}
	private static HitSpec heavySweep() {
		return HitSpec.of(17f, 0.18f).heavy().radius(0.5f).knock(0.9f, 0.2f).type(ModDamageTypes.STILL_BLADE);
	}
	private static HitSpec bolt(float raw, float pct) {
		// Bolt hits cannot be blocked and have steal set to 0, unlike the plain cut recipes;
		// callers choose the damage pair.
		return HitSpec.of(raw, pct).unblockable().type(ModDamageTypes.THUNDER).knock(0.5f, 0.25f).steal(0f);
	}
	private static HitSpec storm() {
		return HitSpec.of(18f, 0.20f).heavy().radius(0.7f).knock(1.0f, 0.2f).type(ModDamageTypes.STORM);
	}
	private static HitSpec stormLight() {
		// The only recipe with a guard modifier; it is used for the five lighter middle cuts of
		// Downpour.
		return HitSpec.of(7f, 0.07f).guard(0.8f).radius(0.6f).knock(0.1f, 0f).shake(0.12f).type(ModDamageTypes.STORM);
	}
	private static HitSpec ink(float raw, float pct) {
		return HitSpec.of(raw, pct).unblockable().type(ModDamageTypes.STORM).knock(0.6f, 0.30f).steal(0f);
	}

	// Shared helpers.
	static RaikoEntity me(MoveRunner r) {
		// Unchecked cast; every move here runs on this boss type, so a runner on another boss
		// would throw.
		return (RaikoEntity) r.boss;
	}

	/**
	 * Falls back to 4 blocks with no target, so distance-based root scaling still gives a middle
	 * value instead of failing.
	 */
	private static double dist(MoveRunner r) {
		LivingEntity t = r.target();
		return t == null ? 4.0 : r.boss.horizontalDistanceTo(t);
	}

	/** Root-motion scale that closes the gap to the target, clamped to [min, max]. */
	private static ToDoubleFunction<MoveRunner> reach(float advance, float gap, float min, float max) {
		return r -> Mth.m_14008_((dist(r) - gap) / advance, min, max);
	}

	private static Consumer<MoveRunner> snd(Supplier<SoundEvent> sound, float volume, float pitch) {
		// Sound plays 1.5 blocks above his feet with the pitch randomly varied around the given
		// value.
		return r -> RaikoFx.sound(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 1.5, 0), sound, volume,
				RaikoFx.vary(r.boss.m_9236_(), pitch));
	}

	/**
	 * Tell type 1 uses a larger glint (2.2) and the danger sound; type 2 keeps the normal sound at
	 * pitch 1.3; other types use the normal glint and sound.
	 */
	private static Consumer<MoveRunner> tell(int type) {
		return r -> {
			RaikoEntity e = me(r);
			Vfx.tell(e, type);
			String[] w = RaikoKit.weapon(e.kit());
			// Blade stance (kit 0) flashes at the hilt; other kits use the first locator name that
			// RaikoKit gives for the weapon.
			Vec3 p = e.kit() == 0 ? e.locatorNow("hilt") : e.locatorNow(w[0]);
			Sprites.billboard(e.m_9236_(), SpriteId.DRAW_GLINT, p, type == 1 ? 2.2f : 1.5f, e.alt());
			RaikoFx.sound(e.m_9236_(), p, type == 1 ? RaikoFx.DANGER : RaikoFx.TELL, 1.2f,
					type == 2 ? 1.3f : 1.0f);
		};
	}

	/** Draw and sheathe sounds shared by the blade moves. */
	private static final Consumer<MoveRunner> DRAW = snd(RaikoFx.DRAW, 1.0f, 1.1f);
	/**
	 * Built once and shared, since these consumers carry no per-run state.
	 */
	private static final Consumer<MoveRunner> SHEATHE = snd(RaikoFx.SHEATHE, 0.9f, 1.2f);

	/** One swing arc: slash trail in front of him plus a whoosh matching the weapon. */
	private static Consumer<MoveRunner> arc(float roll, float size, boolean heavy, boolean mirror) {
		return r -> {
			RaikoEntity e = me(r);
			// Trail is placed 1.4 blocks ahead and 1.5 blocks up, both scaled by model scale, so
			// it follows a resized boss.
			Vec3 p = e.m_20182_().m_82549_(e.forward().m_82490_(1.4 * e.modelScale()))
					.m_82520_(0, 1.5 * e.modelScale(), 0);
			RaikoFx.cut(e.m_9236_(), p, e.m_146908_(), roll, size * e.modelScale(), e.alt(), mirror);
			// Glaive stance always uses the glaive whoosh, whatever the heavy flag; heavy only
			// picks the blade sound and raises volume to 1.2.
			RaikoFx.sound(e.m_9236_(), p, e.kit() == 1 ? RaikoFx.GLAIVE
					: heavy ? RaikoFx.CUT_HEAVY : RaikoFx.CUT, heavy ? 1.2f : 1.0f,
					RaikoFx.vary(e.m_9236_(), e.alt() ? 0.8f : 1.0f));
		};
	}

	/** Turns toward the current target by up to the given degrees. */
	private static Consumer<MoveRunner> reaim(float degrees) {
		// Without a target nothing happens and the current facing is kept.
		return r -> {
			LivingEntity t = r.target();
			if (t != null) r.boss.faceTowards(t.m_20185_(), t.m_20189_(), degrees);
		};
	}

	/** Starts the evade window, with an afterimage and a dash sound. */
	private static void evadeOn(MoveRunner r) {
		RaikoEntity e = me(r);
		e.evading = true;
		Vfx.afterimage(e, 8, 1, e.alt() ? 0xFFFF5C7C : 0xFFC3A6FF);
		RaikoFx.sound(e.m_9236_(), e.m_20182_(), RaikoFx.DASH, 1.1f, RaikoFx.vary(e.m_9236_(), 1.0f));
	}

	private static void evadeOff(MoveRunner r) {
		me(r).evading = false;
	}

	/** Teleport step: vanishes at the "vanish" locator and reappears at the given spot, evading meanwhile. */
	private static Step blinkTo(String clip, Function<MoveRunner, Vec3> where) {
		return new Step(clip).at("vanish", r -> {
			RaikoEntity e = me(r);
			Vec3 from = e.m_20182_().m_82520_(0, 1.4, 0);
			Sprites.billboard(e.m_9236_(), SpriteId.SPEED_LINES, from, 0.5f, e.alt());
			e.blinkTo(where.apply(r));
			RaikoFx.sound(e.m_9236_(), e.m_20182_(), RaikoFx.BLINK, 1.2f, 1.0f);
		}).span("evade", r -> me(r).evading = true, RaikoMoves::evadeOff);
	}

	/** Weapon tip striking the ground: shock ring, shake and thud. */
	private static Consumer<MoveRunner> groundHit(float radius) {
		return r -> {
			RaikoEntity e = me(r);
			// Uses the second locator of the current weapon, dropped to the floor, so the ring
			// sits where the tip actually lands.
			Vec3 tip = e.floor(e.locatorNow(RaikoKit.weapon(e.kit())[1]));
			// Decal scale is radius / 5, e.g. a 3-block hit draws at 0.6.
			Sprites.decal(e.m_9236_(), SpriteId.SHOCK_RING, tip.m_82520_(0, 0.03, 0), 0f, radius / 5f, e.alt(), 0, 0);
			Vfx.shake(e.m_9236_(), tip, 0.3f, 16.0f);
			RaikoFx.sound(e.m_9236_(), tip, RaikoFx.CUT_HEAVY, 1.0f, 0.7f);
		};
	}

	private static Vec3 ahead(RaikoEntity e, double blocks) {
		// Point the given number of blocks along his facing, dropped to the floor; casts spawn
		// shots and strikes from here.
		return e.floor(e.m_20182_().m_82549_(e.forward().m_82490_(blocks)));
	}

	// =========================================================== wiring

	static Map<String, Move> build() {
		Map<String, Move> m = new LinkedHashMap<>();
		bladeStance(m);
		makeRoom(m);
		glaiveStance(m);
		answers(m);
		specials(m);
		secondForm(m);
		scripts(m);
		return m;
	}

	private static void put(Map<String, Move> m, Move move) {
		m.put(move.id, move);
	}

	// ------------------------------------------------------- blade stance (kit 0)

	private static final Predicate<MoveRunner> BEHIND = r -> me(r).someoneBehind();

	private static void bladeStance(Map<String, Move> m) {
		// Opener of the five_a, five_b, five_c string: each part chains into the next by id.
		put(m, new Move("five_a").tags(513).range(0, 6f).cooldown(120).weight(3f).when(BLADE)
				.step(new Step("five_a").turn(14).root(reach(2.5f, 2.3f, 0.15f, 1.6f))
						.at("tell", tell(0)).at("draw", DRAW)
						.at("swing1", arc(0, 0.5f, false, false))
						.at("swing2", arc(-40, 0.5f, false, true))
						.blade("hit1", cut()).blade("hit2", cut())
						.at("sheathe", SHEATHE)
						.cancel("cancel"))
				.chain("five_b", 0.90f));

		put(m, new Move("five_b").tags(2561).when(BLADE)
				.step(new Step("five_b").turn(10).root(reach(2.1f, 2.3f, 0.15f, 1.6f))
						.at("swing1", arc(0, 0.5f, false, true))
						.at("swing2", arc(45, 0.55f, false, false))
						.blade("hit1", cut()).blade("hit2", cut())
						.at("sheathe", SHEATHE)
						.cancel("cancel"))
				.chain("five_c", 0.85f));

		// The finisher stores the lane start and yaw at "impact" and reads them at "sheathe", so
		// "impact" must come first in the clip or r.aim would still be unset.
		put(m, new Move("five_c").tags(2561).rest(8).when(BLADE)
				.step(new Step("five_c").turn(12).hold(0.5f, 0, 8)
						.root(reach(2.8f, 2.4f, 0.20f, 1.5f))
						.at("tell", tell(2)).at("swing1", arc(90, 0.6f, true, false)).blade("hit1", finisher())
						.at("impact", r -> {
							RaikoEntity e = me(r);
							groundHit(2f).accept(r);
							// Remember where the lane starts and which way it runs.
							r.aim = e.floor(e.m_20182_());
							r.scratch = e.m_146908_();
							// The telegraph drawn here matches the lane added at sheathe: 9 blocks
							// long and 1.2 wide along the same yaw.
							Telegraph.lane(e.m_9236_(), r.aim.m_82520_(0, 0.02, 0), 9f, 1.2f, e.m_146908_(), 17, 1);
						})
						// The telegraphed lane goes live as the blade is sheathed.
						.at("sheathe", r -> {
							RaikoEntity e = me(r);
							SHEATHE.accept(r);
							RaikoHazards.Lane line = new RaikoHazards.Lane(r.aim, (float) r.scratch, 9f, 1.2f, 1.2f, 1,
									bolt(12f, 0.13f), false);
							line.quiet = true; // effects are drawn below instead
							e.addHazard(line);
							// A smear along the middle of the lane.
							Vec3 mid = r.aim.m_82549_(RaikoFx.dir((float) r.scratch).m_82490_(4.5));
							Sprites.slash(e.m_9236_(), SpriteId.SLASH_SMEAR, mid.m_82520_(0, 0.9, 0),
									(float) r.scratch + 90, 0, 0, 0.8f, false, false);
							RaikoFx.sound(e.m_9236_(), mid, RaikoFx.BOLT, 1.1f, 1.4f);
						}))
				.chain("rear_cut_b", 2.0f, BEHIND));

		// Threshold: a closing dash into two heavy cuts.
		put(m, new Move("threshold").tags(5).range(7, 21f).cooldown(170).weight(1.7f).when(BLADE)
				.bias(b -> 1.0 + 0.25 * ((RaikoEntity) b).rangedPressure())
				.step(new Step("threshold").turn(18, 0.52f)
						.root(r -> Mth.m_14008_((dist(r) + 2.4) / 8.7, 0.5, 2.1))
						.at("tell", tell(0))
						.span("dash", RaikoMoves::evadeOn, RaikoMoves::evadeOff)
						.at("draw", DRAW)
						.at("swing1", arc(25, 0.6f, true, false)).at("swing2", arc(-40, 0.6f, true, true))
						.blade("hit1", heavyCut()).blade("hit2", heavyCut())
						.at("sheathe", SHEATHE))
				.chain("rear_cut_b", 2.0f, BEHIND));

		// Needle: one fast bolt shot straight ahead.
		put(m, new Move("needle").tags(2).range(4, 28f).cooldown(90).weight(1.5f).when(BLADE)
				.bias(b -> 1.0 + 0.30 * ((RaikoEntity) b).rangedPressure())
				.step(new Step("needle").turn(20, 0.36f)
						.at("tell", tell(0)).at("draw", DRAW)
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							arc(0, 0.35f, false, false).accept(r);
							// The shot starts 1.6 blocks ahead along his current yaw, so aim
							// depends on how far the turn has brought him by "cast1".
							e.addHazard(new RaikoHazards.Shot(ahead(e, 1.6), e.m_146908_(), 1.5f, 32f, 0.6f, true,
									bolt(13f, 0.14f).knock(0.4f, 0.1f), 0, false));
						})
						.at("sheathe", SHEATHE)));

		// Three fans: three spreads of bolts, then one slow, wide heavy shot.
		put(m, new Move("three_fans").tags(2).range(3, 26f).cooldown(210).weight(1.2f).when(BLADE)
				.bias(b -> 1.0 + 0.2 * ((RaikoEntity) b).rangedPressure())
				.step(new Step("three_fans").turn(12, 1.34f).root().at("tell", tell(0)).at("draw", DRAW)
						.at("cast1", fan(-14)).at("cast2", fan(14)).at("cast3", fan(0))
						.at("tell2", tell(2))
						.at("cast4", r -> {
							RaikoEntity e = me(r);
							arc(0, 0.8f, true, false).accept(r);
							// Final heavy shot: slower and much wider than the fan bolts, and
							// unlike them it is built with false in the sixth argument.
							e.addHazard(new RaikoHazards.Shot(ahead(e, 1.5), e.m_146908_(), 0.5f, 28f, 3.6f, false,
									bolt(16f, 0.18f).knock(0.8f, 0.3f), 2, false));
						})
						.blade("hit1", heavyCut())
						.at("sheathe", SHEATHE)));

		// The Watching Hour: strikes under the target and up to two more opponents, staggered.
		put(m, new Move("watching_hour").tags(10).range(0, 30f).cooldown(190).weight(1.2f).when(BLADE)
				.bias(b -> {
					LivingEntity t = b.getCombatTarget();
					// Bias 1.8 when the target is blocking or barely moving horizontally (squared
					// horizontal speed under 0.002), otherwise 1.0.
					return t != null && (t.m_21254_() || t.m_20184_().m_165925_() < 0.002) ? 1.8 : 1.0;
				})
				.step(new Step("watching_hour").turn(10)
						.at("tell", tell(1))
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							List<LivingEntity> all = e.opponents();
							LivingEntity main = r.target();
							// Counts strikes placed, capped at three; the main target takes the
							// first slot with delay 12.
							int eyes = 0;
							if (main != null) {
								e.addHazard(new RaikoHazards.Strike(e.floor(main.m_20182_()), 3f, 12,
										bolt(15f, 0.16f), 2, false).low());
								eyes++;
							}
							// Other opponents fill the remaining slots with delays 12 + eyes * 3:
							// with a target present they get 15 and 18; with none, the first three
							// opponents get 12, 15 and 18.
							for (LivingEntity p : all)
								if (p != main && eyes < 3) {
									e.addHazard(new RaikoHazards.Strike(e.floor(p.m_20182_()), 3f, 12 + eyes * 3,
											bolt(15f, 0.16f), 2, false).low());
									eyes++;
								}
							RaikoFx.sound(e.m_9236_(), e.m_20182_(), RaikoFx.CRACKLE, 1.2f, 1.2f);
						})
						.at("snap", snd(RaikoFx.SHEATHE, 1.2f, 0.8f))));
	}

	/**
	 * Back-step out of close range, then offers needle or watching_hour as follow-ups.
	 */
	private static void makeRoom(Map<String, Move> m) {
		// Back-step when crowded, then chain into a ranged move.
		put(m, new Move("make_room").range(0, 3.4f).cooldown(170).weight(1.1f).when(BLADE)
				.bias(b -> 1.0 + 0.2 * ((RaikoEntity) b).aggression())
				.step(new Step("b_dash_back").root().span("evade", RaikoMoves::evadeOn, RaikoMoves::evadeOff)
						.cancel(0.36f))
				.chain("needle", 0.70f)
				.chain("watching_hour", 0.40f));
	}

	private static Consumer<MoveRunner> fan(float offset) {
		return r -> {
			RaikoEntity e = me(r);
			// Arc roll is twice the yaw offset and is mirrored only for the left fan (negative
			// offset); offset 0 gives an unmirrored centre swing.
			arc(offset * 2, 0.4f, false, offset < 0).accept(r);
			float yaw = e.m_146908_() + offset;
			e.addHazard(new RaikoHazards.Shot(ahead(e, 1.4), yaw, 0.95f, 28f, 0.85f, true,
					bolt(10f, 0.10f).knock(0.3f, 0.1f), 1, false));
		};
	}

	// ------------------------------------------------------ glaive stance (kit 1)

	private static void glaiveStance(Map<String, Move> m) {
		// Stitch: five glaive arcs with re-aims between them.
		put(m, new Move("stitch").tags(513).range(0, 7.5f).cooldown(110).weight(2.8f)
				.when(GLAIVE)
				.step(new Step("stitch").turn(12).root(reach(5.2f, 2.8f, 0.20f, 1.3f))
						.at("tell", tell(0))
						.at("swing1", arc(-35, 0.6f, false, false)).at(0.5f, reaim(18))
						.at("swing2", arc(35, 0.6f, false, true)).at(0.8f, reaim(18))
						.at("swing3", arc(-35, 0.6f, false, false)).at("tell2", reaim(40))
						.at("swing4", snd(RaikoFx.GLAIVE, 1.1f, 1.3f)).at("tell3", reaim(30))
						.at("swing5", arc(0, 0.9f, true, false))
						.sweep("hit1", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit2", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit3", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit4", "glaive_mid", "glaive_tip",
								HitSpec.of(15f, 0.16f).radius(0.45f).knock(0.9f, 0.1f).type(ModDamageTypes.STILL_BLADE))
						.sweep("hit5", "glaive_mid", "glaive_tip", heavySweep()))
				.chain("rear_cut_g", 2.0f, BEHIND));

		// Three rings: three spins, a heavy spin, then a wide bolt strike in front of him.
		put(m, new Move("three_rings").tags(9).range(0, 6.5f)
				.cooldown(210).weight(1.6f).when(GLAIVE)
				.bias(b -> 1.0 + 0.15 * ((RaikoEntity) b).aggression())
				.step(new Step("three_rings").turn(12).root(reach(3.6f, 1.6f, 0.2f, 1.3f))
						.at("tell", tell(0))
						.at("swing1", arc(0, 0.8f, false, false)).at("swing2", arc(0, 0.8f, false, true))
						.at("swing3", arc(0, 0.8f, false, false))
						.at("tell2", reaim(30)).at("swing4", arc(0, 1.1f, true, false))
						.sweep("hit1", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit2", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit3", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit4", "glaive_mid", "glaive_tip", heavySweep())
						.at(1.62f, r -> {
							// Runs at a fixed 1.62 s instead of a named marker; the strike is
							// centred 0.8 blocks ahead with a 6.5 radius, so it also covers the
							// ground behind him.
							RaikoEntity e = me(r);
							Vfx.tell(e, 1);
							e.addHazard(new RaikoHazards.Strike(ahead(e, 0.8), 6.5f, 18,
									bolt(19f, 0.21f).heavy().knock(1.0f, 0.4f), 0, false));
							RaikoFx.sound(e.m_9236_(), e.m_20182_(), RaikoFx.DANGER, 1.3f, 1.0f);
						})
						.sweep("hit5", "glaive_mid", "glaive_tip", heavySweep())
						.at("impact", groundHit(3f)))
				.chain("rear_cut_g", 2.0f, BEHIND));

		// Descent: dash in over four arcs, ending with the tip driven into the ground.
		put(m, new Move("descent").tags(5).range(8, 23f).cooldown(190)
				.weight(1.6f).when(GLAIVE)
				.bias(b -> 1.0 + 0.25 * ((RaikoEntity) b).rangedPressure())
				.step(new Step("descent").turn(16, 0.44f)
						.root(r -> Mth.m_14008_((dist(r) - 2.6) / 9.2, 0.45, 2.2))
						.at("tell", tell(0)).span("dash", RaikoMoves::evadeOn, RaikoMoves::evadeOff)
						.at("swing1", arc(0, 0.9f, false, false)).at(0.86f, reaim(35))
						.at("swing2", arc(90, 0.6f, false, false)).at(1.24f, reaim(35))
						.at("swing3", arc(90, 0.6f, false, true)).at(1.66f, reaim(30))
						.at("swing4", arc(90, 0.7f, true, false))
						.sweep("hit1", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit2", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit3", "glaive_mid", "glaive_tip", sweep())
						.sweep("hit4", "glaive_mid", "glaive_tip", heavySweep())
						.at("impact", r -> {
							RaikoEntity e = me(r);
							// The extra circle reuses moveHits, which this move's sweeps also use.
							groundHit(2.6f).accept(r);
							Vec3 tip = e.floor(e.locatorNow("glaive_tip"));
							e.hitCircle(tip, 2.4, 1.0, 3.0, bolt(9f, 0.10f), e.moveHits);
						}))
				.chain("rear_cut_g", 2.0f, BEHIND));

		// Ledger: a heavy sweep, then strikes on and ahead of each opponent plus random spots near the target.
		put(m, new Move("ledger").tags(9).range(2, 17f).cooldown(230)
				.weight(1.3f).when(GLAIVE)
				.step(new Step("ledger").turn(12).root(reach(0.9f, 3.2f, 0.1f, 1.5f))
						.at("tell", tell(1))
						.at("swing1", arc(90, 0.7f, true, false))
						.sweep("hit1", "glaive_mid", "glaive_tip", heavySweep())
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							groundHit(3f).accept(r);
							// Two spots per opponent (their feet and a point 14 velocity-steps
							// ahead), then four random spots; only the first ten become strikes.
							List<Vec3> spots = new ArrayList<>();
							for (LivingEntity p : e.opponents()) {
								spots.add(e.floor(p.m_20182_()));
								Vec3 v = p.m_20184_(); // also where they are heading
								// Only horizontal velocity is extrapolated; Y is left as is and
								// then floored.
								spots.add(e.floor(p.m_20182_().m_82520_(v.f_82479_ * 14, 0, v.f_82481_ * 14)));
							}
							LivingEntity t = r.target();
							// With no target the random spots gather around a point 6 blocks
							// ahead.
							Vec3 around = t != null ? e.floor(t.m_20182_()) : ahead(e, 6);
							for (int k = 0; k < 4; k++) {
								// Random angle over a full turn and distance from 3 to 7.5 blocks,
								// pulled into the arena with a margin of 2.
								float a = e.m_217043_().m_188501_() * 6.2831855f;
								double d = 3 + e.m_217043_().m_188500_() * 4.5;
								spots.add(e.clampToArena(around.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d), 2));
							}
							int k = 0;
							for (Vec3 s : spots) {
								// Cap of ten strikes with delays 16 + k * 3, so the last one lands
								// at 43; e.g. with four opponents the 8 tracked spots use up eight
								// slots and only two of the four random spots are kept.
								if (k >= 10) break;
								e.addHazard(new RaikoHazards.Strike(s, 2.3f, 16 + k * 3,
										bolt(14f, 0.15f), 0, false).spot());
								k++;
							}
						})
						.at("cast2", snd(RaikoFx.SPEAR, 1.1f, 1.2f))));

		// Bell Ring: airborne; three widening rings of strikes around him.
		put(m, new Move("bell_ring").tags(8).range(0, 13f).cooldown(250)
				.weight(1.2f).stage(1).when(GLAIVE)
				.step(new Step("bell_ring").root().air().at("tell", tell(1))
						.at("swing1", snd(RaikoFx.GLAIVE, 1.1f, 0.9f))
						.at("swing2", snd(RaikoFx.GLAIVE, 1.1f, 1.0f))
						.at("swing3", snd(RaikoFx.GLAIVE, 1.1f, 1.1f))
						.at("cast1", bells(4f, 6)).at("cast2", bells(7.5f, 9)).at("cast3", bells(11f, 12))
						.at("impact", groundHit(2f))));
	}

	/**
	 * Places count strikes evenly around him from a random starting angle; e.g. radius 4 with 6
	 * strikes puts them 60 degrees apart.
	 */
	private static Consumer<MoveRunner> bells(float radius, int count) {
		return r -> {
			RaikoEntity e = me(r);
			Vec3 c = e.floor(e.m_20182_());
			float base = e.m_217043_().m_188501_() * 6.2831855f;
			for (int k = 0; k < count; k++) {
				float a = base + 6.2831855f * k / count;
				Vec3 p = c.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius);
				// Spots outside the arena are skipped rather than moved, so a ring near the wall
				// has gaps.
				if (e.inArena(p, -1))
					e.addHazard(new RaikoHazards.Strike(p, 1.9f, 14, bolt(13f, 0.14f), 0, false).spot());
			}
			// Pitch rises with radius: 0.92 at 4, 1.025 at 7.5, 1.13 at 11.
			RaikoFx.sound(e.m_9236_(), c, RaikoFx.BELL, 1.4f, 0.8f + radius * 0.03f);
		};
	}

	// -------------------------------------------------------------- hazard answers

	private static void answers(Map<String, Move> m) {
		// Registers the same eight answer moves for each stance: ward, answer, rear cut, reassert,
		// swap and three dashes, with ids ending in "_b" or "_g".
		for (String s : new String[] { "b", "g" }) {
			boolean blade = s.equals("b");
			Predicate<AbstractGodBoss> when = blade ? BLADE : GLAIVE;
			// Holds the ward until it drops.
			put(m, new Move("ward_" + s).tags(2112).cooldown(0).when(when)
					.step(new Step(s + "_ward").loop(130).turn(8, Float.MAX_VALUE)
							.endWhen(r -> !me(r).ward.up())
							.onTick(r -> {
								// Once hit on the ward and past the first 24 ticks, answer right away.
								RaikoEntity e = me(r);
								// Shortens the ward once it has taken at least one hit after 24
								// ticks in; answerNow receives the current game time.
								if (e.ward.hitsOnWard() >= 1 && r.stepTicks() >= 24) e.ward.answerNow(e.m_9236_().m_46467_());
							})));

			// One Step object is built here and then extended per stance before it is put in a
			// move.
			Step answer = new Step(s + "_answer").turn(30, 0.44f)
					.root(reach(1.7f, 2.0f, 0.2f, 1.5f))
					.at("tell", r -> {
						tell(2).accept(r);
						RaikoFx.sound(r.boss.m_9236_(), r.boss.m_20182_(), RaikoFx.ANSWER, 1.4f, 1.0f);
					});
			// Heavy answer blow.
			HitSpec blow = HitSpec.of(19f, 0.21f).heavy().knock(1.7f, 0.4f).type(ModDamageTypes.STILL_BLADE);
			// The blade uses a point blade hit; the glaive uses a sweep with a 0.5 radius added to
			// the same blow.
			if (blade) {
				answer.at("draw", DRAW)
						.at("swing1", arc(50, 0.7f, true, false)).blade("hit1", blow)
						.at("sheathe", SHEATHE);
			} else {
				answer.at("swing1", snd(RaikoFx.GLAIVE, 1.2f, 1.3f))
						.sweep("hit1", "glaive_mid", "glaive_tip", blow.radius(0.5f));
			}
			put(m, new Move("answer_" + s).tags(2112).cooldown(0).rest(10).uninterruptible().when(when)
					.step(answer));

			// Turns on someone behind him with one cut.
			Step rear = new Step("rear_cut_" + s).onStart(r -> me(r).rearUsed()).at("tell", tell(0));
			HitSpec turn = HitSpec.of(15f, 0.16f).heavy().knock(1.1f, 0.2f).radius(0.5f)
					.type(ModDamageTypes.STILL_BLADE);
			if (blade) {
				rear.at("draw", DRAW)
						.at("swing1", arc(0, 0.9f, true, false)).blade("hit1", turn)
						.at("sheathe", SHEATHE);
			} else {
				rear.at("swing1", arc(0, 1.0f, true, false))
						.sweep("hit1", "glaive_mid", "glaive_tip", turn);
			}
			put(m, new Move("rear_cut_" + s).tags(2049).cooldown(0).when(when)
					.step(rear));

			// Reassert: a burst that pushes everyone nearby away.
			put(m, new Move("reassert_" + s).tags(2056).cooldown(0).uninterruptible().when(when)
					.step(new Step(blade ? "recover" : "g_recover")
							.at("tell", tell(2))
							.at("cast1", r -> {
								RaikoEntity e = me(r);
								Vec3 c = e.floor(e.m_20182_());
								// Light damage, strong knockback.
								e.hitCircle(c, 6.0, 1.0, 4.0, HitSpec.of(2f, 0f).unblockable().knock(1.9f, 0.45f)
										.steal(0f).type(ModDamageTypes.THUNDER), null);
								Sprites.decal(e.m_9236_(), SpriteId.SHOCK_RING, c.m_82520_(0, 0.03, 0), 0, 1.3f, false, 0, 0);
								Sprites.billboard(e.m_9236_(), SpriteId.WARD_FLASH, c.m_82520_(0, 1.6, 0), 1.6f, false);
								Vfx.flash(e.m_9236_(), c.m_82520_(0, 1.6, 0), 0.5f, 6, 0xFFF1E9FF);
								Vfx.shake(e.m_9236_(), c, 0.35f, 20.0f);
								RaikoFx.sound(e.m_9236_(), c, RaikoFx.REASSERT, 1.6f, 1.0f);
							}))
					.chain("rear_cut_" + s, 2.0f, BEHIND));

			// Stance swap between blade and glaive.
			put(m, new Move("swap_" + s).tags(2048).cooldown(0).when(when)
					.step(new Step(blade ? "swap_bg" : "swap_gb").at("tell", snd(RaikoFx.TELL, 0.8f, 0.8f))
							.at("swap", r -> {
								RaikoEntity e = me(r);
								// Blade stance swaps to 1 and glaive to 0; since the stance has
								// changed, the chain below targets the rear cut of the new stance.
								e.setStance(blade ? 1 : 0);
								e.swapDone();
								Sprites.billboard(e.m_9236_(), SpriteId.DRAW_GLINT, e.m_20182_().m_82520_(0, 2.6, 0), 1.6f, false);
							}))
					.chain("rear_cut_" + (blade ? "g" : "b"), 2.0f, BEHIND));

			// Three dash moves per stance, each an evade window over its root-motion clip.
			for (String dir : new String[] { "back", "l", "r" }) {
				put(m, new Move("dash_" + dir + "_" + s).tags(2048).cooldown(0).when(when)
						.step(new Step(s + "_dash_" + dir).root().span("evade", RaikoMoves::evadeOn, RaikoMoves::evadeOff)));
			}
		}
	}

	// ----------------------------------------------------------------- specials

	private static void specials(Map<String, Move> m) {
		// Four Regents: blinks to the centre and runs the regents phase.
		put(m, new Move("four_regents").tags(2080).cooldown(0).uninterruptible().when(BLADE)
				.step(blinkTo("blink", r -> me(r).centre()))
				.step(new Step("regents_in").at("tell", tell(1))
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							Sprites.decal(e.m_9236_(), SpriteId.INK_PORTAL, e.centre().m_82520_(0, 0.03, 0),
									0, 1.2f, false, 0, 30);
							RaikoFx.sound(e.m_9236_(), e.centre(), RaikoFx.BLINK, 1.5f, 0.7f);
						})
						.at("vanish", r -> me(r).beginRegents())
						.hold(1.28f, 500, 500) // held until no regent is left
						.endWhen(r -> r.time() >= 1.27f && me(r).regentsActive && me(r).regentsLeft() == 0))
				.step(new Step("regents_out")
						.onStart(r -> {
							RaikoEntity e = me(r);
							// Read before endRegents so the count still reflects the phase; the
							// counter then carries the result to the 0.3 s marker.
							r.counter = e.regentsLeft() == 0 ? 1 : 0; // 1: every regent was cleared
							if (r.counter == 0) e.regentsVolley(); // otherwise the remaining regents fire
							e.endRegents();
							Sprites.decal(e.m_9236_(), SpriteId.INK_PORTAL, e.centre().m_82520_(0, 0.03, 0),
									0, 1.2f, false, 0, 0);
							RaikoFx.sound(e.m_9236_(), e.centre(), RaikoFx.BLINK, 1.5f, 1.2f);
						})
						.at(0.3f, r -> {
							// Clearing every regent rewards the players with a 100-tick stagger
							// instead of the volley.
							if (r.counter == 1) me(r).beginStagger(100);
						})));

		// Thunderheads: summoned below 90% health while none are out.
		put(m, new Move("thunderheads").tags(8).range(0, 40f).cooldown(700).weight(0.8f)
				.uninterruptible()
				.when(b -> BLADE.test(b) && !((RaikoEntity) b).thunderheadsOut()
						&& ((RaikoEntity) b).getHealthFraction() < 0.90f)
				.step(new Step("summon").at("tell", tell(1))
						.at("cast1", r -> me(r).summonThunderheads()))
				.chain("rear_cut_b", 2.0f, BEHIND));

		// Still Hour: strikes rain over the arena, then a freeze and three cuts.
		put(m, new Move("still_hour").tags(2080).cooldown(0).uninterruptible().when(BLADE)
				.step(blinkTo("blink", r -> me(r).centre()))
				.step(new Step("still_begin")
						.at("tell", r -> {
							RaikoEntity e = me(r);
							tell(1).accept(r);
							e.hint("still_hour", 140);
							Telegraph.send(e.m_9236_(), 0, e.centre().m_82520_(0, 0.02, 0), 12f, 0f, 0f, 0f,
									150, 16, 1, 0);
							Sprites.decal(e.m_9236_(), SpriteId.DIAL_SIGIL, e.centre().m_82520_(0, 0.04, 0),
									e.m_146908_(), 0.96000004f, false, 0, 160);
							// Each dial call passes 31 with a flag; the sheathe in still_cuts
							// passes 0 with the same first value.
							e.dial(31, 1);
						})
						.at("draw", DRAW))
				.step(new Step("still_hold").loop(112)
						.onTick(r -> {
							RaikoEntity e = me(r);
							// Strikes fire on ticks 1, 8, 15, … 92 of the 112-tick hold: fourteen
							// strikes, none in the last 16 ticks.
							if (r.stepTicks() % 7 == 1 && r.stepTicks() <= 96) {
								// Strikes alternate between an opponent's feet and a random spot.
								List<LivingEntity> all = e.opponents();
								Vec3 c = e.centre();
								Vec3 spot;
								// (stepTicks / 7) is even on ticks 1, 15, 29, … so those land
								// under a random opponent; the odd ones, and all when no opponents
								// remain, land at random.
								if (!all.isEmpty() && (r.stepTicks() / 7) % 2 == 0) {
									LivingEntity p = all.get(e.m_217043_().m_188503_(all.size()));
									spot = e.floor(p.m_20182_());
								} else {
									float a = e.m_217043_().m_188501_() * 6.2831855f;
									// Square root of a uniform draw spreads random spots evenly
									// over the disc's area instead of bunching at the centre;
									// radius leaves 2 blocks to the rim.
									double d = Math.sqrt(e.m_217043_().m_188500_()) * (e.arenaRadius() - 2);
									spot = c.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
								}
								e.addHazard(new RaikoHazards.Strike(spot, 2.6f, 28,
										bolt(13f, 0.14f), 1, false));
							}
						}))
				.step(new Step("still_strike")
						.at("tell", tell(1))
						.at("impact", r -> {
							RaikoEntity e = me(r);
							Vec3 c = e.centre();
							// The freeze starts at impact and is held each tick by stillHold in
							// this step and the next.
							e.stillFreeze();
							Vfx.impactFrame(e.m_9236_(), c.m_82520_(0, 2.0, 0), 3, 64.0);
							Vfx.shake(e.m_9236_(), c, 0.6f, 48.0f);
							Sprites.decal(e.m_9236_(), SpriteId.SHOCK_RING, c.m_82520_(0, 0.05, 0), 0, 2.1818182f,
									false, 0, 0);
							RaikoFx.sound(e.m_9236_(), c, RaikoFx.THUNDER, 2.0f, 0.6f);
						})
						.onTick(r -> me(r).stillHold()))
				.step(new Step("still_cuts")
						.onTick(r -> me(r).stillHold())
						.at("hit1", r -> me(r).stillCut(false))
						.at("hit2", r -> me(r).stillCut(false))
						.at("hit3", r -> me(r).stillCut(true))
						.at("swing1", arc(0, 0.9f, true, false)).at("swing2", arc(0, 0.9f, true, true))
						.at("swing3", arc(90, 0.9f, true, false))
						.at("sheathe", r -> {
							SHEATHE.accept(r);
							me(r).stillRelease();
							me(r).dial(31, 0);
						})
						.onEnd(r -> me(r).stillRelease()))
				.chain("rear_cut_b", 2.0f, BEHIND));
	}

	// ---------------------------------------------------------------- second form

	private static void secondForm(Map<String, Move> m) {
		// Second-form moves sweep between gblade_base and gblade_tip.
		put(m, new Move("withheld_cut").tags(1).range(0, 10f).cooldown(100).weight(2.6f).when(SECOND)
				.step(new Step("withheld_cut").turn(9, 0.7f).root(reach(1.5f, 4.4f, 0.0f, 1.6f))
						.at("tell", tell(2)).at("swing1", arc(0, 1.3f, true, false))
						.sweep("hit1", "gblade_base", "gblade_tip", storm())));

		// Twofold pin: two cuts, then a spear planted at the target with an ink strike around it.
		put(m, new Move("twofold_pin").tags(9).range(0, 11f).cooldown(130).weight(1.9f).when(SECOND)
				.step(new Step("twofold_pin").turn(9, 0.42f).root(reach(2.0f, 4.4f, 0.0f, 1.4f))
						.at("tell", tell(0)).at("swing1", arc(-35, 1.2f, true, false)).at(0.74f, reaim(35))
						.at("swing2", arc(0, 1.3f, true, true))
						.sweep("hit1", "gblade_base", "gblade_tip", storm())
						.sweep("hit2", "gblade_base", "gblade_tip", storm())
						.at("tell2", r -> {
							RaikoEntity e = me(r);
							LivingEntity t = r.target();
							// The pin spot is fixed here at "tell2" and clamped 2 blocks inside
							// the arena, so "cast1" lands where the target stood then.
							r.aim = e.clampToArena(t != null ? e.floor(t.m_20182_()) : ahead(e, 6), 2);
							Vfx.tell(e, 1);
						})
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							Vec3 spot = r.aim;
							// Props.spawn returns an id that the strike's completion callback uses
							// to remove the same spear.
							int pin = Props.spawn(e.m_9236_(), "raiko_spear", "plant", spot,
									e.m_217043_().m_188501_() * 360f, 0.5f, 60, 0);
							RaikoFx.sound(e.m_9236_(), spot, RaikoFx.SPEAR, 1.3f, 1.3f);
							e.addHazard(new RaikoHazards.Strike(spot, 4.2f, 30,
									ink(17f, 0.19f).heavy(), 3, true)
									.then(b -> Props.remove(b.m_9236_(), spot, pin, 6))); // spear removed once the strike is done
						})));

		// Far Shore: dash out to the rim, then a lane across the arena.
		put(m, new Move("far_shore").tags(10).range(5, 60f).cooldown(330)
				.weight(1.1f).uninterruptible().when(SECOND)
				.bias(b -> 1.0 + 0.3 * ((RaikoEntity) b).rangedPressure())
				.step(new Step("far_dash").at("tell", tell(1)).onStart(r -> {
						RaikoEntity e = me(r);
						Vec3 c = e.centre();
						LivingEntity t = r.target();
						// Direction from the target through the centre, so he ends on the far side
						// of the arena from them.
						Vec3 away = t != null
								? new Vec3(c.f_82479_ - t.m_20185_(), 0, c.f_82481_ - t.m_20189_())
								: e.forward().m_82490_(-1);
						// A target within one block of the centre gives no usable direction, so he
						// falls back to backing away from his facing.
						if (away.m_82556_() < 1) away = e.forward().m_82490_(-1);
						// Destination is 3.5 blocks in from the rim: e.g. radius 20 puts him 16.5
						// blocks from the centre.
						r.aim = c.m_82549_(away.m_82541_().m_82490_(e.arenaRadius() - 3.5));
						r.origin = e.m_20182_();
					})
					.span("dash", RaikoMoves::evadeOn, RaikoMoves::evadeOff)
					.onTick(r -> {
						// Moves between 0.12 s and 0.7 s with ease-out: halfway in time (0.41 s)
						// he has already covered 1 - 0.5² = 75% of the path.
						float a = 0.12f, b = 0.7f;
						if (r.time() >= a) {
							float frac = Mth.m_14036_((r.time() - a) / (b - a), 0f, 1f);
							frac = 1 - (1 - frac) * (1 - frac);
							Vec3 want = r.origin.m_82549_(r.aim.m_82546_(r.origin).m_82490_(frac));
							// Only the horizontal gap to the wanted point is passed, so the
							// vertical position is left to the boss.
							r.boss.rootMoveWorld(new Vec3(want.f_82479_ - r.boss.m_20185_(), 0,
									want.f_82481_ - r.boss.m_20189_()));
						}
					}))
				.step(new Step("far_charge").turn(20, 0.5f)
						.at(0.5f, r -> {
							RaikoEntity e = me(r);
							// Lane origin and yaw are stored at 0.5 s and reused at "impact", so
							// turning after this does not move the lane.
							r.aim = e.floor(e.m_20182_());
							r.scratch = e.m_146908_();
							// Telegraph length in ticks follows wind-up tempo: tempo 1 gives
							// round(1.1 / 0.05) + 3 = 25.
							int ticks = Math.round(1.1f / (0.05f * e.windupTempo())) + 3;
							Telegraph.widenLane(e.m_9236_(), r.aim.m_82520_(0, 0.02, 0), (float) e.arenaRadius() * 2f, 1.0f,
									4.5f, e.m_146908_(), ticks, 2);
							RaikoFx.sound(e.m_9236_(), e.m_20182_(), RaikoFx.DANGER, 1.8f, 0.7f);
						})
						.at("tell2", tell(1))
						.at("swing1", arc(90, 1.6f, true, false))
						.sweep("hit1", "gblade_base", "gblade_tip", storm())
						.at("impact", r -> {
							RaikoEntity e = me(r);
							// Lane runs twice the arena radius from where he stands, 4.5 wide,
							// matching the widened telegraph.
							RaikoHazards.Lane lane = new RaikoHazards.Lane(r.aim, (float) r.scratch, (float) e.arenaRadius() * 2f,
									4.5f, 4.5f, 1, ink(26f, 0.32f).heavy().knock(1.2f, 0.4f), true);
							lane.quiet = true;
							e.addHazard(lane);
							// five bolt columns spaced along the lane
							Vec3 f = RaikoFx.dir((float) r.scratch);
							for (int j = 1; j <= 5; j++) {
								// Columns sit at 0.36, 0.72, … 1.8 of the arena radius along the
								// lane, all within its 2-radius length.
								Vec3 p = r.aim.m_82549_(f.m_82490_(j * e.arenaRadius() * 0.36));
								Sprites.send(e.m_9236_(), SpriteId.BOLT_COLUMN, p, 0, 0, 0, 1.5f, 5, 0, j, 0);
							}
							Vfx.impactFrame(e.m_9236_(), r.aim.m_82520_(0, 2.0, 0), 2, 64.0);
							Vfx.shake(e.m_9236_(), r.aim, 0.7f, 64.0f);
							RaikoFx.sound(e.m_9236_(), r.aim, RaikoFx.THUNDER, 2.2f, 0.7f);
						})));

		// Rain Curtain: a swipe, five staggered ink shots, then a second swipe.
		put(m, new Move("rain_curtain").tags(3).range(0, 15f).cooldown(170)
				.weight(1.6f).when(SECOND)
				.step(new Step("rain_curtain").turn(9, 0.38f).at("tell", tell(0))
						.at("swing1", arc(60, 1.2f, true, false)).sweep("hit1", "gblade_base", "gblade_tip", storm())
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							// Five shots 14 degrees apart; delay is 2 ticks per step from the
							// middle, so the centre leaves at 0, the next pair at 2 and the outer
							// pair at 4.
							for (int j = -2; j <= 2; j++)
								e.addHazard(new RaikoHazards.Shot(ahead(e, 2.0), e.m_146908_() + j * 14f, 0.75f,
										26f, 0.70f, true, ink(13f, 0.14f), 4, true)
										.after(Math.abs(j) * 2)); // outer shots leave later
							RaikoFx.sound(e.m_9236_(), e.m_20182_(), RaikoFx.CUT_HEAVY, 1.3f, 0.7f);
						})
						.at("tell2", r -> {
							tell(2).accept(r);
							reaim(45).accept(r);
						})
						.at("swing2", arc(0, 1.5f, true, true))
						.sweep("hit2", "gblade_base", "gblade_tip", storm())));

		// Downpour: dash in over seven cuts, ending in a ground hit.
		Step downpour = new Step("downpour").turn(14, 0.18f)
				.root(r -> Mth.m_14008_((dist(r) - 4.6) / 5.0, 0.2, 2.4))
				.at("tell", tell(0)).span("dash", RaikoMoves::evadeOn, RaikoMoves::evadeOff)
				.at("swing1", arc(0, 1.3f, true, false))
				.sweep("hit1", "gblade_base", "gblade_tip", storm());
		// Swings 2 to 6 alternate: even k rolls -40 unmirrored, odd k rolls 40 mirrored, each with
		// the lighter storm hit.
		for (int k = 2; k <= 6; k++)
			downpour.at("swing" + k, arc(k % 2 == 0 ? -40 : 40, 1.0f, false, k % 2 == 1))
					.sweep("hit" + k, "gblade_base", "gblade_tip", stormLight());
		downpour.at(0.66f, reaim(25)).at(1.0f, reaim(20))
				.at("tell2", r -> {
					tell(2).accept(r);
					reaim(35).accept(r);
				})
				.at("swing7", arc(90, 1.4f, true, false))
				.sweep("hit7", "gblade_base", "gblade_tip", storm())
				.at("impact", r -> {
					RaikoEntity e = me(r);
					Vec3 tip = e.floor(e.locatorNow("gblade_tip"));
					// Shares moveHits with the sweeps of this move.
					e.hitCircle(tip, 3.2, 1.0, 4.0, ink(11f, 0.12f), e.moveHits);
					Sprites.decal(e.m_9236_(), SpriteId.SHOCK_RING, tip.m_82520_(0, 0.03, 0), 0, 0.7f, true, 0, 0);
					Sprites.upright(e.m_9236_(), SpriteId.BOLT_SMALL, tip, 1.2f, true, 0);
					Vfx.shake(e.m_9236_(), tip, 0.45f, 24.0f);
					RaikoFx.sound(e.m_9236_(), tip, RaikoFx.THUNDER, 1.4f, 0.9f);
				});
		put(m, new Move("downpour").tags(21).range(5, 19f).cooldown(190)
				.weight(1.7f).when(SECOND).step(downpour));

		// Cupped Hands: a closing trap on one opponent, picked at random when there are several.
		put(m, new Move("cupped_hands").tags(8).range(0, 60f).cooldown(270).weight(1.2f).when(SECOND)
				.step(new Step("cupped_hands").turn(6).hold(1.2f, 16, 16).at("tell", tell(1))
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							List<LivingEntity> all = e.opponents();
							LivingEntity prey = r.target();
							// With one opponent the current target is kept; with several any of
							// them, target included, may be picked.
							if (all.size() > 1) prey = all.get(e.m_217043_().m_188503_(all.size()));
							// No prey means no trap; the "clap" sound still plays.
							if (prey == null) return;
							e.addHazard(new RaikoHazards.Cupped(prey, 5f, 1.7f, 26, 14,
									ink(20f, 0.24f).heavy().knock(0.2f, 0.4f),
									e.m_217043_().m_188501_() * 360f));
						})
						.at("clap", snd(RaikoFx.HAND, 0.8f, 1.2f))));

		// Hand Beneath: a crawler that hunts the target; late second form only.
		put(m, new Move("hand_beneath").tags(10).range(3, 60f).cooldown(250)
				.weight(1.2f).when(SECOND_LATE)
				.step(new Step("hand_beneath").turn(6).at("tell", tell(1))
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							LivingEntity prey = r.target();
							// With no target nothing is spawned.
							if (prey == null) return;
							e.addHazard(new RaikoHazards.Crawler(ahead(e, 2.5), prey, 0.42f, 3.0f, 20, 10,
									ink(21f, 0.25f).heavy().knock(0.6f, 0.6f)));
						})
						.at("cast2", snd(RaikoFx.CUT_HEAVY, 0.9f, 0.6f))));

		// Three Moorings: three spears around the centre, each struck to send out two expanding pulses.
		put(m, new Move("three_moorings").tags(40).range(0, 60f).cooldown(620)
				.weight(0.9f).uninterruptible().when(SECOND_LATE)
				.step(blinkTo("m_blink", r -> me(r).centre()))
				.step(new Step("moorings")
						.onStart(r -> {
							RaikoEntity e = me(r);
							// One random base angle is stored so the telegraphs, spears, hits and
							// strikes all use the same three points.
							r.scratch = e.m_217043_().m_188501_() * 360f; // base angle for the three spots
							for (int j = 0; j < 3; j++)
								Telegraph.spot(e.m_9236_(), mooring(e, r, j).m_82520_(0, 0.02, 0), 2.2f, 12, 2);
						})
						.at("tell", r -> {
							RaikoEntity e = me(r);
							tell(1).accept(r);
							r.counter = 0;
							for (int j = 0; j < 3; j++) {
								int id = Props.spawn(e.m_9236_(), "raiko_spear", "plant", mooring(e, r, j),
										j * 120f, 1.5f, 200, 0);
								// Spear ids are stored on the boss per index so struck and onEnd
								// can act on them; 0 marks an empty slot.
								e.moorings[j] = id;
							}
						})
						.at("cast1", r -> {
							RaikoEntity e = me(r);
							for (int j = 0; j < 3; j++) {
								Vec3 p = mooring(e, r, j);
								e.hitCircle(p, 2.2, 1.0, 5.0, ink(15f, 0.17f).heavy(), null);
								Sprites.upright(e.m_9236_(), SpriteId.HAND_DUST, p, 0.7f, true, 0);
							}
							Vfx.shake(e.m_9236_(), e.centre(), 0.5f, 40.0f);
							RaikoFx.sound(e.m_9236_(), e.centre(), RaikoFx.SPEAR, 1.8f, 0.8f);
						})
						.at("cast2", struck(0))
						.at("cast3", struck(1))
						.at("cast4", struck(2))
						.onEnd(r -> { // sink and remove any spears still standing
							RaikoEntity e = me(r);
							// Sinks and removes each stored spear, then zeroes its slot so a later
							// run starts clean.
							for (int j = 0; j < 3; j++) if (e.moorings[j] != 0) {
								Props.clip(e.m_9236_(), e.centre(), e.moorings[j], "sink", 1f, false);
								Props.remove(e.m_9236_(), e.centre(), e.moorings[j], 18);
								e.moorings[j] = 0;
							}
						})));

		// Verdict: a long warning with quickening bells, then the strike.
		put(m, new Move("verdict").tags(2080).cooldown(0).uninterruptible().when(SECOND)
				.step(blinkTo("m_blink", r -> me(r).centre()))
				.step(new Step("verdict_fold").root().air().at("tell", tell(1))
						.at("cast1", r -> me(r).beginVerdict()))
				.step(new Step("verdict_hold").air().loop(400)
						.endWhen(r -> r.stepTicks() >= RaikoTuning.now().verdictWarning - 26)
						.onTick(r -> {
							RaikoEntity e = me(r);
							// Ticks left until the hold ends; e.g. a warning of 200 gives 174
							// ticks of hold.
							int left = RaikoTuning.now().verdictWarning - 26 - r.stepTicks();
							// Bells come faster and higher as the strike nears.
							int every = left > 80 ? 20 : left > 40 ? 10 : 5;
							if (r.stepTicks() % every == 0) {
								RaikoFx.sound(e.m_9236_(), e.centre().m_82520_(0, 2, 0), RaikoFx.BELL, 2.0f,
										left > 80 ? 0.7f : left > 40 ? 0.85f : 1.0f);
								Vfx.flash(e.m_9236_(), e.centre().m_82520_(0, 2, 0), left > 40 ? 0.12f : 0.2f,
										4, 0xFF200818);
							}
							// Hints every 60 ticks, offset by 30, only while the refuge is not
							// open.
							if (r.stepTicks() % 60 == 30 && !e.refugeOpen()) e.hint("verdict", 50);
						}))
				.step(new Step("verdict_strike").root().air()
						.at("tell", r -> {
							RaikoEntity e = me(r);
							Vfx.tell(e, 1);
							RaikoFx.sound(e.m_9236_(), e.centre().m_82520_(0, 2, 0), RaikoFx.DANGER, 2.4f, 0.5f);
						})
						.at("impact", r -> me(r).verdictFalls())
						.onEnd(r -> {
							// Ends the verdict only if it is still active after the strike, so an
							// ended verdict is not ended twice.
							if (me(r).verdictActive) me(r).endVerdict();
						})));

		// Side-step: a dash to a random side and slightly back.
		put(m, new Move("m_dash").tags(2048).cooldown(0).when(SECOND)
				.step(new Step("m_dash").span("evade", RaikoMoves::evadeOn, RaikoMoves::evadeOff)
						.onStart(r -> {
							RaikoEntity e = me(r);
							// 5.5 blocks to a random side and 2 back, kept 2.5 blocks inside the
							// arena.
							Vec3 side = e.left().m_82490_(e.m_217043_().m_188499_() ? 5.5 : -5.5)
									.m_82549_(e.forward().m_82490_(-2.0));
							r.aim = e.clampToArena(e.m_20182_().m_82549_(side), 2.5);
							r.origin = e.m_20182_();
						})
						.onTick(r -> {
							// Linear over 0.06 s to 0.34 s, then held at the destination.
							float frac = Mth.m_14036_((r.time() - 0.06f) / 0.28f, 0f, 1f);
							Vec3 want = r.origin.m_82549_(r.aim.m_82546_(r.origin).m_82490_(frac));
							r.boss.rootMoveWorld(new Vec3(want.f_82479_ - r.boss.m_20185_(), 0,
									want.f_82481_ - r.boss.m_20189_()));
						})));
	}

	/**
	 * k-th point on a ring at 120-degree steps from the stored base angle; the ring is min(9,
	 * arena radius - 5), e.g. radius 12 gives 7.
	 */
	private static Vec3 mooring(RaikoEntity e, MoveRunner r, int k) {
		float a = ((float) r.scratch + 120f * k) * 0.017453292f;
		double ring = Math.min(9, e.arenaRadius() - 5);
		return e.centre().m_82520_(Math.cos(a) * ring, 0, Math.sin(a) * ring);
	}

	private static Consumer<MoveRunner> struck(int k) {
		return r -> {
			RaikoEntity e = me(r);
			Vec3 p = mooring(e, r, k);
			// The spear clip plays only if its slot still holds an id; effects and pulses happen
			// regardless.
			if (e.moorings[k] != 0) Props.clip(e.m_9236_(), p, e.moorings[k], "struck", 1f, false);
			Sprites.upright(e.m_9236_(), SpriteId.BOLT_COLUMN, p.m_82520_(0, 5.5, 0), 1.2f, true, 0);
			Vfx.light(e.m_9236_(), p.m_82520_(0, 3, 0), 14f, 6, 0xFFFF5C7C);
			RaikoFx.sound(e.m_9236_(), p, RaikoFx.THUNDER, 1.8f, 0.9f + k * 0.08f);
			// two expanding pulses from the struck spear
			HitSpec pulse = HitSpec.of(12f, 0.13f).unblockable().type(ModDamageTypes.STORM)
					.knock(0.4f, 0.3f).steal(0f);
			// Pulses may grow to arena radius + 9, so from a mooring within the arena they can
			// reach its far side.
			float max = (float) e.arenaRadius() + 9;
			// The two pulses are identical except for their last argument (2 and 16).
			e.addHazard(new RaikoHazards.Pulse(p, 1.5f, 0.55f, max, 1.0f, pulse, true, 2));
			e.addHazard(new RaikoHazards.Pulse(p, 1.5f, 0.55f, max, 1.0f, pulse, true, 16));
		};
	}

	// Scripted moves: intro, transforms and defeat.
	private static void scripts(Map<String, Move> m) {
		// Scripted moves have no stance gate, range or weight; they are uninterruptible.
		put(m, new Move("intro").tags(2048).uninterruptible().step(
				// Waits at the door until he steps out.
				new Step("intro_door").loop(700).endWhen(r -> me(r).steppedOut()))
				.step(new Step("intro_step").at("vanish", r -> {
					RaikoEntity e = me(r);
					e.stepOntoDial();
					RaikoFx.sound(e.m_9236_(), e.m_20182_(), RaikoFx.BLINK, 1.6f, 0.8f);
				}))
				.step(new Step("intro_wake")
						.at("wake", snd(RaikoFx.TELL, 1.2f, 0.6f))
						.at("step1", snd(RaikoFx.SHEATHE, 0.8f, 0.9f))
						.at("ready", snd(RaikoFx.DRAW, 0.9f, 0.8f))
						.root()));
		// The same wake, started 2.7 seconds in.
		put(m, new Move("intro_short").tags(2048).uninterruptible()
				.step(new Step("intro_wake").from(2.7f).root()));
		// Transform into the second form, at two lengths.
		for (String kind : new String[] { "long", "short" }) {
			put(m, new Move("transform_" + kind).tags(2048).uninterruptible()
					.step(new Step("transform_" + kind)
							.at("tell", r -> {
								RaikoEntity e = me(r);
								Vfx.gather(e.m_9236_(), e.m_20182_().m_82520_(0, 1.8, 0), 6.0f,
										kind.equals("long") ? 70 : 24, 9);
								RaikoFx.sound(e.m_9236_(), e.m_20182_(), RaikoFx.CRACKLE, 1.6f, 0.6f);
							})
							.at("hoist", snd(RaikoFx.POSTURE, 1.2f, 0.7f))
							.at("burst", r -> me(r).burstIntoSecond())
							.at("ready", snd(RaikoFx.VOICE, 1.4f, 0.7f))));
		}

		// Back to the first form.
		put(m, new Move("revert").tags(2048).uninterruptible()
				.step(new Step("revert")
						.at("burst", r -> {
							RaikoEntity e = me(r);
							e.burstIntoFirst();
							Vec3 p = e.m_20182_().m_82520_(0, 2, 0);
							Sprites.billboard(e.m_9236_(), SpriteId.TRANSFORM_BURST, p, 0.6f, false);
							Vfx.flash(e.m_9236_(), p, 0.5f, 8, 0xFFF1E9FF);
						})
						.at("impact", snd(RaikoFx.HAND, 1.2f, 1.2f))));
		// Defeat: he falls, is reset to the first form and blade stance, and the dial clears.
		put(m, new Move("defeat").tags(2048).uninterruptible()
				.step(new Step("death")
						.at("impact", snd(RaikoFx.REVERT, 1.8f, 0.8f))
						.at(4.4f, snd(RaikoFx.DEATH, 2.2f, 1.0f))
						.at("burst", r -> {
							RaikoEntity e = me(r);
							// Resets form and stance directly; dial(255, 0) clears the dial value
							// the Still Hour set.
							e.setForm(0);
							e.setStance(0);
							Vec3 p = e.m_20182_().m_82520_(0, 1.6, 0);
							Sprites.billboard(e.m_9236_(), SpriteId.TRANSFORM_BURST, p, 0.8f, false);
							Vfx.flash(e.m_9236_(), p, 0.7f, 14, 0xFFF1E9FF);
							Vfx.shake(e.m_9236_(), p, 0.5f, 40.0f);
							e.dial(255, 0);
						})
						.at("rain", snd(RaikoFx.VOICE, 1.2f, 1.0f))
						.at("stop", snd(RaikoFx.SHEATHE, 1.4f, 0.5f))));
		// The same death clip from 3 seconds in, without the transform burst.
		put(m, new Move("defeat_first").tags(2048).uninterruptible()
				.step(new Step("death").from(3.0f)
						.at(4.4f, snd(RaikoFx.DEATH, 2.2f, 1.0f))
						.at("rain", snd(RaikoFx.VOICE, 1.2f, 1.0f))
						.at("stop", snd(RaikoFx.SHEATHE, 1.4f, 0.5f))));
	}

	/** Holds a player in place: no i-frames, dodge blocked, heavy slow, no jumping, velocity cleared. */
	static void freeze(ServerPlayer p, int ticks) {
		PlayerCombat.State s = PlayerCombat.of(p);
		long now = p.m_9236_().m_46467_();
		// Clearing i-frames lets hits land at once during the freeze.
		s.iFramesUntil = 0;
		// Only pushes the dodge cooldown later; an existing later value is kept.
		s.dodgeReadyAt = Math.max(s.dodgeReadyAt, now + ticks);
		p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 9, false, false, false));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 128, false, false, false));
		p.m_20256_(Vec3.f_82478_);
		p.f_19864_ = true;
	}
}
