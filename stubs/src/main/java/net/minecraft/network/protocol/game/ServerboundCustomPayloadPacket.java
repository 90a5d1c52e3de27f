// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/** A mod channel's message to the server: the channel's name and the bytes it wrote. */
public record ServerboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data)
        implements Packet<ServerGamePacketListener> {
    public ServerboundCustomPayloadPacket(FriendlyByteBuf buf) {
        this(buf.m_130281_(), new FriendlyByteBuf(buf.readBytes(buf.readableBytes())));
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130085_(identifier);
        buf.writeBytes(data.copy());
    }

    @Override
    public void m_5797_(ServerGamePacketListener listener) { listener.handleCustomPayload(this); }
}
