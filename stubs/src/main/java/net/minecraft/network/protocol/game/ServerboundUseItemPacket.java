// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundUseItemPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

/** The player uses the item in a hand (nothing under the crosshair took the use). */
public record ServerboundUseItemPacket(InteractionHand hand) implements Packet<ServerGamePacketListener> {
    public ServerboundUseItemPacket(FriendlyByteBuf buf) {
        this(InteractionHand.values()[buf.readByte()]);
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) { buf.writeByte(hand.ordinal()); }

    @Override
    public void m_5797_(ServerGamePacketListener listener) { listener.handleUseItem(this); }
}
