// Stand-in for Minecraft's net.minecraft.client.gui.components.BossHealthOverlay (the host is not served here).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The boss bars the server shows this client, drawn top-centre one under another. */
public class BossHealthOverlay {
    private final Minecraft minecraft;
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** update: a bar added, changed or removed. */
    public void update(ClientboundBossEventPacket p) {
        switch (p.operation()) {
            case ADD -> events.put(p.id(), new LerpingBossEvent(p.id(), p.nameComponent(), p.progress(), p.color(), p.overlay()));
            case REMOVE -> events.remove(p.id());
            case UPDATE -> {
                LerpingBossEvent e = events.get(p.id());
                if (e != null) {
                    // UPDATE sets progress, name and colour in one step and leaves the overlay
                    // style unchanged; the game's packet sends progress, name, style and
                    // properties as separate operations.
                    e.m_142711_(p.progress());
                    e.m_6456_(p.nameComponent());
                    e.m_6451_(p.color());
                }
            }
        }
    }

    /** render: each bar goes through Forge's BossEventProgress, which may take its place and change the spacing. */
    public void m_280652_(GuiGraphics graphics, float partialTick) {
        int width = minecraft.f_91063_.guiWidth();
        int y = 12;
        for (LerpingBossEvent event : events.values()) {
            int x = width / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress ev = new CustomizeGuiOverlayEvent.BossEventProgress(graphics, partialTick,
                    event, x, y, 10 + minecraft.f_91062_.f_92710_);
            if (!MinecraftForge.EVENT_BUS.post(ev)) {
                // Plain fills stand in for the game's textured bar sprites.
                graphics.m_280509_(x, y, x + 182, y + 5, 0xFF000000);
                graphics.m_280509_(x, y, x + (int) (event.m_142717_() * 183.0F), y + 5, 0xFFFF0000);
                graphics.m_280614_(minecraft.f_91062_, event.m_18861_(), width / 2 - minecraft.f_91062_.m_92852_(event.m_18861_()) / 2,
                        y - 9, 0xFFFFFF, true);
            }
            y += ev.getIncrement();
            if (y >= minecraft.f_91063_.guiHeight() / 3) break;
        }
    }
}
