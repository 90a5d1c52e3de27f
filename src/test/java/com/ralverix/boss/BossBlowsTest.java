/*
 * Checks both directions of damage in a duel with Maelthia. A helper spawns her by command, sets
 * her first phase and places the pilgrim at a chosen Z offset. Her blows are fed straight into
 * resolveHit with a HitSpec and a source point, and each returned outcome and health change is
 * compared with a value computed from config and tuning. The player's blows on her go through the
 * normal attack, where a per-hit cap, a per-attacker window and a stagger apply.
 */
package com.ralverix.boss;

import static com.ralverix.Pilgrim.near;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.config.GFConfig;
import com.ralverix.network.C2SAction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * J12: the blows she lands on a player go through {@link AbstractGodBoss#resolveHit}, as her moves,
 * hazards and moths land them; the player's blows on her go through the player's attack.
 */
class BossBlowsTest {
    private static final TestServer S = TestServer.get();

    /** A pilgrim calls Maelthia up six blocks ahead into her first phase, then stands dz from her. */
    static MaelthiaEntity duel(Pilgrim w, double dz) {
        w.op().run("ralverix boss spawn");
        w.run("ralverix boss phase 1");
        MaelthiaEntity boss = near(MaelthiaEntity.class, w, 8).get(0);
        // Only Z changes: -40 puts the player outside her ground and -3 within striking reach.
        w.m_6034_(boss.m_20185_(), -60, boss.m_20189_() + dz);
        return boss;
    }

    static Pilgrim pilgrim(double x) {
        return Pilgrim.join(S.level(), x, -60, 300000.5);
    }

    @Test
    void aBlowTakesArmourAndResistanceOnceAddsItsTrueSharePushesAwayAndFeedsHerUpToHerCap() {
        Pilgrim w = pilgrim(307000.5);
        ServerPlayer p = w;
        MaelthiaEntity boss = duel(w, -40); // beyond her ground: she has nobody to fight
        try {
            p.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
            // Armour and this effect are two reductions the blow must pass through. The expected
            // value applies the configured resistance cap rather than the effect's own strength.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 4));
            S.tick(61);
            float mult = boss.damageMultiplier(), cap = GFConfig.COMMON.resistanceCap.get().floatValue();
            // Base 10 is scaled by her multiplier and cut by vanilla armour and toughness. Then 5%
            // of the player's max health, times the square root of the multiplier, is added, and
            // the sum is reduced by the cap (at most 1). For example, multiplier 1, max health 20
            // and cap 0.5 give (armoured + 1) * 0.5.
            float armoured = CombatRules.m_19272_(10 * mult, p.m_21230_(), (float) p.m_21133_(Attributes.f_22285_));
            float expected = (armoured + p.m_21233_() * 0.05f * (float) Math.sqrt(mult)) * (1 - Math.min(1f, cap));
            assertTrue(p.m_21230_() > 0, "the chestplate is worn");
            // Halving her health leaves room for the lifesteal to show.
            w.run("ralverix boss health 50");
            float health = p.m_21223_(), hers = boss.m_21223_();

            assertEquals(BossDamage.Outcome.HIT, boss.resolveHit(p, HitSpec.of(10f, 0.05f).knock(0.8f, 0.3f), boss.m_20182_()));
            assertEquals(expected, health - p.m_21223_(), 1e-3, "armour, true share and capped resistance, once");
            Vec3 push = p.m_20184_();
            assertTrue(push.f_82481_ < -0.1 && push.f_82480_ >= 0.3 - 1e-6, "pushed away from her and lifted: " + push);
            BossTuning t = BossTuning.of(GFConfig.preset());
            float steal = t.lifesteal * GFConfig.COMMON.lifestealMultiplier.get().floatValue() * boss.m_21233_();
            assertEquals(hers + steal, boss.m_21223_(), 1e-3, "she feeds on the blow");

            // Twelve small blows try to feed her past her window, and her health must stop at the
            // window cap above where she started.
            for (int i = 0; i < 12; i++) boss.resolveHit(p, HitSpec.of(0.2f, 0f), boss.m_20182_());
            assertEquals(hers + t.lifestealWindowCap * boss.m_21233_(), boss.m_21223_(), 1e-3, "no more than her window allows");
        } finally {
            boss.m_146870_();
            w.close();
        }
    }

    @Test
    void aDodgeOrAWatchedScenePassesABlowAndARaisedShieldParriesBlocksAndBreaks() {
        Pilgrim w = pilgrim(307500.5);
        ServerPlayer p = w;
        MaelthiaEntity boss = duel(w, -40);
        HitSpec blow = HitSpec.of(4f, 0f);
        Vec3 from = boss.m_20182_();
        try {
            S.tick(61); // her grace after entering the phase and the pilgrim's spawn protection
            float full = 4 * boss.damageMultiplier();
            // The dodge arrives as a client action, and two ticks let the server apply it before
            // the blow.
            w.send(new C2SAction(C2SAction.Kind.DODGE, 1f, 0f));
            S.tick(2);
            float health = p.m_21223_();
            assertEquals(BossDamage.Outcome.DODGED, boss.resolveHit(p, blow, from));
            // Once the dodge's frames run out, the blow lands whole: 4 times her multiplier, since
            // this player wears no armour.
            S.tick(GFConfig.COMMON.dodgeIFrameTicks.get());
            assertEquals(BossDamage.Outcome.HIT, boss.resolveHit(p, blow, from), "the step's frames run out");
            assertEquals(full, health - p.m_21223_(), 1e-3);

            w.run("ralverix cutscene test");
            assertEquals(BossDamage.Outcome.IMMUNE, boss.resolveHit(p, blow, from), "a viewer takes no blow");
            w.run("ralverix cutscene skip");

            p.m_21153_(20f);
            ItemStack shield = new ItemStack(Items.f_42740_);
            p.m_21008_(InteractionHand.MAIN_HAND, shield);
            // Starts holding up the shield as a server-handled use; five ticks later the guard is
            // still fresh enough to parry.
            p.f_8941_.m_6261_(p, S.level(), shield, InteractionHand.MAIN_HAND);
            S.tick(5);
            assertEquals(BossDamage.Outcome.PERFECT_GUARD, boss.resolveHit(p, blow, from));
            assertEquals(20f, p.m_21223_());
            BossTuning t = BossTuning.of(GFConfig.preset());
            // A parry drains 32 poise, so with poise 320 the fraction falls to 0.9.
            assertEquals(1 - 32 / t.poise, boss.getPoiseFraction(), 1e-4, "a parry costs her poise");

            S.tick(8); // too late to parry
            assertEquals(BossDamage.Outcome.HIT, boss.resolveHit(p, HitSpec.of(4f, 0f).unblockable(), from));
            // Yaw 180 turns the shield away from her, and yaw 0 turns it back.
            p.m_146922_(180f);
            assertEquals(BossDamage.Outcome.HIT, boss.resolveHit(p, blow, from), "a shield turned away guards nothing");
            p.m_146922_(0f);
            p.m_21153_(20f);
            assertEquals(BossDamage.Outcome.BLOCKED, boss.resolveHit(p, blow, from));
            // A block lets 35% through, so a full blow of 4 costs 1.4.
            assertEquals(full * 0.35f, 20f - p.m_21223_(), 1e-3, "a block keeps a third of the blow");
            // A blow with guard strength 3 breaks the guard: the shield is lowered and put on
            // cooldown, and an effect is applied.
            assertEquals(BossDamage.Outcome.GUARD_BROKEN, boss.resolveHit(p, HitSpec.of(4f, 0f).guard(3f), from));
            assertFalse(p.m_6117_(), "the broken guard drops the shield");
            assertTrue(p.m_36335_().m_41519_(Items.f_42740_));
            assertTrue(p.m_21023_(MobEffects.f_19597_));
        } finally {
            boss.m_146870_();
            w.close();
        }
    }

    @Test
    void hitsOnHerAreCappedOnePerAttackerInNineTicksAndABurstMakesHerFlinch() {
        Pilgrim w = pilgrim(308000.5);
        ServerPlayer p = w;
        S.tick(10); // the arm comes to full strength
        MaelthiaEntity boss = duel(w, -3);
        try {
            // Strength 1000 makes every blow reach the per-hit cap: her effective max health times
            // the configured fraction times her health scale.
            p.m_21051_(Attributes.f_22281_).m_22100_(1000);
            float lost = boss.effectiveMaxHealth() * GFConfig.COMMON.maxDamagePerHit.get().floatValue()
                    * boss.healthScale();
            float health = boss.m_21223_();
            p.m_5706_(boss);
            assertEquals(health - lost, boss.m_21223_(), 1e-3, "no blow takes more than the cap");
            // This falls 5 ticks after the first blow, inside the nine-tick window, so it is
            // ignored; four more ticks (nine in all) let the third land.
            S.tick(5);
            p.m_5706_(boss);
            assertEquals(health - lost, boss.m_21223_(), 1e-3, "one blow per attacker in nine ticks");
            assertEquals(AbstractGodBoss.State.FIGHT, boss.getState());
            S.tick(4);
            p.m_5706_(boss);
            assertEquals(health - 2 * lost, boss.m_21223_(), 1e-3);
            assertEquals(AbstractGodBoss.State.STAGGER, boss.getState(), "a burst of 9% makes her flinch");

            p.m_21051_(Attributes.f_22281_).m_22100_(10);
            S.tick(9);
            p.m_5706_(boss);
            // Strength 10 lands as 13 while she is staggered, scaled like all her damage by
            // healthScale.
            assertEquals(health - 2 * lost - 13 * boss.healthScale(), boss.m_21223_(), 1e-3, "staggered, she takes 30% more");
        } finally {
            boss.m_146870_();
            w.close();
        }
    }
}
