// Stand-in for Minecraft's net.minecraft.client.gui.screens.worldselection.WorldOpenFlows (the host is not served here).
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelStorageSource;

public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource levelSource;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource levelSource) {
        this.minecraft = minecraft;
        this.levelSource = levelSource;
    }

    /**
     * createFreshLevel: the world's registries are loaded, the integrated server is started with the
     * settings, options and dimensions asked for, and the client connects to it. (Saving is not
     * modelled, so nothing is written under the level's folder.)
     */
    public void m_233157_(String levelId, LevelSettings settings, WorldOptions options,
                          Function<RegistryAccess, WorldDimensions> dimensions) {
        LogUtils.getLogger().info("Creating world {} (seed {}, {})", levelId, options.m_247394_(), settings.m_46929_());
        IntegratedServer server = new IntegratedServer(minecraft, MinecraftServer.loadRegistries(), settings, options, dimensions);
        server.start();
        minecraft.joinIntegratedServer(server);
    }
}
