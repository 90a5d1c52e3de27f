// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBossEventPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

/** A boss bar shown, changed or taken away (the name goes as text; the host sends it as JSON). */
public record ClientboundBossEventPacket(UUID id, Operation operation, String name, float progress,
                                         BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay)
        implements Packet<ClientGamePacketListener> {
    /**
     * Minecraft splits updates into progress, name, style and flag updates, and sends darken,
     * music and fog flags. Here one UPDATE resends every field, and no flags are carried.
     */
    public enum Operation { ADD, REMOVE, UPDATE }

    public static ClientboundBossEventPacket of(Operation operation, BossEvent event) {
        return new ClientboundBossEventPacket(event.m_18860_(), operation, event.m_18861_().getString(), event.m_142717_(),
                event.m_18862_(), event.m_18863_());
    }

    public ClientboundBossEventPacket(FriendlyByteBuf buf) {
        this(buf.m_130259_(), Operation.values()[buf.readByte()], buf.m_130277_(), buf.readFloat(),
                BossEvent.BossBarColor.values()[buf.readByte()], BossEvent.BossBarOverlay.values()[buf.readByte()]);
    }

    public Component nameComponent() { return Component.m_237113_(name); }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130077_(id);
        buf.writeByte(operation.ordinal());
        buf.m_130070_(name);
        buf.writeFloat(progress);
        buf.writeByte(color.ordinal());
        buf.writeByte(overlay.ordinal());
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleBossUpdate(this); }
}
