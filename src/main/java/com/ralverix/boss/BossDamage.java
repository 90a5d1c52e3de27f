package com.ralverix.boss;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.config.GFConfig;
import com.ralverix.effect.AshbloomEffect;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModDamageTypes;
import com.ralverix.registry.ModSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Lands boss blows on their victims.
 *
 * <p>A defender can avoid a blow by being inside their i-frames, or soften it by blocking with a
 * shield while facing the source; an early enough block on a parryable blow is a perfect guard. The
 * damage goes through {@link LivingEntity#m_6469_} with the blow's {@link HitSpec#type type} and
 * zero vanilla i-frames, so each blow lands once with its own knockback.
 */
public final class BossDamage {
    private BossDamage() {}

    /** What a landed blow did. */
    public enum Outcome {
        HIT, BLOCKED, GUARD_BROKEN, PERFECT_GUARD, DODGED, IMMUNE;

        /**
         * Only blows that dealt damage count as connected. A perfect guard, a dodge or immunity
         * does not.
         */
        public boolean connected() { return this == HIT || this == BLOCKED || this == GUARD_BROKEN; }
    }

    /**
     * Set while {@link #apply} runs the vanilla damage call, so the engine's own hurt knockback can be
     * suppressed in favour of the blow's custom knockback.
     */
    public static boolean suppressVanillaKnockback = false;

    /**
     * Lands {@code spec} on {@code victim} from {@code from}. Server side only.
     */
    public static Outcome apply(AbstractGodBoss boss, LivingEntity victim, HitSpec spec, Vec3 from) {
        Level level = victim.m_9236_();
        // Every early return here comes before any shield wear, sound or effect, so an IMMUNE
        // result from this check leaves the victim untouched.
        if (level.f_46443_ || !victim.m_6084_() || victim.m_20147_() || !boss.canDamage(victim)) {
            return Outcome.IMMUNE;
        }

        // Only a ServerPlayer victim can dodge or block. Any other victim always takes the
        // unreduced path below.
        boolean blocked = false, guardBroken = false;
        if (victim instanceof ServerPlayer player) {
            if (player.m_7500_() || player.m_5833_()) return Outcome.IMMUNE; // creative/spectator always pass
            if (PlayerCombat.hasIFrames(player)) {
                GFCriteria.trigger(player, "dodged_hit");
                return Outcome.DODGED;
            }
            if (spec.blockable && player.m_21254_() && isFacing(player, from)) {
                int usedTicks = player.m_21252_();
                ItemStack shield = player.m_21211_();
                // A perfect guard needs usedTicks of at most 12 (0.6 s at 20 ticks per second). A
                // later block falls through to a held block.
                if (spec.parryable && usedTicks <= 12) {
                    // Perfect guard: no damage.
                    shield.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
                    Vec3 at = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.8));
                    level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.PERFECT_GUARD.get(), SoundSource.PLAYERS, 1f, 1f);
                    Vfx.burst(level, at, 14, 0.35f, 7, 0.10f);
                    Vfx.flare(level, at, 1.6f, 6, 0xFFFFF4DC);
                    boss.onPerfectGuard(player, spec);
                    GFCriteria.trigger(player, "perfect_guard");
                    return Outcome.PERFECT_GUARD;
                }
                // Held block: adds guard pressure until the guard breaks.
                blocked = true;
                guardBroken = PlayerCombat.addGuardPressure(player, spec.guard);
                // Shield wear uses spec.raw before the boss multiplier. Raw 6 gives round(1.5) =
                // 2, and raw 1 gives round(0.25) = 0, which is lifted to 1.
                shield.m_41622_(Math.max(1, Math.round(spec.raw / 4f)), player, p -> p.m_21190_(player.m_7655_()));
                if (guardBroken) {
                    player.m_36384_(true); // disable the shield, as an axe would
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.GUARD_BREAK.get(), SoundSource.PLAYERS, 1f, 1f);
                    // Lasts one second (20 ticks) at amplifier 1, with no particles or icon.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 1, false, false, false));
                } else {
                    // The pitch varies between 0.8 and 1.1 per block.
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_12346_, SoundSource.PLAYERS, 1f, 0.8f + level.f_46441_.m_188501_() * 0.3f);
                }
            }
        }

        // --- The real hit -------------------------------------------------------------------------
        float raw = spec.raw * boss.damageMultiplier();
        DamageSource src = ModDamageTypes.source(level, spec.type, boss);

        // Standard armor/toughness formula, then protection enchantments.
        float amount = CombatRules.m_19272_(raw, victim.m_21230_(), (float) victim.m_21133_(Attributes.f_22285_));
        int prot = EnchantmentHelper.m_44856_(victim.m_6168_(), src);
        if (prot > 0) amount = CombatRules.m_19269_(amount, prot);

        // True damage as a share of max health, added after armor; resistance still cuts it, up to the cap.
        amount += victim.m_21233_() * spec.truePct * boss.trueDamageMultiplier();
        MobEffectInstance res = victim.m_21124_(MobEffects.f_19606_);
        if (res != null) {
            // Each resistance level cuts 20%, so amplifier 1 gives a 0.4 cut. The config cap
            // bounds the cut whatever the amplifier.
            float cut = Math.min((res.m_19564_() + 1) * 0.2f, GFConfig.COMMON.resistanceCap.get().floatValue());
            amount *= (1f - cut);
        }
        // A blocked blow keeps 35% of the amount, taken after resistance.
        if (blocked) amount *= 0.35000002f; // blocking takes most of the blow

        // --- Precision: zero i-frames so this exact blow lands -------------------------------------
        victim.f_19802_ = 0;
        suppressVanillaKnockback = true;
        boolean ok;
        try { ok = victim.m_6469_(src, amount); } finally { suppressVanillaKnockback = false; }
        // A refused damage call returns IMMUNE, yet shield wear and guard pressure from a block
        // have already been applied.
        if (!ok) return Outcome.IMMUNE;
        if (victim instanceof Player p2 && raw > 0) {
            // Passes raw, the boosted amount before armor and true damage, not the reduced amount.
            p2.m_150109_().m_150072_(src, raw, Inventory.f_150068_);
        }

        // --- Knockback: away from the source --------------------------------------------------------
        float kb = blocked ? spec.knockH * 0.5f : spec.knockH;
        if (kb > 0) {
            double dx = from.f_82479_ - victim.m_20185_(), dz = from.f_82481_ - victim.m_20189_();
            // A source within 0.01 blocks horizontally (squared 1e-4) gives no usable direction,
            // so the negated boss look stands in.
            if (dx * dx + dz * dz < 1e-4) { dx = -boss.m_20154_().f_82479_; dz = -boss.m_20154_().f_82481_; }
            victim.m_147240_(kb, dx, dz);
            if (!blocked && spec.knockV > 0) {
                net.minecraft.world.phys.Vec3 v = victim.m_20184_();
                // The lift only raises upward speed, never lowers it. Blocked blows get no lift at
                // all.
                victim.m_20334_(v.f_82479_, Math.max(v.f_82480_, spec.knockV), v.f_82481_);
            }
            victim.f_19864_ = true; // serialize motion
        }
        if (!blocked) {
            if (spec.bloom > 0) AshbloomEffect.apply(victim, spec.bloom);
            // Fire can only extend the current burn up to spec.fireTicks; it never shortens it.
            if (spec.fireTicks > 0 && !victim.m_5825_()) victim.m_7311_(Math.max(victim.m_20094_(), spec.fireTicks));
        }
        if (victim instanceof ServerPlayer sp) Vfx.shakePlayer(sp, blocked ? spec.shake * 0.6f : spec.shake);
        boss.onHitLanded(victim, spec, blocked);
        return blocked ? (guardBroken ? Outcome.GUARD_BROKEN : Outcome.BLOCKED) : Outcome.HIT;
    }

    /** True if the victim's horizontal look points toward {@code from} (or {@code from} is on top of them). */
    public static boolean isFacing(LivingEntity victim, Vec3 from) {
        Vec3 look = victim.m_20252_(1f);
        Vec3 toward = new Vec3(victim.m_20185_() - from.f_82479_, 0, victim.m_20189_() - from.f_82481_);
        if (toward.m_82556_() < 1e-6) return true;
        // A negative dot means the look lies within 90 degrees of the source, so the shield covers
        // a 180-degree front arc.
        return toward.m_82541_().m_82526_(new Vec3(look.f_82479_, 0, look.f_82481_)) < 0;
    }
}
