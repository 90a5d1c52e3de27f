// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer (the host is not served here).
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;

    public IntegratedServer(Minecraft minecraft, RegistryAccess registryAccess) {
        super(registryAccess);
        this.minecraft = minecraft;
    }
}
