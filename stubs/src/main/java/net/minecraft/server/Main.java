// Stand-in for Minecraft's net.minecraft.server.Main (the host is not served here).
package net.minecraft.server;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.SidedClassLoader;

// The dedicated server: runs in a class loader without the client classes, loads the mods,
// makes the levels and runs until "stop"; exits 0, or 1 when it crashed.
public class Main {
    public static void main(String[] args) {
        if (SidedClassLoader.relaunch(Main.class, args)) return;
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        ModLoader.loadMods();
        DedicatedServer server = new DedicatedServer(MinecraftServer.loadRegistries());
        System.exit(server.m_130011_() ? 0 : 1);
    }
}
