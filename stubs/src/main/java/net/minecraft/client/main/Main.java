// Stand-in for Minecraft's net.minecraft.client.main.Main (the host is not served here).
package net.minecraft.client.main;

import java.io.File;
import java.nio.file.Path;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * The client: loads the mods on the client side, opens the title screen and runs until it is told to
 * stop (a singleplayer world runs on its integrated server in this process). Options: --gameDir
 * (default the working directory) and --username (default Dev). Exits 0, or 1 when the game crashed.
 */
public class Main {
    public static void main(String[] args) {
        String gameDir = ".", username = "Dev";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = args[i + 1];
                case "--username" -> username = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        FMLEnvironment.dist = Dist.CLIENT;
        File dir = new File(gameDir).getAbsoluteFile();
        dir.mkdirs();
        try {
            Minecraft minecraft = new Minecraft(dir, new MultiPackResourceManager("assets"),
                    new LevelStorageSource(Path.of(dir.getPath(), "saves")), username);
            minecraft.m_91374_();
        } catch (Throwable t) {
            LogUtils.getLogger().error("The game crashed", t);
            System.exit(1);
        }
        System.exit(0);
    }
}
