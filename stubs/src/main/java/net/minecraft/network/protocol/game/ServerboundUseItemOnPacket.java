// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundUseItemOnPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The player uses a hand on the block face under the crosshair. */
public record ServerboundUseItemOnPacket(InteractionHand hand, BlockHitResult hit) implements Packet<ServerGamePacketListener> {
    public ServerboundUseItemOnPacket(FriendlyByteBuf buf) {
        this(InteractionHand.values()[buf.readByte()], readHit(buf));
    }

    /**
     * The game packs the position in a long, sends float offsets within the block and an inside
     * flag; here: three ints, absolute doubles, inside always false.
     */
    private static BlockHitResult readHit(FriendlyByteBuf buf) {
        BlockPos pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        Direction face = Direction.values()[buf.readByte()];
        Vec3 at = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        return new BlockHitResult(at, face, pos, false);
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeByte(hand.ordinal());
        buf.writeInt(hit.m_82425_().m_123341_());
        buf.writeInt(hit.m_82425_().m_123342_());
        buf.writeInt(hit.m_82425_().m_123343_());
        buf.writeByte(hit.m_82434_().ordinal());
        buf.writeDouble(hit.m_82450_().f_82479_);
        buf.writeDouble(hit.m_82450_().f_82480_);
        buf.writeDouble(hit.m_82450_().f_82481_);
    }

    @Override
    public void m_5797_(ServerGamePacketListener listener) { listener.handleUseItemOn(this); }
}
