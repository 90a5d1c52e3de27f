package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.boss.aide.ChargeOrbEntity;
import com.ralverix.combat.FormCycle;
import com.ralverix.combat.StrikeWeight;
import com.ralverix.combat.WardPosture;
import com.ralverix.network.S2CProp;
import com.ralverix.network.S2CSprite;
import com.ralverix.network.S2CTelegraph;
import com.ralverix.network.SpriteId;
import com.ralverix.registry.ModEntities;
import com.ralverix.registry.ModItems;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the network payloads, the form cycle, the ward and the
 * strike weigher. All of them run on the {@code "empty"} template in the
 * {@code "framework"} batch.
 */
@GameTestHolder("ralverix")
@PrefixGameTestTemplate(false)
public class GFFrameworkTests {

    private static FriendlyByteBuf buf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /* =========================================================
       The new packets
       ========================================================= */

    /**
     * Writes each new packet to a network buffer and reads it back: the
     * sprite packet for every sprite, the telegraph for a range of shapes
     * and the prop message for all four of its ops. Every field gets its own
     * value, so two swapped fields show up as a changed message.
     *
     * <p>Last, the three helper entities are created and their spawn packet
     * and synced data are written to buffers as well.</p>
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "framework")
    public static void newPacketsSurviveTheWire(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        int count = 0;

        for (SpriteId id : SpriteId.VALUES) {
            // Every field gets a different value, so two fields swapped in encode or decode give a
            // different message. 2147483 is far beyond a short's 32767, so it would not read back
            // equal from a field written narrower than an int.
            S2CSprite msg = new S2CSprite(id, -123456.789, 63.25, 98765.4321,
                    271.5f, -45.0f, 12.5f, 2.5f, 30, 2147483, 7, 300);
            FriendlyByteBuf b = buf();
            S2CSprite.encode(msg, b);
            S2CSprite back = S2CSprite.decode(b);
            // Decode has to read exactly what encode wrote. A leftover byte means a field is
            // written but never read back, even when the message compares equal.
            if (!msg.equals(back) || b.readableBytes() != 0) {
                helper.m_177284_("sprite packet " + id + " changed on the wire: "
                        + msg + " became " + back);
                return;
            }
            count++;
        }

        // A range of telegraph shapes: each has to read back as the same thing.
        int[] shapes = {0, 1, 2, 3, 4, 5, 6, 15};
        for (int shape : shapes) {
            // 3.0e7 and 999999 push a coordinate and an int well past small ranges, so a narrowed
            // field shows up as a changed message.
            S2CTelegraph msg = new S2CTelegraph(shape, 12.5, -64.0, 3.0e7,
                    28.0f, 3.5f, 0.6f, -179.5f, 180, 4, 2, 999999);
            FriendlyByteBuf b = buf();
            S2CTelegraph.encode(msg, b);
            S2CTelegraph back = S2CTelegraph.decode(b);
            if (!msg.equals(back) || b.readableBytes() != 0) {
                helper.m_177284_("telegraph packet " + shape + " changed on the wire: "
                        + msg + " became " + back);
                return;
            }
            count++;
        }

        // Every prop op is run through on its own.
        for (int op : new int[]{0, 1, 2, 3}) {
            S2CProp msg = new S2CProp(op, 123456, "puppet_hand", "slam",
                    -8.5, 76.0, 2040.25, 90.0f, 2.5f, 70, 15, 1.5f);
            FriendlyByteBuf b = buf();
            S2CProp.encode(msg, b);
            S2CProp back = S2CProp.decode(b);
            if (!msg.equals(back) || b.readableBytes() != 0) {
                helper.m_177284_("prop packet " + op + " changed on the wire: "
                        + msg + " became " + back);
                return;
            }
            count++;
        }

        // The entities: their spawn packet and synced data are written from
        // the real entity.
        BlockPos at = helper.m_177449_(new BlockPos(0, 2, 0));
        Entity[] helpers = {
                ModEntities.CHARGE_ORB.get().m_20615_(level),
                ModEntities.DECOY.get().m_20615_(level),
                ModEntities.ANIM_DUMMY.get().m_20615_(level)
        };
        for (Entity e : helpers) {
            // Creating an entity from its type can give null, so each one is checked before use.
            if (e == null) {
                helper.m_177284_("could not create a helper entity");
                return;
            }
            e.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 90.0f, 0.0f);

            FriendlyByteBuf b = buf();
            // The spawn packet is only checked for being non-empty; it is never read back.
            e.m_5654_().m_5779_(b);
            if (b.readableBytes() == 0) {
                helper.m_177284_("the spawn packet of " + e.m_6095_() + " is empty");
                return;
            }
            java.util.List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> all =
                    e.m_20088_().m_252804_();
            FriendlyByteBuf d = buf();
            new ClientboundSetEntityDataPacket(e.m_19879_(),
                    all == null ? java.util.List.of() : all).m_5779_(d);
            // The data packet is read back through the buffer constructor. Only the entity id and
            // the leftover bytes are compared, not the values themselves.
            ClientboundSetEntityDataPacket data = new ClientboundSetEntityDataPacket(d);
            if (data.f_133143_() != e.m_19879_() || d.readableBytes() != 0) {
                helper.m_177284_("the synced data of " + e.m_6095_() + " changed on the wire");
                return;
            }

            // Two packets per entity: the spawn packet and the synced data.
            count += 2;
            // The entity was created but never added to the level; discarding it ends it here.
            e.m_146870_();
        }

        Ralverix.LOGGER.info("[gametest] wire (framework): "
                + "{} packets written to and read back from network buffers", count);
        helper.m_177412_();
    }

    /* =========================================================
       The form cycle
       ========================================================= */

