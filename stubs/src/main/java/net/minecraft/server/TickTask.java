// Stand-in for Minecraft's net.minecraft.server.TickTask (the host is not served here).
package net.minecraft.server;

/** A task handed to the server; the stand-in runs every queued task on its next tick, whatever its stamp. */
public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
