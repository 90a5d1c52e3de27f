// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiOverlaysEvent (the host is not served here).
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> orderedOverlays;
    private final String namespace;

    /** Fired once per mod; the overlay ids take that mod's namespace. */
    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays,
                                    String namespace) {
        this.overlays = overlays;
        this.orderedOverlays = orderedOverlays;
        this.namespace = namespace;
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        register(0, id, overlay);
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        register(orderedOverlays.size(), id, overlay);
    }

    private void register(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(namespace, id);
        // A duplicate id throws IllegalStateException in this stub, whereas Forge's check throws
        // IllegalArgumentException.
        if (overlays.putIfAbsent(key, overlay) != null) {
            throw new IllegalStateException("Overlay already registered: " + key);
        }
        orderedOverlays.add(index, key);
    }
}
