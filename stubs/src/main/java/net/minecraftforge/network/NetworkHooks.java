// Stand-in for Forge's net.minecraftforge.network.NetworkHooks (the host is not served here).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {

    /**
     * The spawn packet of a modded entity. Forge's carries the entity's type, id, UUID, position,
     * rotations and motion (and extra spawn data, which no entity here adds), as the game's own add
     * entity packet does; that packet is used.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new ClientboundAddEntityPacket(entity);
    }
}