    /**
     * A bare host: it just counts what it's told and can give the first form
     * back like a real one. If a count is off, the cycle did something it
     * wasn't meant to.
     */
    private static final class CycleHost implements FormCycle.Host {
        int breakingFirst, breakingLater, brokenNormal, brokenFinal, finalStands;
        FormCycle cycle;
        /** A host that hands the first form back immediately when the shield breaks. */
        boolean restoreOnBreak = true;

        @Override public void formBreaking(boolean changingFirst) {
            if (changingFirst) breakingFirst++; else breakingLater++;
        }
        @Override public void shieldBroken(boolean finalStand) {
            // A final-stand break skips the restore, which is what keeps her in the second form
            // below.
            if (finalStand) brokenFinal++;
            else {
                brokenNormal++;
                // The host calls back into the cycle from inside shieldBroken. That is why the
                // first form returns on the very tick the shield breaks, and why host.cycle has to
                // be set before any shield can break.
                if (restoreOnBreak) cycle.restoreFirst();
            }
        }
        @Override public void finalStandBegan() { finalStands++; }
    }

    /**
     * The whole circle once: fill, wait for the running move, change, tear
     * the shield, restore, change again, break it again, the final stand,
     * the shield returning after its delay, and that a reset leaves nothing
     * behind.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "framework")
    public static void theFormCycleRunsItsWholeCircle(GameTestHelper helper) {
        CycleHost host = new CycleHost();
        FormCycle c = new FormCycle(host);
        // Must come before the first break, or shieldBroken would dereference a null cycle.
        host.cycle = c;
        // At 0.01 a tick, 120 ticks add 1.2 from empty, which leaves a margin for the meter to
        // fill in the loops below.
        c.meter.passivePerTick = 0.01f;
        c.setShieldMax(260.0f);

        // 50 ticks with the meter held: it must not run.
        for (int i = 0; i < 50; i++) c.tick(1.0f, false, true);
        if (c.meter.value() != 0.0f) {
            helper.m_177284_("the meter ran while it was held: " + c.meter.value());
            return;
        }

        // Fed by hits: three of them add up to 0.145.
        c.meter.onHit(false, false);
        c.meter.onHit(true, false);
        c.meter.onHit(true, true);
        if (Math.abs(c.meter.value() - 0.145f) > 1e-4f) {
            helper.m_177284_("hits fed the meter by " + c.meter.value() + ", expected 0.145");
            return;
        }
        c.meter.reset();

        // 120 ticks: the meter is full, but the change waits for the running
        // move to end first.
        for (int i = 0; i < 120; i++) c.tick(1.0f, true, false);
        if (!c.meter.full() || host.breakingFirst != 0 || c.shifting()) {
            helper.m_177284_("the change did not wait for the running move "
                    + "(full=" + c.meter.full() + ", calls=" + host.breakingFirst + ")");
            return;
        }

        // The move ends, the change starts — exactly once, no matter how
        // long the meter stands after that.
        for (int i = 0; i < 20; i++) c.tick(1.0f, true, true);
        if (host.breakingFirst != 1 || host.breakingLater != 0 || !c.shifting()
                || c.form() != 1) {
            helper.m_177284_("a full meter should start the first change exactly once "
                    + "(first=" + host.breakingFirst + ", later=" + host.breakingLater + ")");
            return;
        }

        // Into the second form: a whole shield that lets a fifth through.
        c.enterSecond();
        // Exact float comparisons hold here because the values are set, not computed.
        if (!(c.second() && c.shieldUp() && c.shield() == 260.0f
                && c.healthShare() == 0.2f)
                || c.shifts() != 1) {
            helper.m_177284_("the second form should begin with a whole shield that "
                    + "lets a fifth through");
            return;
        }

        // A shield takes the blow in full. 100 into 260 leaves 160.
        if (c.damageShield(100.0f) || c.damageShield(0.0f)
                || Math.abs(c.shieldFraction() - 160f / 260f) > 1e-4f) {
            helper.m_177284_("the shield did not take 100 points as 100 points");
            return;
        }

        // Breaking it: the host gives the first form straight back, on the
        // broken tick itself, with an empty meter.
        if (!c.damageShield(500.0f) || host.brokenNormal != 1 || c.form() != 1
                || c.meter.value() != 0.0f || c.healthShare() != 1.0f) {
            helper.m_177284_("a broken shield should force the first form with an empty meter");
            return;
        }
        // 120 ticks again: the second change has to be reported as a later one.
        for (int i = 0; i < 120; i++) c.tick(1.0f, true, true);
        if (host.breakingLater != 1 || host.breakingFirst != 1) {
            helper.m_177284_("the second change should be reported as a later one");
            return;
        }
        c.enterSecond();

        // Break the second shield too.
        c.damageShield(1000.0f);   // far more points than it has
        if (c.form() != 1 || host.brokenNormal != 2) {
            helper.m_177284_("the second shield did not break like the first");
            return;
        }

        // Below a quarter of her health the final stand begins on its own.
        c.tick(0.24f, true, true);
        if (host.finalStands != 1 || !c.finalStand() || !c.shifting()) {
            helper.m_177284_("the final stand did not begin below a quarter of her health");
            return;
        }
        c.enterSecond();
        // Half of the 260 shield is 130, and half of the damage gets through.
        if (c.healthShare() != 0.5f || c.shield() != 130.0f) {
            helper.m_177284_("in the final stand the shield should be half as strong "
                    + "and let half through (shield " + c.shield()
                    + ", share " + c.healthShare() + ")");
            return;
        }

        // One more shield breaks here too, but in the final stand she stays
        // in the second form.
        if (!c.damageShield(130.0f) || host.brokenFinal != 1 || c.form() != 2
                || c.shieldUp()) {
            helper.m_177284_("in the final stand a broken shield must leave her in the second form");
            return;
        }
        // The shield comes back at half strength, but only after the delay.
        for (int i = 0; i < c.finalShieldDelay; i++) {
            c.tick(0.2f, true, true);
            if (c.shieldUp()) {
                helper.m_177284_("the shield came back too early (tick " + i + ")");
                return;
            }
        }
        c.tick(0.2f, true, true);   // the delay has run out, one tick more to give it back
        if (!c.shieldUp() || c.shield() != 130.0f || host.finalStands != 1) {
            helper.m_177284_("the shield should come back at half strength after the delay");
            return;
        }

        // A reset empties everything at once.
        c.resetAll();
        if (c.form() != 1 || c.finalStand() || c.shifts() != 0
                || c.meter.value() != 0.0f || c.shieldUp()) {
            helper.m_177284_("resetAll left something behind");
            return;
        }

        Ralverix.LOGGER.info("[gametest] form cycle: fill, wait, change, tear, restore, "
                + "second change, final stand, shield return, reset");
        helper.m_177412_();
    }

    /* =========================================================
       The ward
       ========================================================= */

