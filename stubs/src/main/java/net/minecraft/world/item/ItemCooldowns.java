// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns (the host is not served here).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) {
        CooldownInstance cooldown = cooldowns.get(item);
        return cooldown != null && cooldown.endTime > tickCount;
    }

    // Called once per player tick; expired cooldowns are dropped.
    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(cooldown -> cooldown.endTime <= tickCount);
    }

    public void m_41524_(Item item, int ticks) {
        cooldowns.put(item, new CooldownInstance(tickCount, tickCount + ticks));
    }

    public void m_41527_(Item item) {
        cooldowns.remove(item);
    }

    private record CooldownInstance(int startTime, int endTime) {
    }
}
