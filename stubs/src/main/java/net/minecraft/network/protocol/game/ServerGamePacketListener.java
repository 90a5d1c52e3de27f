// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerGamePacketListener (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The server's handlers for what a client sends; each runs on the server thread. */
public interface ServerGamePacketListener extends PacketListener {
    void handlePlayerInput(ServerboundPlayerInputPacket packet);

    void handleInteract(ServerboundInteractPacket packet);

    void handleAnimate(ServerboundSwingPacket packet);

    void handleUseItem(ServerboundUseItemPacket packet);

    void handleUseItemOn(ServerboundUseItemOnPacket packet);

    void handlePlayerAction(ServerboundPlayerActionPacket packet);

    void handleCustomPayload(ServerboundCustomPayloadPacket packet);
}
