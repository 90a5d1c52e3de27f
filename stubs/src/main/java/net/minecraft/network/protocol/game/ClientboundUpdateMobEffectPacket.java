// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/** An effect an entity has now (by registry name here; the host sends the numeric id). */
public record ClientboundUpdateMobEffectPacket(int entity, ResourceLocation effect, int amplifier, int duration)
        implements Packet<ClientGamePacketListener> {
    public ClientboundUpdateMobEffectPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130281_(), buf.readByte(), buf.m_130242_());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        buf.m_130085_(effect);
        buf.writeByte(amplifier);
        buf.m_130130_(duration);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleUpdateMobEffect(this); }
}
