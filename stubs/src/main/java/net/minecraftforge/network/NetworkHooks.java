// Stand-in for Forge's net.minecraftforge.network.NetworkHooks (the host is not served here).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {

    /** No client connection exists in the stand-in, so no spawn packet is built yet. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return null;
    }
}
