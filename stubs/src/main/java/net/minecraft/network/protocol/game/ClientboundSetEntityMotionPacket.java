// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An entity's motion in 8000ths of a block per tick, each axis held within 3.9, as the host sends it. */
public record ClientboundSetEntityMotionPacket(int id, int xa, int ya, int za) implements Packet<ClientGamePacketListener> {
    public ClientboundSetEntityMotionPacket(Entity e) {
        this(e.m_19879_(), quantize(e.m_20184_().f_82479_), quantize(e.m_20184_().f_82480_), quantize(e.m_20184_().f_82481_));
    }

    private static int quantize(double v) {
        return (int) (Math.max(-3.9, Math.min(3.9, v)) * 8000.0);
    }

    public ClientboundSetEntityMotionPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readShort(), buf.readShort(), buf.readShort());
    }

    public Vec3 motion() { return new Vec3(xa / 8000.0, ya / 8000.0, za / 8000.0); }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.writeShort(xa);
        buf.writeShort(ya);
        buf.writeShort(za);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleSetEntityMotion(this); }
}
