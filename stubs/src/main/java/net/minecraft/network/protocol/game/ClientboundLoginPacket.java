// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLoginPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** The player's entity id, game mode and level, sent once the server has placed the player. */
public record ClientboundLoginPacket(int playerId, GameType gameType, ResourceKey<Level> dimension)
        implements Packet<ClientGamePacketListener> {
    public ClientboundLoginPacket(FriendlyByteBuf buf) {
        this(buf.readInt(), GameType.values()[buf.readByte()], ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_()));
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeInt(playerId);
        buf.writeByte(gameType.ordinal());
        buf.m_130085_(dimension.m_135782_());
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleLogin(this); }
}
