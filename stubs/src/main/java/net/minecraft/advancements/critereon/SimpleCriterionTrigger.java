// Stand-in for Minecraft's net.minecraft.advancements.critereon.SimpleCriterionTrigger (the host is not served here).
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends AbstractCriterionTriggerInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<CriterionTrigger.Listener<T>>> players = new IdentityHashMap<>();

    @Override
    public final void m_6467_(PlayerAdvancements advancements, CriterionTrigger.Listener<T> listener) {
        players.computeIfAbsent(advancements, k -> new LinkedHashSet<>()).add(listener);
    }

    @Override
    public final void m_6468_(PlayerAdvancements advancements, CriterionTrigger.Listener<T> listener) {
        Set<CriterionTrigger.Listener<T>> set = players.get(advancements);
        if (set != null) {
            set.remove(listener);
            if (set.isEmpty()) players.remove(advancements);
        }
    }

    @Override
    public final void m_5656_(PlayerAdvancements advancements) {
        players.remove(advancements);
    }

    // createInstance
    protected abstract T m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context);

    // createInstance: the "player" conditions, then the trigger's own.
    @Override
    public final T m_5868_(JsonObject json, DeserializationContext context) {
        return m_7214_(json, ContextAwarePredicate.fromJson("player", json.get("player")), context);
    }

    // trigger: every criterion of this player's waiting on this trigger whose player conditions hold
    // and that passes the test is met.
    protected void m_66234_(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements advancements = player.m_8960_();
        Set<CriterionTrigger.Listener<T>> set = players.get(advancements);
        if (set == null || set.isEmpty()) return;
        List<CriterionTrigger.Listener<T>> met = new ArrayList<>();
        for (CriterionTrigger.Listener<T> listener : set) {
            T instance = listener.trigger();
            // Player conditions are checked before the trigger's test here; the host runs the test
            // first and checks player conditions, through a loot context, only for instances that
            // pass it.
            if (instance.getPlayerPredicate().matches(player) && test.test(instance)) met.add(listener);
        }
        for (CriterionTrigger.Listener<T> listener : met) listener.m_13686_(advancements);
    }
}
