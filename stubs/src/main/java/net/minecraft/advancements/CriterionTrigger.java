// Stand-in for Minecraft's net.minecraft.advancements.CriterionTrigger (the host is not served here).
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    // getId
    ResourceLocation m_7295_();

    // addPlayerListener: a player's criterion that waits for this trigger.
    void m_6467_(PlayerAdvancements advancements, Listener<T> listener);

    // removePlayerListener
    void m_6468_(PlayerAdvancements advancements, Listener<T> listener);

    // removePlayerListeners
    void m_5656_(PlayerAdvancements advancements);

    // createInstance: a criterion's "conditions" as this trigger reads them.
    T m_5868_(JsonObject json, DeserializationContext context);

    /** One criterion of one advancement, waiting on a player's behalf. */
    record Listener<T extends CriterionTriggerInstance>(T trigger, Advancement advancement, String criterion) {
        // run: the criterion is met.
        public void m_13686_(PlayerAdvancements advancements) {
            advancements.m_135988_(advancement, criterion);
        }
    }
}
