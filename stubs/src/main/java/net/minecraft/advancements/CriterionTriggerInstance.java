// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance (the host is not served here).
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.SerializationContext;
import net.minecraft.resources.ResourceLocation;

public interface CriterionTriggerInstance {
    // getCriterion: the trigger's id.
    ResourceLocation m_7294_();

    // serializeToJson
    JsonObject m_7683_(SerializationContext context);
}
