// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

import java.util.ArrayList;
import java.util.List;

public record ClientboundSetEntityDataPacket(int f_133143_, List<SynchedEntityData.DataValue<?>> f_133144_)
        implements Packet<ClientGamePacketListener> {
    private static final int EOF_MARKER = 255;

    public ClientboundSetEntityDataPacket(FriendlyByteBuf buf) { this(buf.m_130242_(), unpack(buf)); }

    private static List<SynchedEntityData.DataValue<?>> unpack(FriendlyByteBuf buf) {
        List<SynchedEntityData.DataValue<?>> out = new ArrayList<>();
        int id;
        while ((id = buf.readUnsignedByte()) != EOF_MARKER) out.add(SynchedEntityData.DataValue.m_252860_(buf, id));
        return out;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(f_133143_);
        for (SynchedEntityData.DataValue<?> v : f_133144_) v.m_252897_(buf);
        buf.writeByte(EOF_MARKER);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleSetEntityData(this); }
}
