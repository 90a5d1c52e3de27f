// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks (the host is not served here).
package net.minecraftforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    @Nullable private static volatile MinecraftServer currentServer;

    /** The server that is running in this process, if one is. */
    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Called by the server as it starts and once it has stopped.
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    public static void handleServerStopped(MinecraftServer server) {
        if (currentServer == server) currentServer = null;
    }
}
