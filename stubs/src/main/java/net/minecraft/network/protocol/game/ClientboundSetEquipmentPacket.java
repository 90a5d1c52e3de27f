// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** What an entity holds and wears, slot by slot. */
public record ClientboundSetEquipmentPacket(int entity, Map<EquipmentSlot, ItemStack> slots) implements Packet<ClientGamePacketListener> {
    public ClientboundSetEquipmentPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), read(buf));
    }

    private static Map<EquipmentSlot, ItemStack> read(FriendlyByteBuf buf) {
        Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);
        for (int n = buf.readByte(); n > 0; n--) slots.put(EquipmentSlot.values()[buf.readByte()], buf.m_130267_());
        return slots;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        // Writes a count byte first; the game writes no count and instead sets each slot byte's
        // top bit while more slots follow.
        buf.writeByte(slots.size());
        slots.forEach((slot, stack) -> {
            buf.writeByte(slot.ordinal());
            buf.m_130055_(stack);
        });
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleSetEquipment(this); }
}
