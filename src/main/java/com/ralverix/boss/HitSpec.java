package com.ralverix.boss;

import com.ralverix.registry.ModDamageTypes;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * One telegraphed blow: what it costs the defender, and how it is felt.
 *
 * <p>Built fluently so fight scripts read as intent: {@code HitSpec.of(6, 0.06f).guard(2).knock(0.9f,
 * 0.3f).steal(1.2f)}. {@link BossDamage} turns a spec into damage.
 */
public final class HitSpec {
    /** Base physical damage, before armor. */
    public float raw;
    /** Extra true damage as a fraction of the victim's max health. */
    public float truePct;
    /** Whether a shield can block this blow. */
    public boolean blockable = true;
    /** Whether an early block turns this blow into a perfect guard. */
    public boolean parryable = true;
    /** Guard pressure dealt to a blocking player. */
    public float guard = 1f;
    /** Horizontal / vertical knockback. */
    public float knockH = 0.45f, knockV = 0.08f;
    /** Steal weight of this blow. */
    public float steal = 1f;
    /** Ashbloom stacks applied on a clean hit (0 = none). */
    public int bloom = 0;
    /**
     * Burn ticks are applied only on an unblocked hit, and only raise an existing burn.
     */
    public int fireTicks = 0;
    /** Ticks of hit-stop. */
    public int hitStop = 0;
    /** Victim screen-shake trauma. */
    public float shake = 0.2f;
    /** Strike radius in blocks. */
    public float radius = 0.35f;
    /** Set by {@link #heavy()}. */
    public boolean heavy = false;
    /**
     * Blade is the default damage type unless type() replaces it.
     */
    public ResourceKey<DamageType> type = ModDamageTypes.BLADE;

    /**
     * Fields are public and mutable, and the builder methods change this instance in place. A spec
     * reused across attacks carries every change.
     */
    private HitSpec(float raw, float truePct) { this.raw = raw; this.truePct = truePct; }

    public static HitSpec of(float raw, float truePct) { return new HitSpec(raw, truePct); }

    /**
     * Also clears parryable, since a blow that cannot be blocked cannot be guarded either. noParry
     * keeps blocking allowed.
     */
    public HitSpec unblockable() { this.blockable = false; this.parryable = false; return this; }
    public HitSpec noParry() { this.parryable = false; return this; }
    /**
     * Overwrites guard, hitStop and shake, so call it before guard(), hitStop() or shake() or
     * their values are lost.
     */
    public HitSpec heavy() { this.heavy = true; this.guard = 2f; this.hitStop = 3; this.shake = 0.45f; return this; }
    public HitSpec guard(float pressure) { this.guard = pressure; return this; }
    public HitSpec knock(float horizontal, float vertical) { this.knockH = horizontal; this.knockV = vertical; return this; }
    public HitSpec steal(float weight) { this.steal = weight; return this; }
    public HitSpec bloom(int stacks) { this.bloom = stacks; return this; }
    public HitSpec fire(int ticks) { this.fireTicks = ticks; return this; }
    public HitSpec hitStop(int ticks) { this.hitStop = ticks; return this; }
    public HitSpec shake(float trauma) { this.shake = trauma; return this; }
    public HitSpec radius(float blocks) { this.radius = blocks; return this; }
    public HitSpec type(ResourceKey<DamageType> damageType) { this.type = damageType; return this; }
}
