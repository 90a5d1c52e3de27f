// Stand-in for Minecraft's net.minecraft.world.food.FoodData (the host is not served here).
package net.minecraft.world.food;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;

/**
 * Food state is not saved or loaded here. Minecraft's FoodData writes the food level, tick timer,
 * saturation and exhaustion into the player's saved data and reads them back.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public void m_38707_(int food, float saturationModifier) {
        this.foodLevel = Math.min(food + this.foodLevel, 20);
        this.saturationLevel = Math.min(this.saturationLevel + food * saturationModifier * 2.0F, this.foodLevel);
    }

    // eat: the item's food and saturation.
    public void eat(net.minecraft.world.item.Item item, net.minecraft.world.item.ItemStack stack) {
        FoodProperties food = item.m_41473_();
        if (food != null) this.m_38707_(food.m_38744_(), food.m_38745_());
    }

    // needsFood
    public boolean m_38721_() {
        return this.foodLevel < 20;
    }

    // tick: exhaustion eats saturation, then food; a fed player heals, a starving one is hurt.
    // (Natural regeneration is on, as the host's game rule is by default.)
    public void m_38710_(Player player) {
        Difficulty difficulty = player.m_9236_().m_46791_();
        if (this.exhaustionLevel > 4.0F) {
            this.exhaustionLevel -= 4.0F;
            if (this.saturationLevel > 0.0F) this.saturationLevel = Math.max(this.saturationLevel - 1.0F, 0.0F);
            else if (difficulty != Difficulty.PEACEFUL) this.foodLevel = Math.max(this.foodLevel - 1, 0);
        }
        boolean hurt = player.m_21223_() > 0.0F && player.m_21223_() < player.m_21233_();
        if (this.saturationLevel > 0.0F && hurt && this.foodLevel >= 20) {
            if (++this.tickTimer >= 10) {
                float f = Math.min(this.saturationLevel, 6.0F);
                player.m_5634_(f / 6.0F);
                this.m_38703_(f);
                this.tickTimer = 0;
            }
        } else if (this.foodLevel >= 18 && hurt) {
            if (++this.tickTimer >= 80) {
                player.m_5634_(1.0F);
                this.m_38703_(6.0F);
                this.tickTimer = 0;
            }
        } else if (this.foodLevel <= 0) {
            if (++this.tickTimer >= 80) {
                if (player.m_21223_() > 10.0F || difficulty == Difficulty.HARD
                        || player.m_21223_() > 1.0F && difficulty == Difficulty.NORMAL) {
                    player.m_6469_(player.m_269291_().starve(), 1.0F);
                }
                this.tickTimer = 0;
            }
        } else {
            this.tickTimer = 0;
        }
    }

    public int m_38702_() {
        return foodLevel;
    }

    public void m_38705_(int food) {
        this.foodLevel = food;
    }

    public void m_38703_(float exhaustion) {
        this.exhaustionLevel = Math.min(this.exhaustionLevel + exhaustion, 40.0F);
    }

    public float m_38722_() {
        return saturationLevel;
    }

    public void m_38717_(float saturation) {
        this.saturationLevel = saturation;
    }
}
