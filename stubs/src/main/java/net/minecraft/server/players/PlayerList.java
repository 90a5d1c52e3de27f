// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (the host is not served here).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Map<UUID, net.minecraft.server.PlayerAdvancements> advancements = new java.util.HashMap<>();
    // The operators (ops.json's entries: the profile's id and its permission level); not saved here.
    private final java.util.Map<UUID, Integer> ops = new java.util.HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // placeNewPlayer: the player gets its connection, is told where it is, joins its level and the list.
    public void m_11261_(Connection connection, ServerPlayer player) {
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(server, connection, player);
        listener.m_9829_(new ClientboundLoginPacket(player.m_19879_(), player.f_8941_.m_9290_(), player.m_9236_().m_46472_()));
        player.m_284548_().m_8834_(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // remove: the player leaves the list and its level.
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        net.minecraft.server.PlayerAdvancements progress = advancements.remove(player.m_20148_());
        if (progress != null) progress.m_135978_();
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        player.f_8906_ = null;
    }

    // getPlayerAdvancements: one per player id, kept while the player is on (saving is not modelled).
    public net.minecraft.server.PlayerAdvancements m_11296_(ServerPlayer player) {
        net.minecraft.server.PlayerAdvancements progress = advancements.get(player.m_20148_());
        if (progress == null) {
            progress = new net.minecraft.server.PlayerAdvancements(server, player);
            advancements.put(player.m_20148_(), progress);
        }
        progress.m_135979_(player);
        return progress;
    }

    // getPlayers
    public List<ServerPlayer> m_11314_() {
        return List.copyOf(players);
    }

    // op: the profile becomes an operator at the server's operator permission level.
    public void m_5749_(com.mojang.authlib.GameProfile profile) {
        ops.put(profile.getId(), server.m_7022_());
    }

    // deop
    public void m_5750_(com.mojang.authlib.GameProfile profile) {
        ops.remove(profile.getId());
    }

    /** The operator level of the profile (the ops entry's level), or null when it is no operator. */
    @Nullable
    public Integer opLevel(com.mojang.authlib.GameProfile profile) {
        return ops.get(profile.getId());
    }

    // broadcastSystemMessage: to the server log and every player.
    public void m_240416_(net.minecraft.network.chat.Component message, boolean actionBar) {
        server.m_213846_(message);
        for (ServerPlayer p : players) p.m_5661_(message, actionBar);
    }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (id.equals(p.m_20148_())) return p;
        }
        return null;
    }
}
