// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundRespawnPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The player is now in another level (or was made anew there). */
public record ClientboundRespawnPacket(ResourceKey<Level> dimension) implements Packet<ClientGamePacketListener> {
    public ClientboundRespawnPacket(FriendlyByteBuf buf) {
        this(ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_()));
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) { buf.m_130085_(dimension.m_135782_()); }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleRespawn(this); }
}
