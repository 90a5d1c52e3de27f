// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPlayerActionPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/** A player action without a target (here: letting go of the item being used). */
public record ServerboundPlayerActionPacket(Action action) implements Packet<ServerGamePacketListener> {
    public enum Action { RELEASE_USE_ITEM }

    public ServerboundPlayerActionPacket(FriendlyByteBuf buf) {
        this(Action.values()[buf.readByte()]);
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) { buf.writeByte(action.ordinal()); }

    @Override
    public void m_5797_(ServerGamePacketListener listener) { listener.handlePlayerAction(this); }
}
