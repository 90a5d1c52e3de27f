// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements (the host is not served here).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * One player's advancement progress: each criterion not yet met waits on its trigger; a met
 * criterion stops waiting, and a finished advancement is announced (its display's
 * announce_to_chat) to every player and the server's log. Saving to the world's files is not
 * modelled.
 */
public class PlayerAdvancements {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();

    /**
     * Every advancement starts with empty progress here, whereas Minecraft's constructor first
     * loads the player's saved progress file and only then registers listeners.
     */
    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        for (Advancement advancement : server.m_129889_().m_136028_()) {
            m_135996_(advancement);
            registerListeners(advancement);
        }
    }

    // setPlayer
    public void m_135979_(ServerPlayer player) {
        this.player = player;
    }

    // stopListening
    public void m_135978_() {
        for (Advancement advancement : progress.keySet()) {
            for (Criterion c : advancement.m_138325_().values()) trigger(c).m_5656_(this);
        }
    }

    // getOrStartProgress
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress p = new AdvancementProgress();
            p.m_8198_(a.m_138325_(), a.m_138329_());
            return p;
        });
    }

    // award: the criterion is met; when that finishes the advancement, it is announced.
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        if (!p.m_8196_(criterion)) return false;
        unregisterListeners(advancement);
        // No rewards are granted when the advancement finishes, whereas Minecraft's award grants
        // the advancement's rewards to the player at this point.
        if (!wasDone && p.m_8193_()) {
            DisplayInfo display = advancement.m_138320_();
            // This stub does not check the announceAdvancements game rule, which Minecraft's award
            // also requires before it announces.
            if (display != null && display.m_14996_()) {
                Component message = Component.m_237110_("chat.type.advancement." + display.m_14992_().m_15548_(),
                        player.m_5446_(), advancement.m_138330_());
                for (ServerPlayer p2 : server.m_6846_().m_11314_()) p2.m_213846_(message);
                server.m_213846_(message);
            } else {
                LOGGER.info("{} has made the advancement {}", player.m_5446_().getString(), advancement.m_138327_());
            }
        }
        return true;
    }

    private void registerListeners(Advancement advancement) {
        AdvancementProgress p = m_135996_(advancement);
        if (p.m_8193_()) return;
        for (String name : p.m_8219_()) listen(advancement, name, true);
    }

    private void unregisterListeners(Advancement advancement) {
        AdvancementProgress p = m_135996_(advancement);
        for (String name : advancement.m_138325_().keySet()) {
            boolean met = false;
            for (String done : p.m_8220_()) met |= done.equals(name);
            if (met || p.m_8193_()) listen(advancement, name, false);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void listen(Advancement advancement, String name, boolean add) {
        Criterion criterion = advancement.m_138325_().get(name);
        CriterionTrigger trigger = trigger(criterion);
        CriterionTrigger.Listener listener = new CriterionTrigger.Listener(criterion.m_11416_(), advancement, name);
        if (add) trigger.m_6467_(this, listener);
        else trigger.m_6468_(this, listener);
    }

    private static CriterionTrigger<?> trigger(Criterion criterion) {
        CriterionTriggerInstance instance = criterion.m_11416_();
        return CriteriaTriggers.m_10597_(instance.m_7294_());
    }
}
