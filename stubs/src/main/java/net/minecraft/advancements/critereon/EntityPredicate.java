// Stand-in for Minecraft's net.minecraft.advancements.critereon.EntityPredicate (the host is not served here).
package net.minecraft.advancements.critereon;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

// Of the host's entity tests, where the entity stands ("location"); others are not modelled and
// are an error when read.
public class EntityPredicate {
    @Nullable
    private final LocationPredicate location;

    private EntityPredicate(@Nullable LocationPredicate location) {
        this.location = location;
    }

    public static EntityPredicate fromJson(@Nullable JsonObject json) {
        if (json == null) return new EntityPredicate(null);
        for (String key : json.keySet()) {
            if (!key.equals("location")) throw new IllegalArgumentException("Entity predicate \"" + key + "\" is not modelled");
        }
        return new EntityPredicate(json.has("location") ? LocationPredicate.fromJson(json.getAsJsonObject("location")) : null);
    }

    public boolean matches(Entity entity) {
        if (location == null) return true;
        return entity.m_9236_() instanceof ServerLevel level
                && location.matches(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }
}
