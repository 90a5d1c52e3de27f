// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui (the host is not served here).
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * The HUD as Forge draws it: the game's overlays and the mods' in order, each behind its
 * RenderGuiOverlayEvent.Pre (a cancelled one is skipped). Of the game's, the boss bars and the
 * action-bar message do their work; the others have nothing to draw here.
 */
public class ForgeGui extends Gui {
    private static final String[] VANILLA = {"vignette", "hotbar", "crosshair", "boss_event_progress", "player_health",
            "armor_level", "food_level", "experience_bar", "item_name", "record_overlay", "title_text", "chat_panel"};
    private final Map<ResourceLocation, IGuiOverlay> overlays = new HashMap<>();
    private final List<ResourceLocation> order = new ArrayList<>();

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
        for (String id : VANILLA) {
            ResourceLocation key = new ResourceLocation("minecraft", id);
            overlays.put(key, switch (id) {
                case "boss_event_progress" -> (gui, g, pt, w, h) -> m_93090_().m_280652_(g, pt);
                case "record_overlay" -> (gui, g, pt, w, h) -> {
                    if (f_92990_ != null && f_92991_ > 0) g.m_280056_(minecraft.f_91062_, f_92990_, w / 2, h - 68, 0xFFFFFF, false);
                };
                default -> (gui, g, pt, w, h) -> { };
            });
            order.add(key);
        }
    }

    /** Forge's RegisterGuiOverlaysEvent on a mod's bus; its overlays take the mod's namespace. */
    public void registerOverlays(IEventBus bus, String modId) {
        bus.post(new RegisterGuiOverlaysEvent(overlays, order, modId));
    }

    @Override
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        int w = f_92986_.f_91063_.guiWidth(), h = f_92986_.f_91063_.guiHeight();
        for (ResourceLocation id : List.copyOf(order)) {
            NamedGuiOverlay named = new NamedGuiOverlay(id, overlays.get(id));
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, partialTick, named))) continue;
            named.overlay().render(this, graphics, partialTick, w, h);
        }
    }
}
