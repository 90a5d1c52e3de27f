package com.ralverix.effect;

import com.ralverix.combat.PlayerCombat;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModDamageTypes;
import com.ralverix.registry.ModEffects;
import com.ralverix.registry.ModSounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Ashbloom — a stacking ember in the wound. It lowers max health, gnaws at health periodically but never
 * below 1hp, and when pushed past its stack cap it <em>blossoms</em>: a burst of damage (also stopping at
 * 1hp) with sound and particles, after which the stacks reset.
 */
public class AshbloomEffect extends MobEffect {

    /** Ashbloom's ceiling amplifier (five stacks). */
    public static final int MAX_AMPLIFIER = 4;
    /** Each stack's ember lives this long unless rekindled. */
    public static final int STACK_TICKS = 240; // 12 seconds

    private static final String MODIFIER_UUID = "6f3c2b1e-8a57-4d0e-9b7a-0c5d7e1f2a90";

    public AshbloomEffect() {
        super(MobEffectCategory.HARMFUL, 0xE83A7A); // glowing ember
        this.m_19472_(Attributes.f_22276_, MODIFIER_UUID, -2.0,
                AttributeModifier.Operation.ADDITION);
    }

    /**
     * Returns true only when duration is an exact multiple of the interval. With STACK_TICKS 240
     * and amplifier 0, 240 % 56 leaves 16, so the first true comes 16 ticks after kindling.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // The stronger the smouldering, the more often it gnaws.
        int interval = Math.max(20, 56 - amplifier * 8);
        // Amplifier 0 gives 56 ticks and amplifier 4 gives 24. The floor of 20 only takes effect
        // from amplifier 5 upward.
        return duration % interval == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;
        // Ashbloom claws at life but never finishes it: it stops at 1hp.
        float room = entity.m_21223_() - 1.0f;
        // At or below 1.01 nothing is dealt. At 1.5 the hit is 0.5, and at 3.0 it is capped at
        // 1.0.
        if (room > 0.01f) {
            entity.m_6469_(ModDamageTypes.source(entity.m_9236_(),
                    ModDamageTypes.ASHBLOOM, null), Math.min(1.0f, room));
        }
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributes,
                                         int amplifier) {
        // The super call runs first, so the comparison below reads m_21233_ after it.
        super.m_6385_(entity, attributes, amplifier);
        // Keep health within the maximum once the modifier is gone.
        if (entity.m_21223_() > entity.m_21233_()) {
            entity.m_21153_(entity.m_21233_());
        }
    }

    /** Current stacks on an entity (0 if none). */
    public static int stacks(LivingEntity entity) {
        MobEffectInstance cur = entity.m_21124_(ModEffects.ASHBLOOM.get());
        // The amplifier is zero-based, so amplifier 0 reads as one stack.
        return cur == null ? 0 : cur.m_19564_() + 1;
    }

    /** Stacks above this blossom the ember. */
    private static final int REFIRE_AT = 5;

    /**
     * Adds stacks and (re)kindles the ember for a full {@link #STACK_TICKS}. Going past
     * {@link #REFIRE_AT} blossoms it and restarts at two stacks. Players still cauterized are skipped.
     */
    public static void apply(LivingEntity entity, int add) {
        if (add <= 0 || entity.m_9236_().f_46443_ || !entity.m_6084_()) return;
        if (entity instanceof Player p
                && entity.m_9236_().m_46467_() < PlayerCombat.of(p).cauterizedUntil) return;
        int now = stacks(entity);
        int next = now + add;
        // Reaching exactly 5 does not blossom. Four stacks plus 2 gives 6, which blossoms and
        // leaves 2 stacks. A single large add from 0 can blossom too.
        boolean refire = next > REFIRE_AT;
        if (refire) { blossom(entity); next = 2; }
        setStacks(entity, next);
    }

    /** Sets the ember to exactly {@code stacks} (clamped to at most 5; 0 or less removes it). */
    public static void setStacks(LivingEntity entity, int stacks) {
        MobEffect effect = ModEffects.ASHBLOOM.get();
        // Removing before adding restarts the duration at a full STACK_TICKS, even when the stack
        // count is unchanged.
        entity.m_21195_(effect);
        // Five stacks map to amplifier 4, the same as MAX_AMPLIFIER.
        if (stacks > 0)
            entity.m_7292_(new MobEffectInstance(effect, STACK_TICKS, Math.min(stacks, 5) - 1, false, true, true));
    }

    /** Largest blossom burst. */
    private static final float BLOSSOM_MAX = 6.0f;

    private static void blossom(LivingEntity entity) {
        float room = entity.m_21223_() - 1.0f; // the most we can take without crossing the 1hp floor
        if (room > 0.01f) {
            entity.f_19802_ = 0; // let the burst land even right after another hit
            entity.m_6469_(ModDamageTypes.source(entity.m_9236_(),
                    ModDamageTypes.ASHBLOOM, null), Math.min(BLOSSOM_MAX, room));
        }
        // Sound and particles play even when the entity was already at the floor and took no
        // damage. Both use this one point.
        Vec3 p = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
        entity.m_9236_().m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, ModSounds.ASHBLOOM_BLOSSOM.get(),
                SoundSource.PLAYERS, 0.9f, 1.0f);
        Vfx.burst(entity.m_9236_(), p, 26, 0.32f, 3, 0.40f);
        Vfx.flare(entity.m_9236_(), p, 2.2f, 8, 0xFFFF7FB0);
    }
}
