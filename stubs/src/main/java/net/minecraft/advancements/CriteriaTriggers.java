// Stand-in for Minecraft's net.minecraft.advancements.CriteriaTriggers (the host is not served here).
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.advancements.critereon.ConsumeItemTrigger;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.resources.ResourceLocation;

// Of the host's triggers, those the mod fires or its data names.
public class CriteriaTriggers {
    private static final Map<ResourceLocation, CriterionTrigger<?>> CRITERIA = new HashMap<>();

    // INVENTORY_CHANGED
    public static final InventoryChangeTrigger f_10571_ = m_10595_(new InventoryChangeTrigger());
    // LOCATION
    public static final PlayerTrigger f_10582_ = m_10595_(new PlayerTrigger(new ResourceLocation("location")));
    // CONSUME_ITEM
    public static final ConsumeItemTrigger f_10592_ = m_10595_(new ConsumeItemTrigger());

    // register
    public static synchronized <T extends CriterionTrigger<?>> T m_10595_(T trigger) {
        if (CRITERIA.containsKey(trigger.m_7295_())) {
            throw new IllegalArgumentException("Duplicate criterion id " + trigger.m_7295_());
        }
        CRITERIA.put(trigger.m_7295_(), trigger);
        return trigger;
    }

    // getCriterion
    @Nullable
    public static synchronized CriterionTrigger<?> m_10597_(ResourceLocation id) {
        // Minecraft registers many more trigger ids, such as impossible or tick. Here those give
        // null, so a criterion that uses one of them fails to read.
        return CRITERIA.get(id);
    }
}
