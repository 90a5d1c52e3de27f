/*
 * Builds Maelthia's catalogue of Move definitions, keyed by id in the order they are registered.
 * build() fills one LinkedHashMap by calling cadence, phaseOne, phaseTwo and utility. Each of
 * those chains Step builders whose event, tick, start and end callbacks receive the MoveRunner
 * that plays the move. The callbacks share state through runner fields (aim, counter, scratch,
 * victim, connects) and through MaelthiaEntity fields such as moveHits, evading, counterTriggered
 * and lastBloom. The static helpers supply HitSpec presets, root-motion scales, sound and
 * telegraph callbacks, and the hazards and visual effects the moves spawn.
 */
package com.ralverix.boss.maelthia;

import com.ralverix.boss.HitSpec;
import com.ralverix.boss.hazard.Hazards;
import com.ralverix.boss.move.Move;
import com.ralverix.boss.move.MoveRunner;
import com.ralverix.boss.move.Step;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModDamageTypes;
import com.ralverix.registry.ModSounds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Move catalogue for Maelthia: melee cadences, phase-one ember moves, phase-two bloom moves,
 * utility dashes and the cinematics.
 */
public final class MaelthiaMoves {

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private MaelthiaMoves() {}

    // ---------------------------------------------------------------------------------------
    // Hit specs (raw damage, percent of max health).
    // ---------------------------------------------------------------------------------------

    private static HitSpec light()   { return HitSpec.of(12f, 0.12f); }
    private static HitSpec heavy()   { return HitSpec.of(17f, 0.18f).heavy().knock(0.8f, 0.12f); }
    /**
     * flurry is the lightest preset at 6 raw and 0.06. Every stroke of a waltz flurry uses it, and
     * each flurry step registers six of them. It also sets the WALTZ damage type, as finisher
     * does.
     */
    private static HitSpec flurry()  { return HitSpec.of(6f, 0.06f).guard(0.8f).knock(0.1f, 0f).steal(0.5f).shake(0.12f).type(ModDamageTypes.WALTZ); }
    /**
     * finisher is used only for the waltz finishing blow on hit5. It is the strongest fixed preset
     * here at 22 raw and 0.24, with the largest knock of the presets.
     */
    private static HitSpec finisher(){ return HitSpec.of(22f, 0.24f).heavy().knock(1.1f, 0.3f).type(ModDamageTypes.WALTZ); }
    /**
     * ember and bloom take their damage as arguments so that landings, rings and hazards can scale
     * it. Both force steal(0f) and a moderate knock. ember adds fire(60) and bloom adds the given
     * stack count.
     */
    private static HitSpec ember(float raw, float pct)            { return HitSpec.of(raw, pct).type(ModDamageTypes.EMBER).fire(60).steal(0f).knock(0.55f, 0.25f); }
    private static HitSpec bloom(float raw, float pct, int stacks){ return HitSpec.of(raw, pct).type(ModDamageTypes.BLOOM).bloom(stacks).steal(0f).knock(0.5f, 0.2f); }

    // ---------------------------------------------------------------------------------------
    // Small helpers.
    // ---------------------------------------------------------------------------------------

    static MaelthiaEntity me(MoveRunner r) { return (MaelthiaEntity) r.boss; }

    /**
     * With no target, dist returns 4.0 so that distance-based root scales still give a usable
     * value. For example, cadence_a1's reach gives (4 - 2.5) / 0.9 ≈ 1.67 when no target is
     * present.
     */
    private static double dist(MoveRunner r) {
        LivingEntity t = r.target();
        return t == null ? 4.0 : r.boss.horizontalDistanceTo(t);
    }

    /** Root-motion scale that closes the distance to the target, less {@code gap}, clamped. */
    private static ToDoubleFunction<MoveRunner> reach(float advance, float gap, float min, float max) {
        // Worked example with cadence_a1's reach(0.9, 2.5, 0.2, 2.6): a target 6.5 blocks away
        // gives (6.5 - 2.5) / 0.9 ≈ 4.44, which m_14008_ brings down to 2.6. A target 2 blocks
        // away gives a negative value that becomes 0.2, so the swing still carries her forward
        // slightly.
        return r -> Mth.m_14008_((dist(r) - gap) / advance, min, max);
    }

    private static Consumer<MoveRunner> snd(Supplier<SoundEvent> sound, float volume, float pitch) {
        // The Supplier is resolved each time the callback fires rather than when the catalogue is
        // built. Only volume and pitch are fixed at build time.
        return r -> r.boss.m_5496_(sound.get(), volume, pitch);
    }

    /** Telegraph effect plus its sound; type 1 uses the danger sound. */
    private static Consumer<MoveRunner> tell(int type) {
        return r -> {
            Vfx.tell(r.boss, type);
            // Types 0 and 2 share TELL_GUARD, and type 2 raises its pitch to 1.25. The moves use 0
            // for ordinary telegraphs and 2 before the heavier strikes (cadence_a3, cadence_c2,
            // thrust, the waltz finish). Type 1, the danger sound, is used only by grasp.
            r.boss.m_5496_(type == 1 ? ModSounds.TELL_DANGER.get() : ModSounds.TELL_GUARD.get(),
                    1.2f, type == 2 ? 1.25f : 1.0f);
        };
    }

    private static Consumer<MoveRunner> swing(boolean heavy) {
        // Pitch is 0.92 plus 0.16 times the value from m_188501_(), so repeated swings vary
        // slightly in pitch.
        return r -> r.boss.m_5496_(heavy ? ModSounds.SWING_HEAVY.get() : ModSounds.SWING_LIGHT.get(),
                1.1f, 0.92f + r.boss.m_217043_().m_188501_() * 0.16f);
    }

    /** Phase colour: bloom from phase two on, ember before. */
    private static int col(MoveRunner r) { return r.boss.getPhase() >= 2 ? -1557894 : -30165; }
    /**
     * sparks returns a burst preset index switched at the same phase threshold as col: 3 from
     * phase two on, 0 before. burn and centreStage pass it straight to Vfx.burst.
     */
    private static int sparks(MoveRunner r) { return r.boss.getPhase() >= 2 ? 3 : 0; }

    /** Moves a world point to the boss's feet height. */
    private static Vec3 floorUnder(MoveRunner r, Vec3 p) {
        // Only the y coordinate is replaced, by the boss's m_20186_(). Blade-tip and hand locators
        // are therefore projected onto the floor she stands on, whatever height the animation puts
        // them at.
        return new Vec3(p.f_82479_, r.boss.m_20186_(), p.f_82481_);
    }

    /** Ground impact under the blade tip: mark, dust, shake and sound. */
    private static void groundHit(MoveRunner r) {
        // groundHit is shared by the impact events of cadence_a3 and the leap step. The decal
        // colour follows col, so the same impact shows the ember colour in phase one and the bloom
        // colour later.
        Vec3 tip = floorUnder(r, r.boss.locatorNow("blade_tip"));
        Vfx.decal(r.boss.m_9236_(), tip.m_82520_(0, 0.05, 0), 1.6f, 100, 1, col(r));
        Vfx.burst(r.boss.m_9236_(), tip.m_82520_(0, 0.3, 0), 16, 0.4f, 1, 0.3f);
        Vfx.shake(r.boss.m_9236_(), tip, 0.3f, 16);
        r.boss.m_5496_(ModSounds.LAND.get(), 0.9f, 1.2f);
    }

    /**
     * Body contact during a dash: each foe is hit at most once per move, within the horizontal
     * radius and three blocks of height.
     */
    private static Consumer<MoveRunner> dashHit(HitSpec spec, double radius) {
        return r -> {
            // The dash-hit memory lives on the entity in moveHits, not in the closure. A single
            // dashHit consumer can therefore be reused every tick of the hit window without
            // hitting anyone twice.
            MaelthiaEntity m = me(r);
            Vec3 p = m.m_20182_().m_82520_(0, 1.2, 0);
            // victimsNear is queried with radius + 1 as a broad prefilter. The two checks that
            // follow narrow the set to foes within radius plus half of m_20205_ horizontally and
            // within 3 blocks vertically.
            for (LivingEntity e : m.victimsNear(p, radius + 1.0)) {
                if (m.moveHits.contains(e.m_19879_())) continue;
                if (m.horizontalDistanceTo(e) > radius + e.m_20205_() * 0.5) continue;
                if (Math.abs(e.m_20186_() - m.m_20186_()) > 3.0) continue;
                // The id is recorded before resolveHit runs. A foe whose hit fails to connect is
                // therefore still skipped on later ticks of the same move. connects counts only
                // results that report connected().
                m.moveHits.add(e.m_19879_());
                if (m.resolveHit(e, spec, m.m_20182_()).connected()) r.connects++;
            }
        };
    }