    private static final class WardHost implements WardPosture.Host {
        int raised, dropped, answers, heavy;
        @javax.annotation.Nullable LivingEntity answered;
        @Override public void wardRaised() { raised++; }
        @Override public void wardDropped() { dropped++; }
        @Override public void wardAnswer(@javax.annotation.Nullable LivingEntity attacker) {
            answers++;
            answered = attacker;
        }
        @Override public void heavyOnWard(Player by) { heavy++; }
    }

    /**
     * A FakePlayer whose attack charge the test can dial through the given
     * array.
     */
    private static FakePlayer standIn(ServerLevel level, float[] charge) {
        return new FakePlayer(level, new GameProfile(UUID.randomUUID(), "Weigher")) {
            // The charge comes from a one-element array, so the test can change it between swings
            // after the player is built.
            @Override public float m_36403_(float adjust) { return charge[0]; }
        };
    }

    /**
     * The whole defensive posture in one run: ranged hits are neither reduced
     * nor counted, three melee hits raise the ward, it lets a quarter through
     * and reports heavy blows, the third hit on it is answered, it stays down
     * during its cooldown, hits spread too far apart don't add up, it only
     * rises while its owner is free, it drops by itself when left alone, and
     * clear() drops it without telling the host.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "framework")
    public static void theWardRaisesAnswersAndTimesOut(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        FakePlayer p = standIn(level, new float[]{1.0f});
        WardHost host = new WardHost();
        WardPosture w = new WardPosture(host);
        // Times are passed in explicitly, so the ward needs no level ticks. 1000 is only a
        // starting point.
        long now = 1000L;

        // Ranged fire goes through at full strength and never raises the ward.
        for (int i = 0; i < 6; i++) {
            // The last argument says whether the owner is free to raise the ward. It stays true
            // except in the block where she is not.
            if (w.onIncoming(p, p, false, false, now + i, true) != 1.0f || w.up()) {
                helper.m_177284_("ranged hits raised the ward or were reduced");
                return;
            }
        }

        // Three melee hits go through in full, and the third raises the ward.
        float a = w.onIncoming(p, p, true, false, now + 10, true);
        float b = w.onIncoming(p, p, true, false, now + 20, true);
        float c3 = w.onIncoming(p, p, true, false, now + 30, true);
        // The hit that raises the ward still goes through in full; the quarter applies only to
        // later hits.
        if (a != 1.0f || b != 1.0f || c3 != 1.0f || !w.up() || host.raised != 1) {
            helper.m_177284_("three melee hits should raise the ward (raised=" + host.raised + ")");
            return;
        }

        // Hits on the ward are cut to a quarter, a heavy one is reported,
        // and nothing is answered yet.
        float d1 = w.onIncoming(p, p, true, false, now + 34, true);
        float d2 = w.onIncoming(p, p, true, true, now + 38, true);
        if (d1 != 0.25f || d2 != 0.25f || host.heavy != 1 || host.answers != 0) {
            helper.m_177284_("the ward should let a quarter through and report heavy blows");
            return;
        }

        // The third hit on the ward is answered and drops it.
        w.onIncoming(p, p, true, false, now + 42, true);
        if (host.answers != 1 || host.answered != p || w.up()) {
            helper.m_177284_("the third hit on the ward should be answered");
            return;
        }

        // Cooldown: hits right after it don't raise it again.
        now += 50;
        for (int i = 0; i < 4; i++) w.onIncoming(p, p, true, false, now + i * 5, true);
        if (w.up() || host.raised != 1) {
            helper.m_177284_("the ward came back during its cooldown");
            return;
        }

        // Hits spread too far apart don't add up.
        now += 400L;
        w.onIncoming(p, p, true, false, now, true);
        w.onIncoming(p, p, true, false, now + 100, true);
        w.onIncoming(p, p, true, false, now + 200, true);
        if (w.up()) {
            helper.m_177284_("three hits spread over ten seconds raised the ward");
            return;
        }

        // While the owner isn't free the ward stays down; the next hit once
        // she is raises it.
        now += 400L;
        for (int i = 0; i < 3; i++) {
            w.onIncoming(p, p, true, false, now + i * 5, false);
        }
        if (w.up()) {
            helper.m_177284_("the ward was raised although the owner was not free to raise it");
            return;
        }
        // A single hit raises the ward here, so the three hits while she was not free still
        // counted.
        w.onIncoming(p, p, true, false, now + 20, true);
        if (!w.up() || host.raised != 2) {
            helper.m_177284_("the ward should rise as soon as its owner is free");
            return;
        }

        // Left alone, the ward drops by itself within its duration.
        for (int i = 0; i < w.wardTicks + 2 && w.up(); i++) {
            w.tick(now + 21 + i);
        }
        if (w.up() || host.dropped != 1) {
            helper.m_177284_("an untouched ward should drop by itself");
            return;
        }

        // clear() drops the ward silently: no drop and no answer reach the host.
        w.forceUp();
        w.clear(now + 500);
        if (w.up() || host.dropped != 1 || host.answers != 1) {
            helper.m_177284_("clear() should drop the ward without telling the host");
            return;
        }

        p.m_146870_();
        Ralverix.LOGGER.info("[gametest] ward: raise on three, quarter damage, "
                + "heavy report, answer on three, cooldown, window, time-out");
        helper.m_177412_();
    }

    /* =========================================================
       The weigher
       ========================================================= */

