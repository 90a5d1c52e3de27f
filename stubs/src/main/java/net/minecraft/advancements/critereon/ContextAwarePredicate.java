// Stand-in for Minecraft's net.minecraft.advancements.critereon.ContextAwarePredicate (the host is not served here).
package net.minecraft.advancements.critereon;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

// The host holds loot conditions here; none is modelled, so every predicate is the empty one.
public class ContextAwarePredicate {
    // toJson: an empty predicate is written as null.
    public JsonElement m_285759_(SerializationContext context) {
        return JsonNull.INSTANCE;
    }
}
