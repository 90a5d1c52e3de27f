// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/** Entities gone from the client's view, by id. */
public record ClientboundRemoveEntitiesPacket(List<Integer> ids) implements Packet<ClientGamePacketListener> {
    public ClientboundRemoveEntitiesPacket(FriendlyByteBuf buf) {
        this(read(buf));
    }

    /**
     * Same VarInt count and ids as the game, which holds them in an IntList rather than a List.
     */
    private static List<Integer> read(FriendlyByteBuf buf) {
        List<Integer> ids = new ArrayList<>();
        for (int n = buf.m_130242_(); n > 0; n--) ids.add(buf.m_130242_());
        return ids;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(ids.size());
        for (int id : ids) buf.m_130130_(id);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleRemoveEntities(this); }
}
