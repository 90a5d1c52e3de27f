// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Where an entity is now and how it is turned (rotations in 256ths of a turn, as the host sends them). */
public record ClientboundTeleportEntityPacket(int id, double x, double y, double z, byte yRot, byte xRot, boolean onGround)
        implements Packet<ClientGamePacketListener> {
    public ClientboundTeleportEntityPacket(Entity e) {
        this(e.m_19879_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), (byte) Math.floor(e.m_146908_() * 256.0F / 360.0F),
                (byte) Math.floor(e.m_146909_() * 256.0F / 360.0F), e.m_20096_());
    }

    public ClientboundTeleportEntityPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readByte(), buf.readByte(), buf.readBoolean());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeByte(yRot);
        buf.writeByte(xRot);
        buf.writeBoolean(onGround);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleTeleportEntity(this); }
}
