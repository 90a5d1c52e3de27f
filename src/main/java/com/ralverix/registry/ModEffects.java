/*
 * Registers three mob effects in the "ralverix" namespace. ASHBLOOM comes from its own class, and
 * the other two are PlainEffect instances given a category and a color. WITHHELD_STORM also adds
 * two MULTIPLY_TOTAL attribute modifiers, each identified by a fixed UUID string so the game can
 * remove them when the effect ends.
 */
package com.ralverix.registry;

import com.ralverix.effect.AshbloomEffect;
import com.ralverix.effect.PlainEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    private ModEffects() {}

    public static final DeferredRegister<MobEffect> REG =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "ralverix");

    public static final RegistryObject<MobEffect> ASHBLOOM = REG.register("ashbloom", AshbloomEffect::new);

    public static final RegistryObject<MobEffect> UNREST = REG.register("unrest",
            () -> new PlainEffect(MobEffectCategory.BENEFICIAL, 0xC3A6FF));

    /**
     * Vanilla scales each modifier amount by amplifier + 1. At amplifier 0 the attributes are
     * multiplied by 1.20 and 1.15; at amplifier 1 the amounts become 0.40 and 0.30.
     */
    public static final RegistryObject<MobEffect> WITHHELD_STORM = REG.register("withheld_storm",
            () -> new PlainEffect(MobEffectCategory.BENEFICIAL, 0xFF5C7C)
                    .m_19472_(Attributes.f_22279_,
                            "3b0c6d52-7a1e-4f8b-b2a4-91d6e0c7f315", 0.20, AttributeModifier.Operation.MULTIPLY_TOTAL)
                    .m_19472_(Attributes.f_22283_,
                            "c41d9e07-5b36-4a2f-8e1c-2f7a60b9d8a4", 0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
}
