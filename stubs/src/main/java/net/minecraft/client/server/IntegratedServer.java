// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer (the host is not served here).
package net.minecraft.client.server;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

/**
 * The server of a singleplayer world, in the client's process on its own thread: the same server the
 * dedicated start runs, with the world's settings (seed, preset, game mode), a pause while the client
 * shows a pause screen, and after each tick what changed sent to the connected client.
 */
public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;
    private final LevelSettings settings;
    private final Function<RegistryAccess, WorldDimensions> dimensions;
    private Thread thread;

    public IntegratedServer(Minecraft minecraft, RegistryAccess registryAccess, LevelSettings settings, WorldOptions options,
                            Function<RegistryAccess, WorldDimensions> dimensions) {
        super(registryAccess);
        this.minecraft = minecraft;
        this.settings = settings;
        this.dimensions = dimensions;
        this.worldSeed = options.m_247394_();
    }

    /** Starts the server thread; the levels are made there before the first tick. */
    public void start() {
        // A server that crashed takes the client down with it, as the host's onServerCrash does.
        thread = new Thread(() -> {
            if (!m_130011_()) minecraft.delayCrash(new IllegalStateException("The integrated server crashed (see above)"));
        }, "Server thread");
        thread.start();
    }

    /** Halts the server and waits until it has stopped. */
    public void stopAndWait() {
        m_7570_(false);
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // createLevels: from the world's preset.
    @Override
    protected void m_129815_() {
        m_129815_(dimensions.apply(m_206579_()));
    }

    // tickServer: nothing runs while the client is paused but what it sends; after a tick, each
    // connection sends its client what changed.
    @Override
    public void m_5705_(BooleanSupplier haveTime) {
        if (minecraft.m_91104_()) {
            m_18699_();
            return;
        }
        super.m_5705_(haveTime);
        for (ServerPlayer p : m_6846_().m_11314_()) {
            if (p.f_8906_ != null) p.f_8906_.tick();
        }
    }

    // stopServer: the players leave first (PlayerList.removeAll), then the levels stop.
    @Override
    public void m_7041_() {
        for (ServerPlayer p : m_6846_().m_11314_()) m_6846_().m_11286_(p);
        super.m_7041_();
    }

    /** placeNewPlayer for the client's user: at the overworld's spawn, in the world's game mode. */
    public void placeNewPlayer(Connection connection, GameProfile profile) {
        ServerLevel overworld = m_129783_();
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        player.m_143403_(settings.m_46929_());
        overworld.m_6325_(0, 0);
        int y = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        player.m_7678_(0.5, y, 0.5, 0.0F, 0.0F);
        // The owner of a world with cheats on is an operator (the host's isSingleplayerOwner).
        if (settings.m_46932_()) m_6846_().m_5749_(profile);
        m_6846_().m_11261_(connection, player);
    }
}
