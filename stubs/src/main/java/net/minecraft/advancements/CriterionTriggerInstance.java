// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance (the host is not served here).
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.SerializationContext;

public interface CriterionTriggerInstance {
    // serializeToJson
    JsonObject m_7683_(SerializationContext context);
}
