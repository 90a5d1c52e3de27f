// Stand-in for Minecraft's net.minecraft.advancements.CriterionTrigger (the host is not served here).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    // getId
    ResourceLocation m_7295_();
}
