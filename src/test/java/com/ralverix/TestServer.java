package com.ralverix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The dedicated server of {@code stubs/run server}, loaded the same way (the host's loader
 * constructs the mod), but ticked by the test itself and with what it prints kept for reading.
 * One per test run: a host loads its mods once.
 */
public final class TestServer extends MinecraftServer {
    private static TestServer instance;

    private final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    private TestServer() {
        super(MinecraftServer.loadRegistries());
    }

    public static synchronized TestServer get() {
        if (instance == null) {
            FMLEnvironment.dist = Dist.DEDICATED_SERVER;
            ModLoader.loadMods();
            instance = new TestServer();
            ServerLifecycleHooks.handleServerAboutToStart(instance);
            instance.m_7038_();
        }
        return instance;
    }

    @Override
    public void m_213846_(Component message) {
        printed.add(message.getString());
    }

    /** Runs a console command (permission 4) and returns what the console was told. */
    public String console(String command) {
        int from = printed.size();
        m_129892_().m_230957_(m_129893_(), command);
        return String.join("\n", printed.subList(from, printed.size()));
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) m_5705_(() -> false);
    }

    public ServerLevel level() {
        return m_129783_();
    }
}
