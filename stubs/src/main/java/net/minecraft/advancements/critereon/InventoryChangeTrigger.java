// Stand-in for Minecraft's net.minecraft.advancements.critereon.InventoryChangeTrigger (the host is not served here).
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

// Fired when a slot of the player's inventory changes; met when every item predicate is matched by
// its own stack in the inventory. The host's slot counts ("slots") are not modelled.
public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    static final ResourceLocation ID = new ResourceLocation("inventory_changed");

    @Override
    public ResourceLocation m_7295_() {
        return ID;
    }

    @Override
    protected TriggerInstance m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context) {
        if (json.has("slots")) throw new IllegalArgumentException("inventory_changed \"slots\" is not modelled");
        List<ItemPredicate> items = new ArrayList<>();
        if (json.has("items")) {
            for (JsonElement e : json.getAsJsonArray("items")) items.add(ItemPredicate.m_45051_(e));
        }
        return new TriggerInstance(player, List.copyOf(items));
    }

    // trigger: the stack is what the changed slot now holds.
    public void m_43149_(ServerPlayer player, Inventory inventory, ItemStack stack) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (!inventory.m_8020_(i).m_41619_()) stacks.add(inventory.m_8020_(i));
        }
        m_66234_(player, instance -> instance.matches(stack, stacks));
    }

    public static class TriggerInstance extends AbstractCriterionTriggerInstance {
        private final List<ItemPredicate> predicates;

        public TriggerInstance(ContextAwarePredicate player, List<ItemPredicate> predicates) {
            super(ID, player);
            this.predicates = predicates;
        }

        // As the host: one predicate tests the changed stack; several are matched each by its own stack.
        public boolean matches(ItemStack changed, List<ItemStack> stacks) {
            if (predicates.isEmpty()) return true;
            if (predicates.size() == 1) return !changed.m_41619_() && predicates.get(0).m_45049_(changed);
            List<ItemPredicate> left = new ArrayList<>(predicates);
            for (ItemStack s : stacks) {
                for (int i = 0; i < left.size(); i++) {
                    if (left.get(i).m_45049_(s)) {
                        left.remove(i);
                        break;
                    }
                }
                if (left.isEmpty()) return true;
            }
            return false;
        }
    }
}
