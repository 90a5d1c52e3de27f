// Stand-in for Minecraft's net.minecraft.advancements.critereon.ContextAwarePredicate (the host is not served here).
package net.minecraft.advancements.critereon;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;

/**
 * The host holds loot conditions here, tested on the player. Of the conditions, the one the data
 * uses is read: {@code minecraft:entity_properties} on {@code "this"} with an entity predicate
 * (the older plain entity-predicate object means the same); others are not modelled and are an
 * error when read.
 */
public class ContextAwarePredicate {
    public static final ContextAwarePredicate f_285567_ = new ContextAwarePredicate(List.of(), new JsonArray());

    private final List<EntityPredicate> conditions;
    private final JsonArray json;

    private ContextAwarePredicate(List<EntityPredicate> conditions, JsonArray json) {
        this.conditions = conditions;
        this.json = json;
    }

    // fromElement: a list of conditions, a plain entity predicate, or nothing (any player).
    public static ContextAwarePredicate fromJson(String key, JsonElement json) {
        if (json == null || json.isJsonNull()) return f_285567_;
        if (json.isJsonObject()) {
            JsonArray wrapped = new JsonArray();
            JsonObject condition = new JsonObject();
            condition.addProperty("condition", "minecraft:entity_properties");
            condition.addProperty("entity", "this");
            condition.add("predicate", json);
            wrapped.add(condition);
            json = wrapped;
        }
        List<EntityPredicate> out = new java.util.ArrayList<>();
        for (JsonElement e : json.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            String type = c.get("condition").getAsString();
            if (!type.equals("minecraft:entity_properties") && !type.equals("entity_properties")) {
                throw new IllegalArgumentException("Condition " + type + " in \"" + key + "\" is not modelled");
            }
            if (c.has("entity") && !c.get("entity").getAsString().equals("this")) {
                throw new IllegalArgumentException("Entity target " + c.get("entity") + " in \"" + key + "\" is not modelled");
            }
            out.add(EntityPredicate.fromJson(c.getAsJsonObject("predicate")));
        }
        return new ContextAwarePredicate(List.copyOf(out), json.getAsJsonArray());
    }

    // matches: every condition holds for the player.
    public boolean matches(ServerPlayer player) {
        for (EntityPredicate p : conditions) {
            if (!p.matches(player)) return false;
        }
        return true;
    }

    // toJson: an empty predicate is written as null.
    public JsonElement m_285759_(SerializationContext context) {
        return conditions.isEmpty() ? JsonNull.INSTANCE : json.deepCopy();
    }
}
