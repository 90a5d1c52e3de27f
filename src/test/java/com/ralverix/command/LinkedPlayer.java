package com.ralverix.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.ralverix.TestServer;
import com.ralverix.network.S2CCine;
import com.ralverix.network.S2CFx;
import com.ralverix.network.S2CProp;
import com.ralverix.network.S2CSprite;
import com.ralverix.network.S2CTelegraph;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * An operator logged in over a loopback connection, as a client would be: it is in the player
 * list (galleries look their viewer up there) and its client end keeps the chat and action-bar
 * lines and the mod's messages, read with the mod's own decoders in GFNet's index order.
 */
public final class LinkedPlayer implements ClientGamePacketListener, AutoCloseable {
    public final TestServer server = TestServer.get();
    public final ServerPlayer player;
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public final List<Record> received = Collections.synchronizedList(new ArrayList<>());

    public LinkedPlayer(double x, double z) {
        player = new ServerPlayer(server, server.level(), new GameProfile(UUID.randomUUID(), "Linked"));
        player.m_7678_(x, -60, z, 0f, 0f); // on the flat ground, facing +Z
        Connection[] ends = Connection.connectLocal(Runnable::run, Runnable::run);
        ends[0].m_129505_(this);
        server.m_6846_().m_11261_(ends[1], player);
        server.m_6846_().m_5749_(player.m_36316_());
    }

    /** Runs a command as the player; returns what it was told meanwhile. */
    public String run(String command) {
        int from = lines.size();
        server.m_129892_().m_230957_(player.m_20203_(), command);
        return String.join("\n", lines.subList(from, lines.size()));
    }

    /** How many of the item the player's inventory holds. */
    public int count(net.minecraft.world.item.Item item) {
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(s -> s.m_41613_()).sum();
    }

    public <T> List<T> got(Class<T> type) {
        synchronized (received) {
            return received.stream().filter(type::isInstance).map(type::cast).toList();
        }
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        lines.add(packet.text());
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        if (!packet.identifier().toString().equals("ralverix:main")) return;
        FriendlyByteBuf buf = packet.data();
        switch (buf.readUnsignedByte()) {
            case 0 -> received.add(S2CFx.decode(buf));
            case 1 -> received.add(S2CCine.decode(buf));
            case 3 -> received.add(S2CSprite.decode(buf));
            case 4 -> received.add(S2CTelegraph.decode(buf));
            case 5 -> received.add(S2CProp.decode(buf));
            default -> { }
        }
    }

    @Override
    public void close() {
        server.m_6846_().m_5750_(player.m_36316_());
        server.m_6846_().m_11286_(player);
    }
}
