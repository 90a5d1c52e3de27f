/*
 * Defines one advancement criterion under ID that fires on a named event. Each Instance carries
 * the event string read from its JSON conditions and writes it back when serialized.
 * GFCriteria.trigger forwards to the shared EVENT, which matches every instance for that player
 * whose event equals the fired name. register hands EVENT to CriteriaTriggers, and Ralverix's
 * common setup queues that call.
 */
package com.ralverix.advancement;

import com.ralverix.Ralverix;
import com.google.gson.JsonObject;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SerializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;

/**
 * Custom advancement trigger: fires when a named event happens to the
 * player. Advancement JSONs reference it by its <em>event id</em>:
 *
 *   "criterion": { "trigger": "ralverix:event", "conditions": { "event": "..." } }
 */
public final class GFCriteria {
    private GFCriteria() {}

    /**
     * Must match the "trigger" string written in advancement JSON, which is "ralverix:event".
     */
    public static final ResourceLocation ID = Ralverix.id("event");
    public static final EventTrigger EVENT = new EventTrigger();

    public static void register() {
        // Called through enqueueWork in Ralverix.commonSetup, so it runs on the main thread after
        // the mod constructor rather than while the mod loads.
        CriteriaTriggers.m_10595_(EVENT);
    }

    public static void trigger(ServerPlayer p, String event) {
        EVENT.trigger(p, event);
    }

    public static final class EventTrigger extends SimpleCriterionTrigger<Instance> {
        @Override public ResourceLocation m_7295_() { return ID; }

        @Override
        protected Instance m_7214_(JsonObject json, ContextAwarePredicate ply, DeserializationContext ctx) {
            // The "event" condition read here is the string that trigger later compares against.
            return new Instance(ply, GsonHelper.m_13906_(json, "event"));
        }

        public void trigger(ServerPlayer p, String event) {
            // Matching is exact and case-sensitive via String.equals, and a null event argument
            // matches no instance.
            m_66234_(p, inst -> inst.event.equals(event));
        }
    }

    public static final class Instance extends AbstractCriterionTriggerInstance {
        private final String event;
        public Instance(ContextAwarePredicate ply, String event) {
            super(ID, ply);
            this.event = event;
        }
        @Override public JsonObject m_7683_(SerializationContext ctx) {
            JsonObject o = super.m_7683_(ctx);
            o.addProperty("event", event);
            return o;
        }
    }
}
