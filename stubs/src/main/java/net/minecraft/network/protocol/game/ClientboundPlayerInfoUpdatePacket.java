// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket (the host is not served here).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.GameType;

/** One player of the server's list: added, or its game mode changed. */
public record ClientboundPlayerInfoUpdatePacket(UUID id, String name, GameType gameMode) implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerInfoUpdatePacket(FriendlyByteBuf buf) {
        this(buf.m_130259_(), buf.m_130136_(16), GameType.values()[buf.readByte()]);
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130077_(id);
        buf.m_130072_(name, 16);
        buf.writeByte(gameMode.ordinal());
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handlePlayerInfoUpdate(this); }
}
