package com.ralverix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.FakePlayer;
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
        return run(() -> m_129892_().m_230957_(m_129893_(), command));
    }

    /** Runs a command as the player and returns what the player was told. */
    public String as(Player player, String command) {
        return run(() -> m_129892_().m_230957_(player.m_20203_(), command));
    }

    private String run(Runnable work) {
        int from = printed.size();
        work.run();
        return String.join("\n", printed.subList(from, printed.size()));
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) m_5705_(() -> false);
    }

    public ServerLevel level() {
        return m_129783_();
    }

    /** A connectionless survival player who can take blows and repeats what it is told. */
    public Player player(ServerLevel level, double x, double y, double z) {
        Player p = new Player(level);
        p.m_143403_(GameType.SURVIVAL);
        p.m_6034_(x, y, z);
        level.m_8834_(p);
        return p;
    }

    public final class Player extends FakePlayer {
        public final List<String> heard = Collections.synchronizedList(new ArrayList<>());

        Player(ServerLevel level) {
            super(level, new GameProfile(UUID.randomUUID(), "Tester"));
        }

        // A fake player is invulnerable to everything; this one takes blows as a player does.
        @Override
        public boolean m_6673_(net.minecraft.world.damagesource.DamageSource source) {
            return m_20147_();
        }

        @Override
        public void m_213846_(Component message) {
            heard.add(message.getString());
            printed.add(message.getString());
        }
    }
}
