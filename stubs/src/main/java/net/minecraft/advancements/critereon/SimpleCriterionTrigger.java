// Stand-in for Minecraft's net.minecraft.advancements.critereon.SimpleCriterionTrigger (the host is not served here).
package net.minecraft.advancements.critereon;

import java.util.function.Predicate;

import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends AbstractCriterionTriggerInstance> implements CriterionTrigger<T> {
    // createInstance
    protected abstract T m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context);

    // trigger: the host awards each of the player's listening instances that passes the test.
    // Players' advancement progress is not modelled yet, so there are no listeners to test.
    protected void m_66234_(ServerPlayer player, Predicate<T> test) {
    }
}
