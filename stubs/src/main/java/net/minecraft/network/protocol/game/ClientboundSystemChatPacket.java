// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSystemChatPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** A system message for the chat, or for the action bar when overlay is set (the text as the server resolved it). */
public record ClientboundSystemChatPacket(String text, boolean overlay) implements Packet<ClientGamePacketListener> {
    public ClientboundSystemChatPacket(Component content, boolean overlay) {
        this(content.getString(), overlay);
    }

    public ClientboundSystemChatPacket(FriendlyByteBuf buf) {
        this(buf.m_130277_(), buf.readBoolean());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130070_(text);
        buf.writeBoolean(overlay);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleSystemChat(this); }
}
