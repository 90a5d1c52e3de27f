// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundEntityEventPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/** An entity event (broadcastEntityEvent) for the client's copy of the entity, by id. */
public record ClientboundEntityEventPacket(int id, byte event) implements Packet<ClientGamePacketListener> {
    public ClientboundEntityEventPacket(FriendlyByteBuf buf) {
        this(buf.readInt(), buf.readByte());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeInt(id);
        buf.writeByte(event);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleEntityEvent(this); }
}
