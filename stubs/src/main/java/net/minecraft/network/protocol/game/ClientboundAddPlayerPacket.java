// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundAddPlayerPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

/** Another player comes into view; the client knows its name from the player list. */
public record ClientboundAddPlayerPacket(int id, UUID playerId, double x, double y, double z, byte yRot, byte xRot)
        implements Packet<ClientGamePacketListener> {
    /**
     * Angles here are floored to 256ths of a turn, so -10 degrees gives -8; Minecraft truncates to
     * -7.
     */
    public ClientboundAddPlayerPacket(Player player) {
        this(player.m_19879_(), player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                (byte) Math.floor(player.m_146908_() * 256.0F / 360.0F), (byte) Math.floor(player.m_146909_() * 256.0F / 360.0F));
    }

    public ClientboundAddPlayerPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readByte(), buf.readByte());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.m_130077_(playerId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeByte(yRot);
        buf.writeByte(xRot);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleAddPlayer(this); }
}
