// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/** An effect an entity no longer has. */
public record ClientboundRemoveMobEffectPacket(int entity, ResourceLocation effect) implements Packet<ClientGamePacketListener> {
    public ClientboundRemoveMobEffectPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130281_());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        buf.m_130085_(effect);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleRemoveMobEffect(this); }
}
