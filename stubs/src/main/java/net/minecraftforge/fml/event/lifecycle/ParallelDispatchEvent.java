// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent (the host is not served here).
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {

    public ParallelDispatchEvent() {
    }

    /** The stand-in posts setup on the main thread, so the work runs right away on it. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, Runnable::run);
    }
}
