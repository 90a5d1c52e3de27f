// Stand-in for Minecraft's net.minecraft.client.gui.screens.worldselection.WorldOpenFlows (the host is not served here).
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelStorageSource;

public class WorldOpenFlows {
    @Nullable private static FreshLevel pending;
    private final Minecraft minecraft;
    private final LevelStorageSource levelSource;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource levelSource) {
        this.minecraft = minecraft;
        this.levelSource = levelSource;
    }

    /** Asks for a new world; the host starts the integrated server for the request. */
    public void m_233157_(String levelId, LevelSettings settings, WorldOptions options,
                          Function<RegistryAccess, WorldDimensions> dimensions) {
        pending = new FreshLevel(levelId, settings, options, dimensions);
    }

    /** The world asked for and not yet started, taken once. */
    @Nullable
    public static FreshLevel takePending() {
        FreshLevel p = pending;
        pending = null;
        return p;
    }

    public record FreshLevel(String levelId, LevelSettings settings, WorldOptions options,
                             Function<RegistryAccess, WorldDimensions> dimensions) {
    }
}
