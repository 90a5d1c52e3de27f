// Stand-in for Minecraft's net.minecraft.advancements.Criterion (the host is not served here).
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.resources.ResourceLocation;

/** A trigger and the instance its conditions made. */
public class Criterion {
    private final CriterionTriggerInstance trigger;

    public Criterion(CriterionTriggerInstance trigger) {
        this.trigger = trigger;
    }

    // getTrigger
    public CriterionTriggerInstance m_11416_() {
        return trigger;
    }

    // criterionFromJson: {"trigger": id, "conditions": {...}}; an unknown trigger is an error.
    public static Criterion m_11417_(JsonObject json, DeserializationContext context) {
        ResourceLocation id = new ResourceLocation(json.get("trigger").getAsString());
        CriterionTrigger<?> trigger = CriteriaTriggers.m_10597_(id);
        if (trigger == null) throw new IllegalArgumentException("Invalid criterion trigger: " + id);
        JsonObject conditions = json.has("conditions") ? json.getAsJsonObject("conditions") : new JsonObject();
        return new Criterion(trigger.m_5868_(conditions, context));
    }
}
