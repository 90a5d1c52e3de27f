// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundSwingPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

/** The player swung a hand. */
public record ServerboundSwingPacket(InteractionHand hand) implements Packet<ServerGamePacketListener> {
    public ServerboundSwingPacket(FriendlyByteBuf buf) {
        this(InteractionHand.values()[buf.readByte()]);
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) { buf.writeByte(hand.ordinal()); }

    @Override
    public void m_5797_(ServerGamePacketListener listener) { listener.handleAnimate(this); }
}