    /**
     * The strike weigher: which blow counts as what. Full, critical and
     * spammed swings, a hit with no swing, a Ralverix weapon's skill, hits
     * inside {@code ability()}, half-drawn and fully drawn arrows, the thrown
     * trident and blows from anything else are each classified once. Then the
     * charge orb's strength is checked against the players' count and attack
     * damage.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "framework")
    public static void blowsAreWeighed(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        float[] charge = {1.0f};
        FakePlayer p = standIn(level, charge);
        BlockPos at = helper.m_177449_(new BlockPos(0, 2, 0));

        ArmorStand target = EntityType.f_20529_.m_20615_(level);
        ArmorStand other = EntityType.f_20529_.m_20615_(level);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        if (target == null || other == null || zombie == null) {
            helper.m_177284_("could not create the targets");
            return;
        }
        target.m_6027_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);

        java.util.List<String> wrong = new java.util.ArrayList<>();

        charge[0] = 1.0f;
        // The swing and its charge are recorded per target before the blow is classified.
        StrikeWeight.swingStarted(p, target);
        expect(wrong, "a full swing", StrikeWeight.classify(
                level.m_269111_().m_269075_(p), target), StrikeWeight.Kind.FULL);
        StrikeWeight.swingCrit(p, target, true);
        expect(wrong, "a critical swing", StrikeWeight.classify(
                level.m_269111_().m_269075_(p), target), StrikeWeight.Kind.CRITICAL);

        charge[0] = 0.35f;
        StrikeWeight.swingStarted(p, target);
        expect(wrong, "a spammed swing", StrikeWeight.classify(
                level.m_269111_().m_269075_(p), target), StrikeWeight.Kind.LIGHT);
        // The 0.35 swing belongs to target only; other, never swung at, reads as a full charge of
        // 1.
        if (Math.abs(StrikeWeight.charge(p, target) - 0.35f) > 1.0e-4f
                || StrikeWeight.charge(p, other) != 1.0f) {
            wrong.add("charge of the swing was not remembered per target");
        }

        expect(wrong, "a hit without a swing", StrikeWeight.classify(
                level.m_269111_().m_269075_(p), other), StrikeWeight.Kind.FULL);

        // Holding the Ralverix weapon makes even a plain player blow an ability. Swapping back to
        // a vanilla item keeps the later checks from seeing it.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AUBADE.get()));
        expect(wrong, "a skill of a Ralverix weapon", StrikeWeight.classify(
                level.m_269111_().m_269075_(p), other), StrikeWeight.Kind.ABILITY);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));

        StrikeWeight.Kind[] inside = new StrikeWeight.Kind[1];
        // A blow classified inside the ability() callback counts as ABILITY, whatever was swung
        // before.
        StrikeWeight.ability(() -> inside[0] = StrikeWeight.classify(
                level.m_269111_().m_269075_(p), target));
        expect(wrong, "a hit inside ability()", inside[0], StrikeWeight.Kind.ABILITY);

        // The arrow's critical flag tells a half-drawn shot from a fully
        // drawn one.
        Arrow arrow = new Arrow(level, p);
        // Only the critical flag differs between the two arrow checks.
        arrow.m_36762_(false);
        expect(wrong, "a half-drawn arrow", StrikeWeight.classify(
                level.m_269111_().m_269418_(arrow, p), target),
                StrikeWeight.Kind.ARROW);
        arrow.m_36762_(true);
        expect(wrong, "a fully drawn arrow", StrikeWeight.classify(
                level.m_269111_().m_269418_(arrow, p), target),
                StrikeWeight.Kind.ARROW_FULL);

        // The thrown trident has its own kind.
        ThrownTrident trident = new ThrownTrident(level, p, new ItemStack(Items.f_42713_));
        expect(wrong, "a thrown trident", StrikeWeight.classify(
                level.m_269111_().m_269525_(trident, p), target),
                StrikeWeight.Kind.TRIDENT);

        // Blows that don't come from a player are OTHER.
        expect(wrong, "a zombie", StrikeWeight.classify(
                level.m_269111_().m_269333_(zombie), target), StrikeWeight.Kind.OTHER);
        expect(wrong, "the void", StrikeWeight.classify(
                level.m_269111_().m_269341_(), target), StrikeWeight.Kind.OTHER);

        if (!StrikeWeight.Kind.CRITICAL.heavy() || !StrikeWeight.Kind.FULL.heavy()
                || StrikeWeight.Kind.LIGHT.heavy() || StrikeWeight.Kind.ARROW.heavy()
                || !StrikeWeight.Kind.ARROW_FULL.heavy()
                || !StrikeWeight.Kind.TRIDENT.heavy()
                || StrikeWeight.Kind.OTHER.heavy()) {
            wrong.add("heavy() does not sort the kinds as documented");
        }

        // The orb's charge scales with the players' attack damage and their
        // number. The held item is cleared first so only the attribute counts.
        java.util.List<ServerPlayer> one = java.util.List.of(p);
        AttributeInstance dmg = p.m_21051_(Attributes.f_22281_);
        if (dmg != null) dmg.m_22100_(8.0);
        // An empty hand means no item adds to the attack damage, so only the value of 8 counts.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // At 8 damage one player gets the base 6. Four players must land strictly between 15 and
        // 24.
        float solo = ChargeOrbEntity.chargeFor(one, 6.0f);
        float four = ChargeOrbEntity.chargeFor(java.util.List.of(p, p, p, p), 6.0f);
        // A single player at this damage gets the base charge; four players
        // get more than two and a half times but less than four times as much.
        if (Math.abs(solo - 6.0f) > 0.01f
                || four <= solo * 2.5f || four >= solo * 4.0f) {
            wrong.add("orb charge does not scale as documented: solo " + solo
                    + ", four " + four);
        }
        // And it follows the players' attack damage, within bounds.
        if (dmg != null) dmg.m_22100_(1.0);
        float weak = ChargeOrbEntity.chargeFor(one, 6.0f);
        if (dmg != null) dmg.m_22100_(30.0);
        float strong = ChargeOrbEntity.chargeFor(one, 6.0f);
        // At 1 damage the charge must stay at least 0.74 of the solo value (about 4.44), and at 30
        // at most 1.51 of it (about 9.06). That allows a small slack around three quarters and one
        // and a half.
        if (!(weak < solo && solo < strong)
                || weak < solo * 0.74f || strong > solo * 1.51f) {
            wrong.add("orb charge does not follow the players' weapons within its bounds: "
                    + weak + " / " + solo + " / " + strong);
        }

        // Drops what StrikeWeight remembered for this player, so no remembered swing outlives the
        // test.
        StrikeWeight.forget(p);
        target.m_146870_();
        other.m_146870_();
        zombie.m_146870_();
        arrow.m_146870_();
        trident.m_146870_();
        p.m_146870_();

        // Every misweighed blow is collected first, and the test fails once with all of them,
        // after the entities are discarded.
        if (!wrong.isEmpty()) {
            helper.m_177284_(String.join("; ", wrong));
            return;
        }
        Ralverix.LOGGER.info("[gametest] blows: light, full, critical, skill, ability, "
                + "arrows, trident and others told apart; orb charge scales");
        helper.m_177412_();
    }

    private static void expect(java.util.List<String> wrong, String what,
                               StrikeWeight.Kind got, StrikeWeight.Kind want) {
        if (got != want) {
            wrong.add(what + " was weighed as " + got + ", expected " + want);
        }
    }
}