    /**
     * Moves the body toward {@code r.aim} in equal per-tick steps so it arrives by
     * {@code arriveAt}; stops once that time is reached.
     */
    private static Consumer<MoveRunner> flyToAim(float arriveAt) {
        return r -> {
            // The remaining time divided by 0.05 gives the number of steps left, and it is at
            // least 1 so the division below never uses zero. Example: with 0.2 remaining, left is
            // 4 and a quarter of the offset is moved this tick. The next tick moves a third of
            // what remains, and so on until arrival.
            int left = Math.max(1, Mth.m_14167_((arriveAt - r.time()) / 0.05f));
            var d = r.aim.m_82546_(r.boss.m_20182_());
            // Once time reaches arriveAt, Vec3.f_82478_ is passed instead of a slice of the
            // offset. This covers any ticks between arrival and the end of the step.
            r.boss.rootMoveWorld(r.time() >= arriveAt
                    ? Vec3.f_82478_
                    : d.m_82490_(1.0 / left));
        };
    }

    /** Sets the aim point on the target, or four blocks ahead without one, kept inside the arena. */
    private static void aimAtTarget(MoveRunner r) {
        LivingEntity t = r.target();
        // When a target exists its own position is used directly. The aim is then pulled back by
        // clampToArena with a 1.5 margin, so a dive never lands outside the arena.
        Vec3 p = t != null ? t.m_20182_() : Hazards.ahead(r.boss.m_20182_(), r.boss.m_146908_(), 4.0);
        r.aim = r.boss.clampToArena(p, 1.5);
    }

    // ---------------------------------------------------------------------------------------
    // The catalogue.
    // ---------------------------------------------------------------------------------------

    public static Map<String, Move> build() {
        // The LinkedHashMap keeps iteration in registration order: cadence strings first, then
        // phase-one, phase-two and utility moves.
        Map<String, Move> m = new LinkedHashMap<>();
        cadence(m);
        phaseOne(m);
        phaseTwo(m);
        utility(m);
        return m;
    }

    /**
     * Entries are keyed by move.id. A second move with the same id would replace the first entry
     * while keeping the original position in iteration order.
     */
    private static void put(Map<String, Move> m, Move move) { m.put(move.id, move); }

    /** The melee cadences and the leaping cut. */
    private static void cadence(Map<String, Move> m) {
        // Only the openers (cadence_a1, cadence_b1, cadence_c1) set range, cooldown and weight.
        // Follow-ups such as cadence_a2 set none of these and are entered through chain links,
        // each carrying its own number (0.9 here).
        put(m, new Move("cadence_a1").tags(513).range(0, 6.5f).cooldown(50).weight(3)
                .step(new Step("cadence_a1").turn(14)
                        .root(reach(0.9f, 2.5f, 0.2f, 2.6f))
                        .at("tell", tell(0)).at("swing", swing(false))
                        .blade("hit1", light())
                        .cancel("cancel")).chain("cadence_a2", 0.9f));
        // cadence_a2 branches two ways, to cadence_a3 with 0.8 and to cadence_b3 with 0.5. The
        // cadence strings can therefore cross over into one another.
        put(m, new Move("cadence_a2").tags(2561)
                .step(new Step("cadence_a2").turn(10)
                        .root(reach(0.8f, 2.4f, 0.2f, 2.5f))
                        .at("swing", swing(false)).blade("hit1", light()).cancel("cancel"))
                .chain("cadence_a3", 0.8f).chain("cadence_b3", 0.5f));
        // cadence_a3 ends the A string. It telegraphs with type 2, holds through hold(0.6f, 0, 9),
        // lands a heavy hit and calls groundHit at impact. It has no cancel and no chain, only
        // rest(6).
        put(m, new Move("cadence_a3").tags(2561).rest(6)
                .step(new Step("cadence_a3").turn(12).hold(0.6f, 0, 9).root(reach(1.6f, 2.4f, 0.3f, 2.2f))
                        .at("tell", tell(2)).at("swing", swing(true)).blade("hit1", heavy())
                        .at("impact", MaelthiaMoves::groundHit)));
        put(m, new Move("cadence_b1").tags(513).range(0, 6.5f).cooldown(60).weight(2.4f)
                .step(new Step("cadence_b1").turn(14)
                        .root(reach(0.9f, 2.5f, 0.2f, 2.6f))
                        .at("tell", tell(0)).at("swing", swing(false))
                        .blade("hit1", light().knock(0.3f, 0.35f))
                        .cancel("cancel")).chain("cadence_b2", 0.85f));
        // cadence_b2 has the shortest gap (1.8) and a wider blade radius of 0.5 but no knock. It
        // can continue to cadence_b3 or cross to cadence_a3.
        put(m, new Move("cadence_b2").tags(2561)
                .step(new Step("cadence_b2").turn(8, 0.16f)
                        .root(reach(1.4f, 1.8f, 0.3f, 2.0f))
                        .at("swing", swing(true))
                        .blade("hit1", HitSpec.of(13f, 0.13f).radius(0.5f))
                        .cancel("cancel"))
                .chain("cadence_b3", 0.75f).chain("cadence_a3", 0.5f));
        // cadence_b3 swaps the swing sound for THRUST. It is a common chain target: cadence_a2,
        // cadence_b2, cadence_c2, emberstep, pirouette and the three dashes all link to it.
        put(m, new Move("cadence_b3").tags(2561).rest(4)
                .step(new Step("cadence_b3").turn(14)
                        .root(reach(1.5f, 2.6f, 0.3f, 2.4f))
                        .at("tell", tell(0)).at("swing", snd(ModSounds.THRUST, 1.1f, 1.05f))
                        .blade("hit1", HitSpec.of(15f, 0.15f).knock(0.8f, 0.1f))));

        // Third cadence: a double cut, a held heavy, then the leap, which is also used on its own.
        put(m, new Move("cadence_c1").tags(513).range(0, 6.5f).cooldown(80).weight(2.2f).stage(1)
                .step(new Step("cadence_c1").turn(12)
                        .root(reach(1.4f, 2.4f, 0.3f, 2.2f))
                        .at("tell", tell(0))
                        .at("swing1", swing(false)).at("swing2", swing(false))
                        .blade("hit1", light()).blade("hit2", light())
                        .cancel("cancel"))
                .chain("cadence_c2", 0.8f).chain("cadence_b2", 0.5f));
        // cadence_c2 starts partway into its animation through from(0.12f). It also uses a numeric
        // cancel time of 1.10 rather than a named cancel event.
        put(m, new Move("cadence_c2").tags(2561)
                .step(new Step("cadence_c2").from(0.12f).turn(12).hold(0.64f, 2, 11)
                        .root(reach(1.0f, 2.4f, 0.3f, 2.4f))
                        .at("tell", tell(2)).at("swing", swing(true))
                        .blade("hit1", HitSpec.of(14f, 0.14f).knock(0.6f, 0.05f))
                        .cancel(1.10f))
                .chain("cadence_c3", 0.7f).chain("cadence_b3", 0.5f));
        // One Step instance serves both cadence_c3 and leap_cut, so any change to leap alters both
        // moves. Only the Move settings differ: tags, and leap_cut's own range 4.5 to 9.5,
        // cooldown, weight and stage.
        Step leap = new Step("cadence_c3").turn(16, 0.28f).air()
                .root(reach(2.8f, 2.2f, 0.4f, 2.4f))
                .at("tell", tell(0)).at("swing", swing(true))
                .blade("hit1", heavy()).at("impact", MaelthiaMoves::groundHit);
        put(m, new Move("cadence_c3").tags(2565)
                .rest(6).step(leap));
        put(m, new Move("leap_cut").tags(5)
                .range(4.5f, 9.5f).cooldown(150).weight(1.3f).stage(1).rest(4).step(leap));
    }

