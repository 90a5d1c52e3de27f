// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's handlers for what the server sends; each runs on the client thread. */
public interface ClientGamePacketListener extends PacketListener {
    /**
     * Every handler here defaults to doing nothing, so a packet whose handler is not overridden is
     * dropped. Minecraft declares these methods abstract, so each listener must implement all of
     * them.
     */
    default void handleLogin(ClientboundLoginPacket packet) { }

    default void handleRespawn(ClientboundRespawnPacket packet) { }

    default void handleAddEntity(ClientboundAddEntityPacket packet) { }

    default void handleAddPlayer(ClientboundAddPlayerPacket packet) { }

    default void handleSetEntityData(ClientboundSetEntityDataPacket packet) { }

    default void handleTeleportEntity(ClientboundTeleportEntityPacket packet) { }

    default void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) { }

    default void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) { }

    default void handleSetEquipment(ClientboundSetEquipmentPacket packet) { }

    default void handleEntityEvent(ClientboundEntityEventPacket packet) { }

    default void handleUpdateMobEffect(ClientboundUpdateMobEffectPacket packet) { }

    default void handleRemoveMobEffect(ClientboundRemoveMobEffectPacket packet) { }

    default void handleMovePlayer(ClientboundPlayerPositionPacket packet) { }

    default void handlePlayerInfoUpdate(ClientboundPlayerInfoUpdatePacket packet) { }

    default void handleBossUpdate(ClientboundBossEventPacket packet) { }

    default void handleSystemChat(ClientboundSystemChatPacket packet) { }

    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) { }

    default void handleCustomPayload(ClientboundCustomPayloadPacket packet) { }
}
