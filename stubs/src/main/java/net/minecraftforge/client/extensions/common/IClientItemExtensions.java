// Stand-in for Forge's net.minecraftforge.client.extensions.common.IClientItemExtensions (the host is not served here).
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() { };

    /** What each item handed its initializeClient consumer (Forge asks each item once, on the client). */
    Map<Item, IClientItemExtensions> BY_ITEM = new ConcurrentHashMap<>();

    static IClientItemExtensions of(ItemStack stack) {
        return stack.m_41619_() ? DEFAULT : of(stack.m_41720_());
    }

    static IClientItemExtensions of(Item item) {
        // This stub asks an item for its extensions on the first lookup, whereas Forge's Item asks
        // when the item is constructed on the client.
        return BY_ITEM.computeIfAbsent(item, i -> {
            IClientItemExtensions[] given = {DEFAULT};
            i.initializeClient(e -> given[0] = e);
            return given[0];
        });
    }

    @NotNull
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                                                   EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        return original;
    }
}
