// Stand-in for Forge's net.minecraftforge.client.event.RegisterClientReloadListenersEvent (the host is not served here).
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final Consumer<PreparableReloadListener> sink;

    public RegisterClientReloadListenersEvent(Consumer<PreparableReloadListener> sink) {
        this.sink = sink;
    }

    /**
     * Goes to the constructor's sink, not Forge's resource manager.
     */
    public void registerReloadListener(PreparableReloadListener reloadListener) {
        sink.accept(reloadListener);
    }
}
