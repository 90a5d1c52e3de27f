package com.ralverix.boss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.ralverix.Ralverix;
import com.ralverix.TestServer;
import com.ralverix.network.C2SAction;
import com.ralverix.network.S2CCine;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The client end of a player's connection, as the tests of the fights see it: what the mod's
 * channel sends the player (its cinematic messages, decoded by the mod's own decoder) and the
 * text the player is shown; and the mod's C2S actions sent back over the same connection.
 */
public final class FightWire implements ClientGamePacketListener {
    /** The channel indices GFNet.init gives S2CCine and C2SAction (registration order). */
    private static final int CINE = 1, ACTION = 2;

    public final List<S2CCine> cine = Collections.synchronizedList(new ArrayList<>());
    /** The text of the system and action-bar messages the player was shown. */
    public final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    public final ServerPlayer player;
    private final Connection client;

    private FightWire(ServerPlayer player, Connection client) {
        this.player = player;
        this.client = client;
        client.m_129505_(this);
    }

    /** A survival player who logs in at the spot, as the host places a new player. */
    public static FightWire join(ServerLevel level, double x, double y, double z, String name) {
        ServerPlayer p = new ServerPlayer(TestServer.get(), level, new GameProfile(UUID.randomUUID(), name));
        p.m_6034_(x, y, z);
        Connection[] ends = Connection.connectLocal(Runnable::run, TestServer.get());
        FightWire w = new FightWire(p, ends[0]);
        TestServer.get().m_6846_().m_11261_(ends[1], p);
        return w;
    }

    /** Makes the player an operator (permission 4), as the commands need. */
    public FightWire op() {
        TestServer.get().m_6846_().m_5749_(player.m_36316_());
        return this;
    }

    /** Sends a C2S action as the client's channel would; the server handles it within two ticks. */
    public void send(C2SAction action) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(ACTION);
        C2SAction.encode(action, buf);
        client.m_129512_(new ServerboundCustomPayloadPacket(Ralverix.id("main"), buf));
    }

    /** Runs a command as the player (what it answers lands in {@link #shown}). */
    public void run(String command) {
        TestServer.get().m_129892_().m_230957_(player.m_20203_(), command);
    }

    /** The entities of the type within r blocks of the entity. */
    public static <T extends Entity> List<T> near(Class<T> type, Entity e, double r) {
        return TestServer.get().level().m_45976_(type, e.m_20191_().m_82400_(r));
    }

    public List<S2CCine> of(S2CCine.Kind kind) {
        synchronized (cine) {
            return cine.stream().filter(m -> m.kind() == kind).toList();
        }
    }

    /** Logs the player out and closes the connection. */
    public void leave() {
        TestServer.get().m_6846_().m_5750_(player.m_36316_());
        TestServer.get().m_6846_().m_11286_(player);
        client.m_129507_();
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        if (!packet.identifier().equals(Ralverix.id("main"))) return;
        FriendlyByteBuf buf = packet.data();
        if (buf.readUnsignedByte() == CINE) cine.add(S2CCine.decode(buf));
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        shown.add(packet.text());
    }
}
