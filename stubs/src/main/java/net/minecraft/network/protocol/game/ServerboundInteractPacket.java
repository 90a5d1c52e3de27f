// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundInteractPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

/** The player attacks an entity, or uses a hand on it. */
public record ServerboundInteractPacket(int entityId, boolean attack, InteractionHand hand, boolean usingSecondaryAction)
        implements Packet<ServerGamePacketListener> {
    // createAttackPacket
    public static ServerboundInteractPacket m_179605_(int entityId, boolean usingSecondaryAction) {
        return new ServerboundInteractPacket(entityId, true, InteractionHand.MAIN_HAND, usingSecondaryAction);
    }

    public ServerboundInteractPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readBoolean(), InteractionHand.values()[buf.readByte()], buf.readBoolean());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        // The game writes an action type and a hand only for interactions; here an attack flag and
        // always a hand.
        buf.m_130130_(entityId);
        buf.writeBoolean(attack);
        buf.writeByte(hand.ordinal());
        buf.writeBoolean(usingSecondaryAction);
    }

    @Override
    public void m_5797_(ServerGamePacketListener listener) { listener.handleInteract(this); }
}
