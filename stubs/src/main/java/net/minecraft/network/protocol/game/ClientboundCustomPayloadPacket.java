// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/** A mod channel's message to the client: the channel's name and the bytes it wrote. */
public record ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data)
        implements Packet<ClientGamePacketListener> {
    public ClientboundCustomPayloadPacket(FriendlyByteBuf buf) {
        this(buf.m_130281_(), new FriendlyByteBuf(buf.readBytes(buf.readableBytes())));
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130085_(identifier);
        buf.writeBytes(data.copy());
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleCustomPayload(this); }
}
