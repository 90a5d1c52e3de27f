// Stand-in for Minecraft's net.minecraft.world.food.FoodProperties (the host is not served here).
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;

/** What eating an item gives: food, saturation, whether it can be eaten when full, and its effects. */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final List<Effect> effects;

    FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat, List<Effect> effects) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
        this.effects = List.copyOf(effects);
    }

    // getNutrition
    public int m_38744_() { return nutrition; }

    // getSaturationModifier
    public float m_38745_() { return saturationModifier; }

    // canAlwaysEat
    public boolean m_38747_() { return canAlwaysEat; }

    /** The effects with the chance of each (the host's getEffects, as pairs). */
    public List<Effect> effects() { return effects; }

    public record Effect(Supplier<MobEffectInstance> effect, float probability) { }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private final List<Effect> effects = new ArrayList<>();

        public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; }

        public Builder m_38758_(float saturationModifier) { this.saturationModifier = saturationModifier; return this; }

        public Builder m_38765_() { this.canAlwaysEat = true; return this; }

        public Builder effect(Supplier<MobEffectInstance> effect, float probability) {
            this.effects.add(new Effect(effect, probability));
            return this;
        }

        public FoodProperties m_38767_() {
            return new FoodProperties(nutrition, saturationModifier, canAlwaysEat, effects);
        }
    }
}
