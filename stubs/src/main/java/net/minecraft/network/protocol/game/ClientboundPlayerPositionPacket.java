// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The server moves the client's own player. The rotation is only applied when the server turned the
 * player itself (the host marks an unchanged rotation as relative); the client otherwise keeps its own.
 */
public record ClientboundPlayerPositionPacket(double x, double y, double z, boolean turn, float yRot, float xRot, boolean onGround)
        implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerPositionPacket(FriendlyByteBuf buf) {
        this(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeBoolean(turn);
        buf.writeFloat(yRot);
        buf.writeFloat(xRot);
        buf.writeBoolean(onGround);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleMovePlayer(this); }
}
