// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPlayerInputPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/**
 * The client player's input of one tick. In the stand-in the server moves the player from this input
 * (the host's client moves itself and reports its position), so the packet carries what the host's
 * move, command and abilities packets would: the impulses, jump, sneak, sprint, flying, the look,
 * and a velocity the client's own code gave the player (null when it gave none).
 */
public record ServerboundPlayerInputPacket(float xxa, float zza, boolean jumping, boolean shiftKeyDown, boolean sprinting,
                                           boolean flying, float yRot, float xRot, @Nullable Vec3 motion)
        implements Packet<ServerGamePacketListener> {
    public ServerboundPlayerInputPacket(FriendlyByteBuf buf) {
        this(buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readFloat(), buf.readFloat(), buf.readBoolean() ? new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null);
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeFloat(xxa);
        buf.writeFloat(zza);
        buf.writeBoolean(jumping);
        buf.writeBoolean(shiftKeyDown);
        buf.writeBoolean(sprinting);
        buf.writeBoolean(flying);
        buf.writeFloat(yRot);
        buf.writeFloat(xRot);
        buf.writeBoolean(motion != null);
        if (motion != null) {
            buf.writeDouble(motion.f_82479_);
            buf.writeDouble(motion.f_82480_);
            buf.writeDouble(motion.f_82481_);
        }
    }

    @Override
    public void m_5797_(ServerGamePacketListener listener) { listener.handlePlayerInput(this); }
}
