// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (the host is not served here).
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The client's end of the connection to the integrated server: it builds the client's level and
 * player from what the server says, keeps the player list, and mirrors the entities, their data,
 * positions, equipment and effects, block entities, boss bars, messages and mod payloads it is sent.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Minecraft minecraft;
    private final IntegratedServer server;
    private final GameProfile localProfile;
    private final Connection connection;
    private final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    public ClientPacketListener(Minecraft minecraft, IntegratedServer server, GameProfile profile) {
        this.minecraft = minecraft;
        this.server = server;
        this.localProfile = profile;
        Connection[] ends = Connection.connectLocal(minecraft, server);
        this.connection = ends[0];
        connection.m_129505_(this);
        server.execute(() -> server.placeNewPlayer(ends[1], profile));
    }

    // send
    public void m_104955_(Packet<?> packet) {
        connection.m_129512_(packet);
    }

    /** The player leaves the server, and the connection closes. */
    public void disconnect() {
        server.execute(() -> {
            var p = server.m_6846_().m_11259_(localProfile.getId());
            if (p != null) server.m_6846_().m_11286_(p);
        });
        connection.m_129507_();
    }

    @Nullable
    public PlayerInfo m_104949_(UUID id) { return playerInfoMap.get(id); }

    @Nullable
    private ClientLevel level() { return minecraft.f_91073_; }

    /** The level the server named; its height and blocks are the server's level's. */
    private ClientLevel newLevel(ResourceKey<Level> dimension) {
        ServerLevel sl = server.m_129880_(dimension);
        return new ClientLevel(dimension, server.m_206579_(), sl.m_141937_(), sl.m_141928_());
    }

    private LocalPlayer newPlayer(ClientLevel level, int id) {
        LocalPlayer p = new LocalPlayer(minecraft, level, localProfile);
        p.m_20234_(id);
        p.m_20084_(localProfile.getId());
        level.addEntity(p);
        return p;
    }

    @Override
    public void handleLogin(ClientboundLoginPacket p) {
        ClientLevel level = newLevel(p.dimension());
        playerInfoMap.computeIfAbsent(localProfile.getId(), id -> new PlayerInfo(localProfile)).m_105317_(p.gameType());
        minecraft.setLevelAndPlayer(level, newPlayer(level, p.playerId()));
        LOGGER.info("Joined {} as {} (entity {})", p.dimension().m_135782_(), localProfile.getName(), p.playerId());
    }

    @Override
    public void handleRespawn(ClientboundRespawnPacket p) {
        LocalPlayer old = minecraft.f_91074_;
        ClientLevel level = newLevel(p.dimension());
        LocalPlayer fresh = newPlayer(level, old.m_19879_());
        fresh.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        minecraft.setLevelAndPlayer(level, fresh);
    }

    @Override
    public void handleAddEntity(ClientboundAddEntityPacket p) {
        Entity e = p.m_131508_().m_20615_(level());
        if (e == null) return;
        e.m_20234_(p.m_131496_());
        e.m_20084_(p.getUUID());
        e.m_7678_(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
        e.m_20256_(p.getMovement());
        if (e instanceof LivingEntity living) {
            living.m_5616_(p.getYRot());
            living.m_5618_(p.getYRot());
        }
        level().addEntity(e);
    }

    @Override
    public void handleAddPlayer(ClientboundAddPlayerPacket p) {
        PlayerInfo info = playerInfoMap.get(p.playerId());
        GameProfile profile = info != null ? info.m_105312_() : new GameProfile(p.playerId(), "?");
        RemotePlayer other = new RemotePlayer(level(), profile);
        other.m_20234_(p.id());
        other.m_20084_(p.playerId());
        other.m_7678_(p.x(), p.y(), p.z(), p.yRot() * 360.0F / 256.0F, p.xRot() * 360.0F / 256.0F);
        level().addEntity(other);
    }

    @Override
    public void handleSetEntityData(ClientboundSetEntityDataPacket p) {
        Entity e = level().getEntity(p.f_133143_());
        if (e != null) e.m_20088_().m_135356_(p.f_133144_());
    }

    @Override
    public void handleTeleportEntity(ClientboundTeleportEntityPacket p) {
        Entity e = level().getEntity(p.id());
        if (e == null || e == minecraft.f_91074_) return;
        // Moves the entity at once; the game instead interpolates it to the new spot over a few
        // ticks, and skips only the entities the local instance controls.
        e.m_6034_(p.x(), p.y(), p.z());
        e.m_146922_(p.yRot() * 360.0F / 256.0F);
        e.m_146926_(p.xRot() * 360.0F / 256.0F);
        e.m_6853_(p.onGround());
    }

    @Override
    public void handleSetEntityMotion(ClientboundSetEntityMotionPacket p) {
        Entity e = level().getEntity(p.id());
        if (e instanceof LocalPlayer local) local.setMotionFromServer(p.motion());
        else if (e != null) e.m_20256_(p.motion());
    }

    @Override
    public void handleEntityEvent(ClientboundEntityEventPacket p) {
        Entity e = level().getEntity(p.id());
        if (e != null) e.m_7822_(p.event());
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket p) {
        for (int id : p.ids()) level().removeEntity(id, Entity.RemovalReason.DISCARDED);
    }

    @Override
    public void handleSetEquipment(ClientboundSetEquipmentPacket p) {
        if (level().getEntity(p.entity()) instanceof LivingEntity living) p.slots().forEach(living::m_8061_);
    }

    @Override
    public void handleUpdateMobEffect(ClientboundUpdateMobEffectPacket p) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(p.effect());
        if (effect != null && level().getEntity(p.entity()) instanceof LivingEntity living) {
            living.m_21195_(effect);
            living.m_147207_(new MobEffectInstance(effect, p.duration(), p.amplifier()), null);
        }
    }

    @Override
    public void handleRemoveMobEffect(ClientboundRemoveMobEffectPacket p) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(p.effect());
        if (effect != null && level().getEntity(p.entity()) instanceof LivingEntity living) living.m_21195_(effect);
    }

    @Override
    public void handleMovePlayer(ClientboundPlayerPositionPacket p) {
        LocalPlayer player = minecraft.f_91074_;
        // Always takes the position as absolute and sends nothing back; the game also applies the
        // packet's relative flags and confirms the teleport to the server.
        player.m_6034_(p.x(), p.y(), p.z());
        player.m_6853_(p.onGround());
        if (p.turn()) {
            player.m_146922_(p.yRot());
            player.m_146926_(p.xRot());
        }
    }

    @Override
    public void handlePlayerInfoUpdate(ClientboundPlayerInfoUpdatePacket p) {
        playerInfoMap.computeIfAbsent(p.id(), id -> new PlayerInfo(new GameProfile(id, p.name()))).m_105317_(p.gameMode());
    }

    @Override
    public void handleBossUpdate(ClientboundBossEventPacket p) {
        minecraft.f_91065_.m_93090_().update(p);
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket p) {
        // Messages that are not overlays only go to the log here; the game shows them in the chat
        // window.
        if (p.overlay()) minecraft.f_91065_.setOverlayMessage(p.text());
        else LOGGER.info("[CHAT] {}", p.text());
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket p) {
        // A block entity that is missing, or of another type, is created here; the game only
        // updates one already at that spot, through Forge's onDataPacket.
        if (p.m_195641_() != null) level().blockEntityData(p.m_131703_(), p.m_195641_(), p.m_131708_());
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket p) {
        SimpleChannel channel = NetworkRegistry.findTarget(p.identifier());
        if (channel != null) channel.receive(p.data(), new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, minecraft));
    }
}
