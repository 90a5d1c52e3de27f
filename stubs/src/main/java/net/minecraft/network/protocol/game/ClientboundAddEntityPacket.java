// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundAddEntityPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private static final double MAGICAL_QUANTIZATION = 8000.0;
    private static final double LIMIT = 3.9;

    /**
     * Minecraft's packet also carries the head yaw and an int of extra data (a falling block's
     * state, for example), written between the rotations and the motion. This stub keeps neither,
     * so its bytes and its getters differ from the host's.
     */
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x;
    private final double y;
    private final double z;
    private final int xa;
    private final int ya;
    private final int za;
    private final byte xRot;
    private final byte yRot;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.uuid = entity.m_20148_();
        this.type = entity.m_6095_();
        this.x = entity.m_20185_();
        this.y = entity.m_20186_();
        this.z = entity.m_20189_();
        this.xRot = (byte) Math.floor(entity.m_146909_() * 256.0F / 360.0F);
        this.yRot = (byte) Math.floor(entity.m_146908_() * 256.0F / 360.0F);
        Vec3 v = entity.m_20184_();
        this.xa = (int) (Math.max(-LIMIT, Math.min(LIMIT, v.f_82479_)) * MAGICAL_QUANTIZATION);
        this.ya = (int) (Math.max(-LIMIT, Math.min(LIMIT, v.f_82480_)) * MAGICAL_QUANTIZATION);
        this.za = (int) (Math.max(-LIMIT, Math.min(LIMIT, v.f_82481_)) * MAGICAL_QUANTIZATION);
    }

    // The host writes the type as a numeric registry id; here it goes by its registry name.
    public ClientboundAddEntityPacket(FriendlyByteBuf buf) {
        this.id = buf.m_130242_();
        this.uuid = buf.m_130259_();
        this.type = BuiltInRegistries.f_256780_.m_7745_(buf.m_130281_());
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.xRot = buf.readByte();
        this.yRot = buf.readByte();
        this.xa = buf.readShort();
        this.ya = buf.readShort();
        this.za = buf.readShort();
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.m_130077_(uuid);
        ResourceLocation typeName = BuiltInRegistries.f_256780_.m_7981_(type);
        if (typeName == null) throw new IllegalStateException("Entity type " + type + " is not registered");
        buf.m_130085_(typeName);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeByte(xRot);
        buf.writeByte(yRot);
        buf.writeShort(xa);
        buf.writeShort(ya);
        buf.writeShort(za);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleAddEntity(this); }

    public int m_131496_() { return id; }
    public EntityType<?> m_131508_() { return type; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXRot() { return xRot * 360.0F / 256.0F; }
    public float getYRot() { return yRot * 360.0F / 256.0F; }
    public Vec3 getMovement() { return new Vec3(xa / MAGICAL_QUANTIZATION, ya / MAGICAL_QUANTIZATION, za / MAGICAL_QUANTIZATION); }
}