    private static void phaseOne(Map<String, Move> m) {
        // Emberstep: a telegraphed dash through the target.
        HitSpec cut = HitSpec.of(15f, 0.15f).heavy().knock(0.7f, 0.2f);
        // The root scale adds 1.6 to the distance instead of subtracting a gap, so the dash
        // carries through the target. Example: at 10 blocks, (10 + 1.6) / 7.5 ≈ 1.55. With no
        // target, (4 + 1.6) / 7.5 ≈ 0.75.
        put(m, new Move("emberstep").tags(5)
                .range(6, 20).cooldown(130).weight(2.0f).phases(true, false)
                .bias(b -> 1.0 + ((MaelthiaEntity) b).rangedPressure())
                .step(new Step("emberstep")
                        .turn(20, 0.40f)
                        .root(r -> Mth.m_14008_((dist(r) + 1.6) / 7.5, 0.5, 2.6))
                        .at("tell", tell(0))
                        .at(0.42f, r -> {
                            r.boss.m_5496_(ModSounds.DASH.get(), 1.3f, 1.0f);
                            // The dash cue fires at 0.42, ahead of the dashHit window on hit1.
                            // That window uses radius 2.1, and each foe can be struck only once
                            // per dash.
                            Vfx.afterimage(r.boss, 6, 1, -30165);
                        })
                        .during("hit1", dashHit(cut, 2.1))
                        .at(0.62f, r -> Vfx.arc(r.boss.m_9236_(),
                                r.boss.m_20182_().m_82520_(0, 1.6, 0), r.boss.m_146908_(),
                                8, 1.7f * 2f, 150, -30165))
                        .cancel(0.80f))
                .chain("cadence_a2", 0.45f).chain("cadence_b3", 0.4f));

        // Plunge: rise, dive onto the aim point, then an ember ring on landing.
        HitSpec plunge = HitSpec.of(22f, 0.24f).heavy().knock(0.9f, 0.4f);
        // plunge cuts one animation into three steps at 1.12 and 1.33: a rooted rise, a dive that
        // flies to the aim, and the landing.
        put(m, new Move("plunge").tags(269)
                .range(5, 22).cooldown(260).weight(1.5f).phases(true, false)
                .stage(1).rest(8)
                .step(new Step("plunge")
                        .until(1.12f).turn(40, 1.12f).air().root()
                        .onStart(r -> r.boss.setFlag(8, true))
                        .at(0.36f, snd(ModSounds.VOICE_EFFORT, 1.0f, 1.0f))
                        .at("tell", tell(0)))
                .step(new Step("plunge").from(1.12f).until(1.33f).air()
                        .onStart(r -> {
                            // The aim is taken when the dive starts rather than at the move's
                            // start. A target that moves during the rise is therefore followed
                            // until 1.12. flyToAim(1.32f) then covers the offset in equal slices.
                            aimAtTarget(r);
                            r.boss.m_5496_(ModSounds.SWING_HEAVY.get(), 1.3f, 0.8f);
                        })
                        .onTick(flyToAim(1.32f))
                        .blade("hit1", plunge))
                .step(new Step("plunge").from(1.33f)
                        .onStart(r -> {
                            MaelthiaEntity e = me(r);
                            // Flag 8 is set in the rise step's onStart and cleared only here in
                            // the landing step. Setting f_82478_ root motion stops any leftover
                            // dive movement before the landing effects use her position.
                            e.setFlag(8, false);
                            e.rootMoveWorld(Vec3.f_82478_);
                            Vec3 p = e.m_20182_();
                            // The landing deals a direct hitCircle of radius 3.0. It then adds an
                            // expanding Ring hazard from the same point with a separate, weaker
                            // ember spec.
                            e.hitCircle(p, 3.0, 1.0, 3.5, ember(12f, 0.12f).knock(0.9f, 0.4f).heavy(), null);
                            e.addHazard(new Hazards.Ring(p, 2.5f, 0.5f, 11f, 1.2f, 0.75f,
                                    ember(10f, 0.1f), -30165, 2));
                            Vfx.pillar(e.m_9236_(), p, 2.4f, 6f, 18, 0, -30165);
                            Vfx.decal(e.m_9236_(), p.m_82520_(0, 0.05, 0), 3.6f, 160, 1, -30165);
                            Vfx.burst(e.m_9236_(), p.m_82520_(0, 0.5, 0), 40, 0.6f, 0, 1.2f);
                            Vfx.shake(e.m_9236_(), p, 0.6f, 30);
                            e.m_5496_(ModSounds.LAND.get(), 1.6f, 0.8f);
                            e.m_5496_(ModSounds.EMBER_BURST.get(), 1.4f, 0.9f);
                        })));

        // Riposte: hold a counter stance; a triggered counter jumps to the counter cut.
        HitSpec counter = HitSpec.of(20f, 0.22f).heavy().noParry().knock(1.0f, 0.3f);
        // Step indices matter here: 0 riposte_in, 1 riposte_hold, 2 riposte_out, 3
        // riposte_counter. gotoStep(3) in the hold loop depends on this order.
        put(m, new Move("riposte").tags(65).range(0, 7).cooldown(260).weight(1.3f)
                .bias(b -> 0.5 + ((MaelthiaEntity) b).aggression() * 0.6)
                .step(new Step("riposte_in")
                        .turn(12)
                        .at("tell", r -> {
                            Vfx.tell(r.boss, 2);
                            r.boss.m_5496_(ModSounds.COUNTER_READY.get(), 1.3f, 1.0f);
                        })
                        .onEnd(r -> me(r).armCounter(true)))
                .step(new Step("riposte_hold").loop(46)
                        .turn(6)
                        .onStart(r -> r.boss.setFlag(4, true))
                        .onTick(r -> {
                            // When counterTriggered becomes set during the hold, the runner jumps
                            // straight to riposte_counter and skips riposte_out. Otherwise the
                            // loop runs out into riposte_out, which disarms the counter and
                            // finishes the move.
                            if (me(r).counterTriggered) r.gotoStep(3);
                        }))
                .step(new Step("riposte_out")                            // stance ran out unanswered
                        .onStart(r -> me(r).armCounter(false)).finish())
                .step(new Step("riposte_counter")
                        .root(reach(1.7f, 2.2f, 0.2f, 2.0f))
                        .onStart(r -> {
                            MaelthiaEntity e = me(r);
                            // The counter is disarmed first so it cannot trigger again while the
                            // counter cut plays. The boss then turns toward r.victim when one is
                            // set, so the cut faces whoever triggered it.
                            e.armCounter(false);
                            if (r.victim != null) e.faceTowards(r.victim.m_20185_(), r.victim.m_20189_(), 360f);
                            e.m_5496_(ModSounds.COUNTER_HIT.get(), 1.4f, 1.0f);
                            Vfx.flare(e.m_9236_(), e.m_20182_().m_82520_(0, 1.8, 0), 2.2f, 6, -2852);
                        })
                        .blade("hit1", counter))
                .chain("thrust", 0.55f, r -> r.stepIndex() == 2));

        // Crescent volleys: waves across the floor; bloom waves from phase two.
        put(m, new Move("crescents").tags(2)
                .range(7, 26).cooldown(200).weight(1.6f).phases(true, true)
                .bias(b -> 1.0 + ((MaelthiaEntity) b).rangedPressure() * 0.8)
                .step(new Step("crescents")
                        .turn(9, 1.62f)
                        .at("tell", tell(0))
                        .at("cast1", r -> wave(r, false))
                        .at("cast2", r -> wave(r, false))
                        .at("cast3", r -> wave(r, true))));

        // Ember rings: an impact ahead, then expanding rings from that point.
        put(m, new Move("rings").tags(8)
                .range(0, 13).cooldown(300).weight(1.4f).phases(true, false)
                .stage(1)
                .bias(b -> b.opponents().size() > 1 ? 1.8 : 1.0)
                .step(new Step("rings")
                        .turn(8, 0.6f)
                        .at("tell", tell(0))
                        .at("impact", r -> {
                            MaelthiaEntity e = me(r);
                            Vec3 c = Hazards.ahead(e.m_20182_(), e.m_146908_(), 0.9);
                            // The impact centre, 0.9 ahead, is saved in r.aim because the three
                            // ring casts read it. The impact event must therefore fire before
                            // cast1, or ring would use a stale or unset aim.
                            r.aim = c;
                            e.hitCircle(c, 2.4, 1.0, 3.0, ember(13f, 0.13f).heavy(), null);
                            Vfx.decal(e.m_9236_(), c.m_82520_(0, 0.05, 0), 2.6f, 200, 3, -30165);
                            Vfx.shake(e.m_9236_(), c, 0.4f, 24);
                            e.m_5496_(ModSounds.LAND.get(), 1.2f, 0.9f);
                        })
                        .at("cast1", MaelthiaMoves::ring)
                        .at("cast2", MaelthiaMoves::ring)
                        .at("cast3", MaelthiaMoves::ring)));

        // Pirouette: two spinning cuts.
        put(m, new Move("pirouette").tags(5).range(3, 10.5f)
                .cooldown(200).weight(1.8f).phases(true, true).stage(1)
                .step(new Step("pirouette")
                        .turn(10, 0.3f)
                        .root(r -> Mth.m_14008_((dist(r) + 1) / 5.2, 0.45, 1.6))
                        .at("tell", tell(0))
                        .at("swing1", swing(true)).at("swing2", swing(true))
                        .blade("hit1", HitSpec.of(13f, 0.13f).radius(0.5f))
                        .blade("hit2", heavy().radius(0.5f))
                        .cancel(1.45f))
                .chain("thrust", 0.35f).chain("cadence_b3", 0.4f));

        // Blade thrust: a long lunge with heavy guard damage.
        put(m, new Move("thrust").tags(5)
                .range(3.5f, 11.5f).cooldown(150).weight(2.2f).phases(true, true).rest(6)
                .step(new Step("thrust")
                        .turn(18, 0.74f).root(reach(3.6f, 1.7f, 0.5f, 2.4f))
                        .at("tell", tell(2)).at("swing", snd(ModSounds.THRUST, 1.3f, 0.95f))
                        .blade("hit1", HitSpec.of(19f, 0.2f).heavy().guard(2.5f).knock(1.0f, 0.15f))));

        // Cinder grasp: grab a foe at the left hand, burn it four times, then throw it.
        HitSpec burn = HitSpec.of(4f, 0.05f).unblockable().type(ModDamageTypes.EMBER)
                .steal(1.6f).knock(0, 0).shake(0.25f);
        // The throw hit has zero knock because the throw sets the victim's motion directly. burn
        // has a steal value of 1.6 and the throw none.
        HitSpec thrown = HitSpec.of(8f, 0.1f).unblockable().type(ModDamageTypes.EMBER)
                .steal(0).knock(0, 0);
        // The grasp step runs tryGrab across hit1. A catch calls gotoStep(1) into grasp_hold, so
        // the finish on the first step only ends the move when no one was caught.
        put(m, new Move("grasp").tags(128).range(2, 7.5f)
                .cooldown(320).weight(1.3f).phases(true, true).rest(6)
                .step(new Step("grasp")
                        .turn(16, 0.68f).root(reach(2.6f, 1.3f, 0.4f, 2.0f))
                        .at("tell", tell(1)).at("swing", snd(ModSounds.VOICE_EFFORT, 1.1f, 0.9f))
                        .during("hit1", MaelthiaMoves::tryGrab)
                        .finish())                                                         // reached only on a miss
                .step(new Step("grasp_hold").onStart(r -> r.boss.m_5496_(
                        ModSounds.GRAB.get(), 1.4f, 1.0f))
                        .onTick(r -> {
                            LivingEntity v = r.victim;
                            // counter acts as the thrown marker. While it is 0 the victim is
                            // pinned every tick; after the throw sets it to 1, pinning stops so
                            // the launch is not undone.
                            if (v == null || r.counter != 0) return;
                            Vec3 hand = r.boss.locatorNow("hand_l");
                            // The victim is placed 1.25 below the left-hand locator and its motion
                            // is reset every tick. It therefore hangs from the hand as the
                            // animation moves.
                            v.m_6021_(hand.f_82479_, hand.f_82480_ - 1.25, hand.f_82481_);
                            v.m_20256_(Vec3.f_82478_);
                            v.f_19789_ = 0f;
                        })
                        .at("burn1", r -> burn(r, burn)).at("burn2", r -> burn(r, burn))
                        .at("burn3", r -> burn(r, burn)).at("burn4", r -> burn(r, burn))
                        .at("throw", r -> {
                            LivingEntity v = r.victim;
                            // counter is set before the alive check. Even if the victim has
                            // already died, the later burns and the pinning stop from this point
                            // on.
                            r.counter = 1;
                            if (v != null && v.m_6084_()) {
                                r.boss.resolveHit(v, thrown, r.boss.m_20182_());
                                Vec3 f = r.boss.forward();
                                // The launch uses the boss's forward vector scaled by 1.15
                                // horizontally with a fixed 0.5 upward component. f_19864_ is set
                                // after the motion is written.
                                v.m_20334_(f.f_82479_ * 1.15, 0.5, f.f_82481_ * 1.15);
                                v.f_19864_ = true;
                            }
                            r.boss.m_5496_(ModSounds.SWING_HEAVY.get(), 1.2f, 0.9f);
                        })
                        .endWhen(r -> r.counter == 0 && (r.victim == null || !r.victim.m_6084_()
                                || r.victim.m_213877_()))));

        // The plain waltz has three flurries: two six-stroke flurry steps, each followed by a
        // turn, then the finishing step.
        put(m, waltz("waltz", 3, false).phases(true, false));

        // The Verdict: dash to the centre, then four rotating sector volleys and a closing ring.
        HitSpec burnt = HitSpec.of(16f, 0.2f).unblockable().type(ModDamageTypes.EMBER)
                .fire(80).steal(0f).knock(0.4f, 0.3f).heavy();
        // verdict plays four steps in order: toCentre dashes to the middle, verdict_start
        // telegraphs and impacts, verdict_loop launches the sector volleys, and verdict_end closes
        // with a ring.
        put(m, new Move("verdict").tags(40).range(0, 64).cooldown(1200).weight(0.5f)
                .phases(true, false).stage(2).uninterruptible().rest(16)
                .step(toCentre())
                .step(new Step("verdict_start")
                        .at("tell", r -> {
                            Vfx.tell(r.boss, 1);
                            r.boss.m_5496_(ModSounds.ULT_CHARGE.get(), 2.0f, 1.0f);
                            Vfx.gather(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 3.6, 0), 6f, 22, 0);
                        })
                        .at("impact", r -> {
                            MaelthiaEntity e = me(r);
                            Vec3 c = e.m_20182_();
                            Vfx.decal(e.m_9236_(), c.m_82520_(0, 0.05, 0), 5f, 260, 3, -11654);
                            Vfx.light(e.m_9236_(), c.m_82520_(0, 0.1, 0), 9f, 200, -30165);
                            Vfx.shake(e.m_9236_(), c, 0.6f, 60);
                            e.m_5496_(ModSounds.LAND.get(), 1.6f, 0.7f);
                            // floorRays is switched on with mode 1 here and reset to 0 in
                            // verdict_end's onEnd.
                            e.floorRays(31 | 480, 1);
                        }))
                .step(new Step("verdict_loop").loop(150)
                        .onStart(r -> {
                            r.counter = 0;
                            // scratch stores one random rotation from 0 to 90 degrees per cast.
                            // All four volleys use it as their base, so each cast's sector layout
                            // differs.
                            r.scratch = r.boss.m_217043_().m_188501_() * 90.0; // per-cast rotation
                        })
                        .onTick(r -> {
                            // Volleys fire on step ticks 1, 36, 71 and 106, that is 1 + counter *
                            // 35. After the fourth, counter reaches 4 and the rest of the 150-tick
                            // loop only waits.
                            if (r.counter >= 4 || r.stepTicks() != 1 + r.counter * 35) return;
                            MaelthiaEntity e = me(r);
                            // Offsets by volley: counter 0 adds 0, 1 adds 45, 2 adds 22.5, and 3
                            // adds 67.5. With scratch 10, the first sectors start at 10, 100, 190
                            // and 280 degrees. The second start at 55, 145 and so on, so
                            // consecutive volleys cover different angles.
                            float base = (float) r.scratch + (r.counter % 2 == 0 ? 0 : 45)
                                    + (r.counter >= 2 ? 22.5f : 0);
                            float[] yaws = { base, base + 90, base + 180, base + 270 };
                            // The sectors reach arenaRadius + 1, so no spot near the wall lies
                            // outside them.
                            e.addHazard(new Hazards.Sectors(e.m_20182_(),
                                    (float) e.arenaRadius() + 1f, 3.2f, yaws, 22.5f, 26, burnt, -30165));
                            r.counter++;
                        }))
                .step(new Step("verdict_end")
                        .at("swing", swing(true))
                        .at("impact", r -> {
                            MaelthiaEntity e = me(r);
                            Vec3 c = e.m_20182_();
                            // The closing ring expands to arenaRadius + 2, so it sweeps the whole
                            // arena.
                            e.addHazard(new Hazards.Ring(c, 1.5f, 0.75f, (float) e.arenaRadius() + 2f,
                                    1.5f, 0.75f, ember(14f, 0.16f).heavy(), -30165, 0));
                            Vfx.pillar(e.m_9236_(), c, 3f, 9f, 24, 0, -11654);
                            Vfx.flash(e.m_9236_(), c, 0.4f, 8, -11654);
                            Vfx.shake(e.m_9236_(), c, 0.8f, 80);
                            e.m_5496_(ModSounds.ULT_RELEASE.get(), 2.2f, 1.0f);
                        })
                        .blade("hit1", heavy())
                        .onEnd(r -> me(r).floorRays(31 | 480, 0))));
    }

    /**
     * The phase-two moves reuse the phase-one building blocks: the same dive timing helpers, the
     * same evade span on the entity, and bloom specs in place of ember ones.
     */
    private static void phaseTwo(Map<String, Move> m) {
        // Petalstep: vanish with an evade span, reappear beside the target and cut.
        put(m, new Move("petalstep").tags(1029)
                .range(5, 26).cooldown(110).weight(2.2f).phases(false, true)
                .bias(b -> 1.0 + ((MaelthiaEntity) b).rangedPressure())
                .step(new Step("petalstep_out")
                        .onStart(r -> {
                            // The first burst marks where she vanishes. The evade span sets
                            // evading for its window and clears it when the span ends.
                            r.boss.m_5496_(ModSounds.DASH.get(), 1.2f, 1.3f);
                            Vfx.burst(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 1.6, 0),
                                    30, 0.35f, 3, 0.8f);
                        })
                        .span("evade", r -> me(r).evading = true, r -> me(r).evading = false))
                .step(new Step("petalstep_in").air().root()
                        .onStart(r -> {
                            MaelthiaEntity e = me(r);
                            LivingEntity t = r.target();
                            if (t != null) {
                                // Behind the target half the time, otherwise to one side.
                                float side = e.m_217043_().m_188501_();
                                // One draw from m_188501_() picks the side. Below 0.5 she appears
                                // behind the target's facing (+180), from 0.5 to below 0.75 at
                                // +90, otherwise at -90. The point is 2.8 blocks out and clamped
                                // into the arena with a 1.5 margin.
                                float yaw = t.m_146908_() + (side < 0.5f ? 180 : side < 0.75f ? 90 : -90);
                                var dest = e.clampToArena(
                                        Hazards.ahead(t.m_20182_(), yaw, 2.8), 1.5);
                                // x and z come from the chosen point, but y comes from the target,
                                // so she reappears on the target's level. With no target she stays
                                // where she is and only the effects play.
                                e.m_6021_(dest.f_82479_, t.m_20186_(), dest.f_82481_);
                                e.faceTowards(t.m_20185_(), t.m_20189_(), 360f);
                            }
                            Vfx.burst(e.m_9236_(), e.m_20182_().m_82520_(0, 1.6, 0), 30, 0.35f, 3, 0.8f);
                            Vfx.flare(e.m_9236_(), e.m_20182_().m_82520_(0, 1.8, 0), 2f, 6, -32848);
                        })
                        .at("tell", tell(0)).at("swing", swing(false))
                        .blade("hit1", light().bloom(1))
                        .cancel("cancel"))
                .chain("cadence_a2", 0.5f).chain("cadence_b2", 0.4f));

        // Bloomfall: rise, dive onto the aim point, then a bloom burst on landing.
        HitSpec dive = HitSpec.of(21f, 0.22f).heavy().knock(0.9f, 0.4f);
        // bloomfall repeats plunge's three-step split at 1.40 and 1.59, with arrival at 1.58. Its
        // landing uses bloom specs and a Burst hazard instead of an ember Ring.
        put(m, new Move("bloomfall").tags(1293)
                .range(4, 26).cooldown(280).weight(1.6f).phases(false, true).rest(8)
                .step(new Step("bloomfall").until(1.40f).turn(40, 1.40f).air().root()
                        .onStart(r -> r.boss.setFlag(8, true))
                        .at("wing1", snd(ModSounds.WING_FLAP, 1.4f, 0.9f))
                        .at("wing2", snd(ModSounds.WING_FLAP, 1.2f, 1.1f))
                        .at("tell", tell(0)))
                .step(new Step("bloomfall").from(1.40f).until(1.59f).air()
                        .onStart(r -> {
                            aimAtTarget(r);
                            r.boss.m_5496_(ModSounds.SWING_HEAVY.get(), 1.3f, 0.8f);
                        })
                        .onTick(flyToAim(1.58f))
                        .blade("hit1", dive))
                .step(new Step("bloomfall").from(1.59f)
                        .onStart(r -> {
                            MaelthiaEntity e = me(r);
                            e.setFlag(8, false);
                            e.rootMoveWorld(Vec3.f_82478_);
                            Vec3 p = e.m_20182_();
                            e.hitCircle(p, 2.8, 1.0, 3.5, bloom(12f, 0.12f, 1).knock(0.8f, 0.35f).heavy(), null);
                            // The follow-up Burst adds 2 bloom stacks and is unblockable. The
                            // direct landing hitCircle of radius 2.8 adds only 1 stack.
                            e.addHazard(new Hazards.Burst(p, 6.5f, 13, bloom(14f, 0.16f, 2).unblockable().heavy(), 2));
                            Vfx.burst(e.m_9236_(), p.m_82520_(0, 0.5, 0), 40, 0.6f, 3, 1.2f);
                            Vfx.shake(e.m_9236_(), p, 0.55f, 30);
                            e.m_5496_(ModSounds.LAND.get(), 1.6f, 0.8f);
                        })));

        // Rootlash: a hand slam, then three tendrils fanned ahead.
        put(m, new Move("rootlash").tags(1026).range(5, 24).cooldown(220)
                .weight(1.5f).phases(false, true)
                .bias(b -> 1.0 + ((MaelthiaEntity) b).rangedPressure() * 0.6)
                .step(new Step("rootlash")
                        .turn(10, 0.47f)
                        .at("tell", tell(0))
                        .at("impact", r -> {
                            // The slam mark is placed under the left hand's locator, projected to
                            // floor height with floorUnder.
                            Vec3 hand = floorUnder(r, r.boss.locatorNow("hand_l"));
                            Vfx.decal(r.boss.m_9236_(), hand.m_82520_(0, 0.05, 0), 2.2f, 160, 1, -1557894);
                            Vfx.shake(r.boss.m_9236_(), hand, 0.35f, 20);
                            r.boss.m_5496_(ModSounds.ROOT_RUMBLE.get(), 1.5f, 1.0f);
                        })
                        .at("cast1", r -> root(r, 0f))
                        .at("cast2", r -> root(r, 32f))
                        .at("cast3", r -> root(r, -32f))));

        // Spores: a cloud on herself and one on the target, capped by the clouds already out.
        HitSpec spore = HitSpec.of(2f, 0.03f).unblockable().type(ModDamageTypes.BLOOM)
                .bloom(1).steal(0).knock(0, 0).shake(0);
        // when() allows the move only with fewer than two Cloud hazards out. cast1 always adds one
        // on her position, and cast2 re-checks against three. Example: with one cloud out, cast1
        // makes two and cast2 adds a third; with two already out, the move is not offered.
        put(m, new Move("spores").tags(1032)
                .range(0, 18).cooldown(340).weight(1.2f).phases(false, true)
                .when(b -> b.countHazards(Hazards.Cloud.class) < 2)
                .step(new Step("spores")
                        .at("tell", tell(0))
                        .at("wing1", snd(ModSounds.WING_FLAP, 1.4f, 0.8f))
                        .at("cast1", r -> r.boss.addHazard(new Hazards.Cloud(
                                r.boss.m_20182_(), 4.6f, 14, 220, 20, spore)))
                        .at("cast2", r -> {
                            LivingEntity t = r.target();
                            if (t != null && r.boss.countHazards(Hazards.Cloud.class) < 3)
                                r.boss.addHazard(new Hazards.Cloud(floorUnder(r, r.boss.clampToArena(
                                        t.m_20182_(), 2.0)), 4.2f, 18, 220, 20, spore));
                        })));

        // Seraph sweep: three wing sweeps.
        HitSpec wing = HitSpec.of(15f, 0.15f).heavy().knock(1.2f, 0.35f)
                .type(ModDamageTypes.BLOOM).bloom(1).radius(0.9f);
        // hit3 registers two sweeps on the same event, right wing and left wing, so the third hit
        // is tested along both wings.
        put(m, new Move("seraph_sweep").tags(1033).range(0, 7)
                .cooldown(180).weight(2.0f).phases(false, true).rest(6)
                .bias(b -> b.opponents().size() > 1 ? 1.6 : 1.0)
                .step(new Step("seraph_sweep")
                        .turn(12, 0.50f)
                        .at("tell", tell(0)).at("tell2", tell(0))
                        .at("wing1", r -> wingFx(r, -1))
                        .at("wing2", r -> wingFx(r, 1))
                        .at("wing3", r -> wingFx(r, 0))
                        // right wing, left wing, then both wings on the third hit
                        .sweep("hit1", "wing_mid_r", "wing_tip_r", wing)
                        .sweep("hit2", "wing_mid_l", "wing_tip_l", wing)
                        .sweep("hit3", "wing_mid_r", "wing_tip_r", wing)
                        .sweep("hit3", "wing_mid_l", "wing_tip_l", wing)));

        // Cindermoths released from the wing tips.
        put(m, new Move("moths").tags(1026).range(6, 28).cooldown(380)
                .weight(1.2f).phases(false, true)
                .when(b -> ((MaelthiaEntity) b).mothsAlive() < 5)
                .step(new Step("moths")
                        .at("tell", tell(0))
                        .at("wing1", snd(ModSounds.WING_FLAP, 1.3f, 1.0f))
                        .at("cast1", MaelthiaMoves::moths)
                        .at("cast2", MaelthiaMoves::moths)
                        .at("cast3", MaelthiaMoves::moths)));

        // The blighted waltz adds a fourth flurry, bloom hits, and a Burst hazard left at the end
        // of each non-final flurry.
        put(m, waltz("waltz_blight", 4, true).phases(false, true));

        // Last Bloom: move to the centre, cover the floor with a bloom leaving safe spots, then detonate it.
        HitSpec lastBloom = HitSpec.of(26f, 0.30f).unblockable().heavy()
                .type(ModDamageTypes.BLOOM).bloom(3).steal(0).knock(0.6f, 0.4f);
        // last_bloom reuses the petalstep_out animation for the vanish. Its onEnd moves her to the
        // arena centre at arenaFloorY, and stays put if arenaCenter returns null.
        put(m, new Move("last_bloom").tags(1064).range(0, 64)
                .cooldown(1400).weight(0.5f).phases(false, true).stage(2)
                .uninterruptible().rest(16)
                .step(new Step("petalstep_out")
                        .onStart(r -> Vfx.burst(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 1.6, 0),
                                30, 0.35f, 3, 0.8f))
                        .span("evade", r -> me(r).evading = true, r -> me(r).evading = false)
                        .onEnd(r -> {
                            MaelthiaEntity e = me(r);
                            Vec3 c = e.arenaCenter();
                            if (c != null) e.m_6021_(c.f_82479_, e.arenaFloorY(), c.f_82481_);
                        }))
                .step(new Step("last_bloom_start").air().root()
                        .at("tell", r -> { Vfx.tell(r.boss, 1);
                            r.boss.m_5496_(ModSounds.WING_FLAP.get(), 1.6f, 0.7f); })
                        .at("wing1", r -> {
                            MaelthiaEntity e = me(r);
                            // The bloom centre is her position lowered by her height above
                            // arenaFloorY, so it sits on the arena floor even while she hovers.
                            Vec3 c = e.m_20182_().m_82492_(0,
                                    e.m_20186_() - e.arenaFloorY(), 0);
                            float arena = (float) e.arenaRadius();
                            // The fuse shortens as windupTempo rises, with the tempo floored at
                            // 0.5. Tempo 1 gives 34 + 67 = 101. Tempo 2 gives 17 + 67 = 84. Tempo
                            // 0.25 is treated as 0.5 and gives 68 + 67 = 135.
                            int fuse = Math.round(34f / Math.max(0.5f, e.windupTempo())) + 67;
                            e.lastBloom = new Hazards.FloorBloom(c, arena + 1f, safeSpots(e, c, arena),
                                    3.3f, fuse, lastBloom);
                            // The hazard is also kept in e.lastBloom so that last_bloom_end can
                            // detonate this specific instance later.
                            e.addHazard(e.lastBloom);
                            e.floorRays(31 | 480, 2);
                        }))
                .step(new Step("last_bloom_loop").loop(64).air()
                        .onStart(r -> r.boss.rootMoveWorld(Vec3.f_82478_))
                        .at("pulse", r -> Vfx.ring(r.boss.m_9236_(),
                                r.boss.m_20182_().m_82492_(0, r.boss.m_20186_()
                                        - r.boss.arenaFloorY() - 0.08, 0),
                                1f, (float) r.boss.arenaRadius(), 22, 1.2f, -32848)))
                .step(new Step("last_bloom_end").air().root()
                        .at("impact", r -> {
                            MaelthiaEntity e = me(r);
                            // The field is cleared after detonating, so a repeated impact or a
                            // later cast cannot detonate the same bloom twice.
                            if (e.lastBloom != null) { e.lastBloom.detonate(); e.lastBloom = null; }
                            e.m_5496_(ModSounds.WING_FLAP.get(), 1.8f, 0.6f);
                        })
                        .onEnd(r -> me(r).floorRays(31 | 480, 0))));
    }

    /** Dashes, the echo sequence and the cinematics. */
    private static void utility(Map<String, Move> m) {
        // The three dashes differ only by id, which is also their animation name. Each has
        // cooldown 0, an evade span, an early cancel at 0.42 and the same chains into thrust or
        // cadence_b3.
        for (String id : new String[] { "dash_back", "dash_l", "dash_r" }) {
            put(m, new Move(id).tags(2048).cooldown(0)
                    .step(new Step(id).root().turn(20, 99f)
                            .onStart(r -> {
                                r.boss.m_5496_(ModSounds.DASH.get(), 0.9f, 1.25f);
                                Vfx.afterimage(r.boss, 5, 1, col(r));
                            })
                            .span("evade", r -> me(r).evading = true, r -> me(r).evading = false)
                            .cancel(0.42f))
                    .chain("thrust", 0.4f).chain("cadence_b3", 0.35f));
        }

        // Echo: a guard loop, the first cadence replayed in place with quiet swings, then idle.
        Consumer<MoveRunner> whisper = r -> r.boss.m_5496_(
                ModSounds.SWING_LIGHT.get(), 0.5f, 0.8f);
        // echo replays the cadence_a animations in place with root() on every step. The whisper
        // sound at half volume replaces the swing sounds, and none of these steps register blade
        // hits.
        put(m, new Move("echo").tags(2048).uninterruptible()
                .step(new Step("guard").loop(26))
                .step(new Step("cadence_a1").root().at("swing", whisper))
                .step(new Step("cadence_a2").root().at("swing", whisper))
                .step(new Step("cadence_a3").root().at("swing", whisper)
                        .at("impact", r -> Vfx.burst(r.boss.m_9236_(),
                                floorUnder(r, r.boss.locatorNow("blade_tip")).m_82520_(0, 0.2, 0), 10, 0.25f, 1, 0.2f)))
                .step(new Step("to_vigil"))
                .step(new Step("idle").loop(40)));

        // The intro's draw event marks the floor under the blade tip. The flourish draws an arc
        // tilted by -25 from her yaw at chest height.
        put(m, new Move("intro").tags(2048).uninterruptible()
                .step(new Step("cine_intro")
                        .at("draw", r -> {
                            Vec3 tip = floorUnder(r, r.boss.locatorNow("blade_tip"));
                            Vfx.burst(r.boss.m_9236_(), tip.m_82520_(0, 0.2, 0), 26, 0.4f, 1, 0.2f);
                            Vfx.decal(r.boss.m_9236_(), tip.m_82520_(0, 0.05, 0), 1.4f, 200, 1, -30165);
                            r.boss.m_5496_(ModSounds.SWING_HEAVY.get(), 1.0f, 0.7f);
                        })
                        .at("salute", snd(ModSounds.TELL_GUARD, 1.0f, 0.8f))
                        .at("flourish", r -> {
                            Vfx.arc(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 1.8, 0),
                                    r.boss.m_146908_(), -25f, 1.7f * 2f, 150, -30165);
                            Vfx.burst(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 1.4, 0),
                                    24, 0.45f, 0, 0.6f);
                            r.boss.m_5496_(ModSounds.SWING_HEAVY.get(), 1.3f, 1.0f);
                        })));
        put(m, new Move("intro_short").tags(2048).uninterruptible()
                .step(new Step("cine_intro_short").at("draw", snd(
                        ModSounds.SWING_HEAVY, 1.0f, 0.8f))));

        // Moves her onto the floor within the arena margin, faces the centre when far from it,
        // and plays a flash and shake.
        Consumer<MoveRunner> centreStage = r -> {
            MaelthiaEntity e = me(r);
            Vec3 c = e.arenaCenter();
            if (c == null) return;
            Vec3 from = e.m_20182_();
            // Her position is passed to clampToArena with a margin of arenaRadius - 11, floored at
            // 0, and then put on the arena floor height.
            Vec3 to = e.clampToArena(from, Math.max(0.0, e.arenaRadius() - 11.0));
            to = new Vec3(to.f_82479_, e.arenaFloorY(), to.f_82481_);
            // She is only moved if the clamped point is more than 0.2 blocks from where she stands
            // (squared distance 0.04). In that case a burst is left at the old spot first.
            if (to.m_82557_(from) > 0.04) {
                Vfx.burst(e.m_9236_(), from.m_82520_(0, 1.5, 0), 30, 0.4f, sparks(r), 0.8f);
                e.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            }
            e.rootMoveWorld(Vec3.f_82478_);
            double dx = c.f_82479_ - to.f_82479_;
            double dz = c.f_82481_ - to.f_82481_;
            // She turns to the centre only when it is more than 4 blocks away horizontally (16
            // squared). Near the centre she keeps her facing.
            if (dx * dx + dz * dz > 16) e.faceTowards(c.f_82479_, c.f_82481_, 360);
            Vfx.flash(e.m_9236_(), to.m_82520_(0, 1.5, 0), 0.5f, 6, -2852);
            Vfx.shake(e.m_9236_(), to, 0.5f, 60);
        };
        // phase_break and defeat both open with centreStage in onStart. Both cinematics therefore
        // begin with her pulled toward the arena centre on the floor.
        put(m, new Move("phase_break").tags(2048).uninterruptible()
                .step(new Step("cine_break").air().root()
                        .onStart(centreStage)
                        .at("fall", snd(ModSounds.TRANSFORM_FALL, 1.5f, 1.0f))
                        .at("seize", r -> {
                            Vec3 p = r.boss.m_20182_().m_82520_(0, 1.8, 0);
                            Vfx.gather(r.boss.m_9236_(), p, 7f, 24, 3);
                            r.boss.m_5496_(ModSounds.BLOOM_GROW.get(), 1.6f, 0.8f);
                        })
                        .at("bloom", r -> {
                            MaelthiaEntity e = me(r);
                            Vec3 p = e.m_20182_();
                            Vec3 floor = new Vec3(p.f_82479_, e.arenaFloorY(), p.f_82481_);
                            Vfx.flash(e.m_9236_(), p, 0.7f, 12, -32848);
                            Vfx.lotus(e.m_9236_(), floor, 6f, 6.5f, 80, 10, -1557894);
                            Vfx.ring(e.m_9236_(), floor.m_82520_(0, 0.1, 0), 1f,
                                    26f, 30, 2f, -32848);
                            Vfx.burst(e.m_9236_(), p.m_82520_(0, 1.5, 0), 140, 1.0f, 3, 1.5f);
                            Vfx.burst(e.m_9236_(), p.m_82520_(0, 1.5, 0), 40, 0.5f, 4, 3.0f);
                            Vfx.shake(e.m_9236_(), p, 0.9f, 80);
                            e.m_5496_(ModSounds.TRANSFORM_BLOOM.get(), 2.2f, 1.0f);
                            // This is the same floorRays value used by verdict and last_bloom,
                            // here with mode 2.
                            e.floorRays(31 | 480, 2);
                        })
                        .at("land", r -> {
                            Vfx.ring(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 0.1, 0),
                                    0.5f, 8f, 14, 1.0f, -32848);
                            r.boss.m_5496_(ModSounds.LAND.get(), 1.2f, 0.9f);
                        })
                        .at("roar", r -> {
                            Vfx.shake(r.boss.m_9236_(), r.boss.m_20182_(), 0.6f, 60);
                            Vfx.burst(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 2.2, 0),
                                    60, 0.8f, 3, 2.5f);
                            r.boss.m_5496_(ModSounds.TRANSFORM_RISE.get(), 2.0f, 1.0f);
                            r.boss.m_5496_(ModSounds.WING_FLAP.get(), 1.8f, 0.6f);
                        })));

        put(m, new Move("defeat").tags(2048).uninterruptible()
                .step(new Step("cine_death").root()
                        .onStart(centreStage)
                        .at("fall", snd(ModSounds.DEATH_KNEEL, 1.5f, 1.0f))
                        .at("look", r -> {
                            Vec3 p = r.boss.m_20182_();
                            Vfx.lightShaft(r.boss.m_9236_(), p, 1.7f,
                                    26f, 160, -5712);
                            Vfx.light(r.boss.m_9236_(), p.m_82520_(0, 0.1, 0), 9f, 160, -5712);
                            r.boss.m_5496_(ModSounds.DEATH_DAWN.get(), 1.8f, 1.0f);
                        })
                        .at("dissolve", snd(ModSounds.DEATH_DISSOLVE, 1.6f, 1.0f))
                        .onTick(r -> {
                            // From time 12 on, two small bursts fire on every third tick of the
                            // step: ticks 0, 3, 6 and so on.
                            if (r.time() >= 12f && r.stepTicks() % 3 == 0) {
                                Vec3 p = r.boss.m_20182_().m_82520_(0, 1.2, 0);
                                Vfx.burst(r.boss.m_9236_(), p, 6, 0.12f, 6, 0.9f);
                                Vfx.burst(r.boss.m_9236_(), p, 4, 0.10f, 3, 0.9f);
                            }
                        })));
    }

    /**
     * Dash toward the arena centre at the boss's height; the step ends early if she is already
     * within three blocks of it before the dash starts.
     */
    private static Step toCentre() {
        // The dash plays only the 0.30 to 0.70 slice of the emberstep animation. Flight covers
        // time 0.42 to 0.62 through flyToAim(0.62f), which is 4 ticks of 0.05.
        return new Step("emberstep")
                .from(0.30f).until(0.70f)
                .onStart(r -> {
                    Vec3 c = r.boss.arenaCenter();
                    // The aim keeps her own height rather than the floor height. With no arena
                    // centre the aim is her own position, so the dash moves her nowhere.
                    r.aim = c != null ? new Vec3(c.f_82479_, r.boss.m_20186_(), c.f_82481_)
                            : r.boss.m_20182_();
                    r.boss.faceTowards(r.aim.f_82479_, r.aim.f_82481_, 360f);
                })
                .at(0.42f, r -> {
                    // The endWhen check only ends the step before 0.42 and after its first two
                    // ticks. If she already stands within reach of the aim, the dash sound and
                    // flight are skipped entirely.
                    r.boss.m_5496_(ModSounds.DASH.get(), 1.3f, 1.0f);
                    Vfx.afterimage(r.boss, 6, 1, col(r));
                })
                .onTick(r -> { if (r.time() >= 0.42f) flyToAim(0.62f).accept(r); })
                .endWhen(r -> r.stepTicks() > 2 && r.time() < 0.42f
                        && r.boss.m_20182_().m_82557_(r.aim) < 9.0);
    }

    /**
     * Builds a waltz: a wind-up, {@code flurries - 1} six-stroke flurries separated by turns,
     * and a finishing flurry that ends in a landing blast. The blighted form uses bloom hits.
     */
    private static Move waltz(String id, int flurries, boolean blight) {
        // Every waltz is uninterruptible, with a range of 0 to 64 and stage(1). The blight variant
        // differs in tags, the burst preset, the colour and its hit specs.
        Move move = new Move(id).tags(0x111 | (blight ? 1024 : 0))
                .range(0, 64).cooldown(520).weight(1.0f).stage(1).uninterruptible().rest(14);
        int burstPreset = blight ? 3 : 0;
        int color = blight ? -32848 : -30165;

        // Flags 8 and 16 are set when the wind-up starts and cleared in the finishing step's
        // impact callback.
        move.step(new Step("waltz_start")
                .turn(30, 99f).air().root()
                .onStart(r -> {
                    r.boss.setFlag(8, true);
                    r.boss.setFlag(16, true);
                    r.boss.m_5496_(ModSounds.FLURRY_WINDUP.get(), 1.8f, 1.0f);
                })
                .at("tell", r -> {
                    Vfx.tell(r.boss, 0);
                    Vfx.gather(r.boss.m_9236_(), r.boss.m_20182_().m_82520_(0, 3.2, 0), 5f, 16, burstPreset);
                }));

        // The loop adds flurries - 1 pairs of a flurry step and a waltz_turn. With flurries = 3
        // the move has six steps: start, flurry, turn, flurry, turn, finish. With 4 it has eight.
        for (int i = 0; i < flurries - 1; i++) {
            Step fl = new Step("waltz_flurry")
                    .turn(90, 0.10f).air()
                    .root(r -> Mth.m_14008_((dist(r) + 2.5) / 6.5, 0.5, 2.4))
                    .onStart(r -> {
                        Vfx.afterimage(r.boss, 20, 2, color);
                        r.boss.m_5496_(ModSounds.DASH.get(), 1.2f, 1.1f);
                    });
            for (int k = 1; k <= 6; k++) {
                // Events hit1 to hit6 each get a flurry hit. The whoosh pitch climbs from 0.95 for
                // stroke 1 to 1.2 for stroke 6.
                fl.blade("hit" + k, flurry())
                        .at("swing" + k, snd(ModSounds.FLURRY_WHOOSH, 1.0f, 0.9f + 0.05f * k));
            }
            // Only the blighted form leaves a Burst hazard at her feet when each non-final flurry
            // step ends.
            if (blight) fl.onEnd(r -> r.boss.addHazard(new Hazards.Burst(
                    floorUnder(r, r.boss.m_20182_()), 3.2f, 20, bloom(10f, 0.12f, 1), 1)));
            move.step(fl);
            move.step(new Step("waltz_turn").turn(40, 99f).air().root());
        }

        // The finishing step uses a smaller offset of 0.5 in its root scale, so it stops closer to
        // the target than the earlier flurries.
        Step fin = new Step("waltz_finish")
                .turn(90, 0.10f).air()
                .root(r -> Mth.m_14008_((dist(r) + 0.5) / 5.2, 0.4, 2.4))
                .onStart(r -> {
                    Vfx.afterimage(r.boss, 18, 2, color);
                    r.boss.m_5496_(ModSounds.DASH.get(), 1.2f, 1.1f);
                })
                .at("tell", tell(2))
                .at("swing5", snd(ModSounds.FLURRY_FINAL, 1.8f, 1.0f))
                .blade("hit5", finisher());
        // The landing blast picks bloom or ember specs by blight for both the direct hitCircle
        // (radius 3.4) and the expanding Ring.
        fin.at("impact", r -> {
            MaelthiaEntity e = me(r);
            e.setFlag(8, false);
            e.setFlag(16, false);
            Vec3 p = e.m_20182_();
            e.hitCircle(p, 3.4, 1.0, 3.5,
                    (blight ? bloom(12f, 0.14f, 1) : ember(12f, 0.14f)).heavy().knock(0.9f, 0.4f), null);
            e.addHazard(new Hazards.Ring(p, 2.5f, 0.55f, 12f, 1.2f, 0.75f,
                    blight ? bloom(9f, 0.1f, 1) : ember(9f, 0.1f), color, 2));
            if (blight) Vfx.lotus(e.m_9236_(), p, 4f, 4.5f, 30, 9, -32848);
            else Vfx.pillar(e.m_9236_(), p, 2.6f, 7f, 18, 0, -30165);
            Vfx.decal(e.m_9236_(), p.m_82520_(0, 0.05, 0), 3.8f, 160, blight ? 2 : 1, color);
            Vfx.burst(e.m_9236_(), p.m_82520_(0, 0.5, 0), 50, 0.7f, burstPreset, 1.2f);
            Vfx.shake(e.m_9236_(), p, 0.7f, 40);
            e.m_5496_(ModSounds.LAND.get(), 1.6f, 0.8f);
        });
        // hit1 to hit4 are registered after hit5. Each event name still has its own hit, so the
        // finisher on hit5 is unaffected.
        for (int k = 1; k <= 4; k++)
            fin.blade("hit" + k, flurry())
                    .at("swing" + k, snd(ModSounds.FLURRY_WHOOSH, 1.0f, 0.9f + 0.05f * k));
        move.step(fin);
        return move;
    }

    // ---------------------------------------------------------------------------------------
    // Effect spawners.
    // ---------------------------------------------------------------------------------------

    private static void wave(MoveRunner r, boolean tall) {
        // The wave starts 1.3 ahead of her and follows her current yaw, so turning between cast
        // events changes the direction of each wave.
        MaelthiaEntity e = me(r);
        float yaw = e.m_146908_();
        Vec3 from = Hazards.ahead(e.m_20182_(), yaw, 1.3);
        int color = col(r);
        // From phase two the waves deal bloom damage instead of ember, at the same amounts. The
        // tall wave deals 14 raw and 0.14, the low waves 11 raw and 0.1.
        HitSpec spec = e.getPhase() >= 2
                ? bloom(tall ? 14f : 11f, tall ? 0.14f : 0.1f, 1)
                : ember(tall ? 14f : 11f, tall ? 0.14f : 0.1f);
        // Tall and low waves differ in the third and fifth arguments: 1.15 and 0.9 for the tall
        // wave, against 0.9 and 3.4 for the low ones.
        e.addHazard(new Hazards.Wave(from, yaw, tall ? 1.15f : 0.9f, 30.0f,
                tall ? 0.9f : 3.4f, tall, spec, color));
        Vfx.arc(e.m_9236_(), e.m_20182_().m_82520_(0, tall ? 2.2 : 1.4, 0), yaw,
                tall ? 90 : 0, 3.2f, 150, color);
        e.m_5496_(ModSounds.CRESCENT_CAST.get(), 1.4f, tall ? 0.8f : 1.0f);
    }

    private static void ring(MoveRunner r) {
        MaelthiaEntity e = me(r);
        // ring reads r.aim, which the rings move's impact callback sets. All three rings therefore
        // expand from the same point regardless of how she turns between casts.
        Vec3 c = r.aim;
        e.addHazard(new Hazards.Ring(c, 1f, 0.55f, 17f, 1.3f, 0.75f, ember(10f, 0.12f), -30165, 0));
        Vfx.burst(e.m_9236_(), c.m_82520_(0, 0.4, 0), 18, 0.4f, 0, 0.4f);
        Vfx.shake(e.m_9236_(), c, 0.25f, 26);
    }

    private static void root(MoveRunner r, float offset) {
        MaelthiaEntity e = me(r);
        // The tendril starts 1.6 ahead at half the offset angle and then heads along the full
        // offset. For offset 32, it starts 16 degrees off her facing and runs at 32 degrees.
        Vec3 start = Hazards.ahead(e.m_20182_(), e.m_146908_() + offset * 0.5f, 1.6);
        e.addHazard(new Hazards.Tendril(start, e.m_146908_() + offset, 0.55f, 3.5f, 46,
                bloom(9f, 0.1f, 1), bloom(9f, 0.1f, 1)));
        e.m_5496_(ModSounds.ROOT_RUMBLE.get(), 1.0f, 1.2f);
    }

    /** Sound, arc and burst for one wing sweep; side -1/1 picks a wing, 0 the wide double sweep. */
    private static void wingFx(MoveRunner r, int side) {
        MaelthiaEntity e = me(r);
        e.m_5496_(ModSounds.WING_FLAP.get(), 1.5f, side == 0 ? 0.75f : 1.0f);
        // side -1 and 1 rotate the arc by 35 degrees and tilt it by 12 degrees to that wing. Side
        // 0 keeps her yaw and no tilt, and lasts 220 instead of 160.
        Vfx.arc(e.m_9236_(), e.m_20182_().m_82520_(0, 1.2, 0),
                e.m_146908_() + side * 35f, side * 12f, 5.2f,
                side == 0 ? 220 : 160, -32848);
        Vfx.burst(e.m_9236_(), Hazards.ahead(e.m_20182_(), e.m_146908_(), 2.5).m_82520_(0, 1.0, 0),
                22, 0.5f, 3, 2.2f);
    }

    /**
     * Releases up to one cindermoth per wing tip while the live count stays under six plus two
     * per extra opponent; targets are spread across the opponents in turn.
     */
    private static void moths(MoveRunner r) {
        MaelthiaEntity e = me(r);
        List<LivingEntity> targets = e.opponents();
        int n = 0;
        for (String loc : new String[] { "wing_tip_l", "wing_tip_r" }) {
            // The cap is checked before each wing tip, with n counting moths released earlier in
            // this call. Example with three opponents: the cap is 10, so if 9 are alive only the
            // left tip releases.
            if (e.mothsAlive() + n >= 6 + 2 * Math.max(0, targets.size() - 1)) break;
            Vec3 at = e.locatorNow(loc);
            // Each moth's initial motion points away from a spot 2 blocks above her feet toward
            // the wing tip. That direction is scaled to 0.16 with a small 0.06 upward bias.
            Vec3 out = at.m_82546_(e.m_20182_().m_82520_(0, 2, 0)).m_82541_()
                    .m_82490_(0.16).m_82520_(0, 0.06, 0);
            // r.counter + n picks targets in rotation, and counter keeps rising across cast1 to
            // cast3. The six possible moths are therefore spread over the opponents instead of all
            // going to the first.
            LivingEntity t = targets.isEmpty() ? r.target()
                    : targets.get((r.counter + n) % targets.size());
            CindermothEntity.release(e, at, out, t);
            n++;
        }
        r.counter += n;
        e.m_5496_(ModSounds.MOTH_FLUTTER.get(), 1.2f, 1.0f);
    }

    // ---------------------------------------------------------------------------------------
    // Grasp callbacks.
    // ---------------------------------------------------------------------------------------

    /** One burn tick on the held victim, skipped once it has been thrown. */
    private static void burn(MoveRunner r, HitSpec spec) {
        LivingEntity v = r.victim;
        // Each burn is skipped once counter is nonzero, which only the throw sets. Burn events
        // that fall after the throw, or after the victim dies, do nothing.
        if (v == null || !v.m_6084_() || r.counter != 0) return;
        r.boss.resolveHit(v, spec, r.boss.m_20182_());
        Vfx.burst(r.boss.m_9236_(), v.m_20182_().m_82520_(0, 1.0, 0), 10, 0.3f, sparks(r), 0.2f);
    }

    private static void tryGrab(MoveRunner r) {
        // Once a victim is set, later ticks of the hit1 window return immediately, so one grasp
        // holds at most one victim.
        if (r.victim != null) return;
        MaelthiaEntity e = me(r);
        Vec3 hand = e.locatorNow("hand_l");
        for (LivingEntity v : e.victimsNear(hand, 2.6)) {
            // Small enough foes can be held; players only outside creative, spectator and i-frames.
            boolean heldFoe = e.isFoe(v) && v.m_20205_() <= 1.6f && v.m_20206_() <= 3.0f;
            if (!heldFoe && !(v instanceof ServerPlayer p
                    && !p.m_7500_() && !p.m_5833_() && !PlayerCombat.hasIFrames(p))) continue;
            // The first candidate that passes the box test against the hand point becomes the
            // victim. counter is reset to 0 to mark it as not yet thrown, and gotoStep(1) enters
            // grasp_hold.
            if (v.m_20191_().m_82400_(0.6).m_82390_(hand)) {
                r.victim = v;
                r.counter = 0;
                r.gotoStep(1);
                return;
            }
        }
    }

    /** Three safe spots roughly 120 degrees apart at jittered distances from the centre. */
    private static Vec3[] safeSpots(MaelthiaEntity e, Vec3 c, float arena) {
        Vec3[] out = new Vec3[3];
        // One random base angle rotates the whole layout. Each spot then adds i * 120 degrees plus
        // a jitter of up to 20 degrees either way before conversion to radians.
        float base = e.m_217043_().m_188501_() * 360f;
        for (int i = 0; i < 3; i++) {
            float ang = (base + i * 120f + (e.m_217043_().m_188501_() - 0.5f) * 40f) * 0.017453292f;
            // The distance is the arena radius times a random factor from 0.38 to 0.68, bounded
            // between 6 and max(6, arena - 5). Example: arena 20 gives 7.6 to 13.6, inside the 6
            // to 15 bounds. Arena 8 gives a raw 3.04 to 5.44, pushed up to 6.
            double d = Mth.m_14008_(arena * (0.38f + e.m_217043_().m_188501_() * 0.3f),
                    6.0, Math.max(6.0, arena - 5.0));
            // The spots keep the centre's y, which last_bloom passes in already lowered to the
            // arena floor.
            out[i] = new Vec3(c.f_82479_ + Math.cos(ang) * d, c.f_82480_, c.f_82481_ + Math.sin(ang) * d);
        }
        return out;
    }
}
