// Stand-in for Minecraft's net.minecraft.advancements.critereon.ConsumeItemTrigger (the host is not served here).
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ConsumeItemTrigger extends SimpleCriterionTrigger<ConsumeItemTrigger.TriggerInstance> {
    static final ResourceLocation ID = new ResourceLocation("consume_item");

    @Override
    public ResourceLocation m_7295_() {
        return ID;
    }

    @Override
    protected TriggerInstance m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context) {
        return new TriggerInstance(player, ItemPredicate.m_45051_(json.get("item")));
    }

    // trigger: the player finished using (ate, drank) the stack.
    public void m_23682_(ServerPlayer player, ItemStack stack) {
        m_66234_(player, instance -> instance.matches(stack));
    }

    /**
     * Minecraft's instance also writes its item under "item" when serialized; this stub inherits a
     * JSON holding only "player".
     */
    public static class TriggerInstance extends AbstractCriterionTriggerInstance {
        private final ItemPredicate item;

        public TriggerInstance(ContextAwarePredicate player, ItemPredicate item) {
            super(ID, player);
            this.item = item;
        }

        public boolean matches(ItemStack stack) {
            return item.m_45049_(stack);
        }
    }
}
