// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (the host is not served here).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The server's end of one player's connection: runs what the client sends (on the server thread) and,
 * after each server tick, sends the client what changed in its view, as the host's ChunkMap and
 * ServerEntity do: entities coming into and going out of tracking range, their synched data, positions,
 * motion and equipment, the player's own position, effects and game mode, and block entities nearby.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    /** Chunks kept loaded around the player, and the block entities sent from them. */
    private static final int LOADED_RADIUS = 4;

    public final ServerPlayer f_9743_;
    private final MinecraftServer server;
    private final Connection connection;
    private final Map<Integer, Seen> seen = new HashMap<>();
    private final Map<BlockPos, CompoundTag> blockEntitiesSent = new HashMap<>();
    private final Map<ResourceLocation, Integer> effectsSent = new HashMap<>();
    private ServerLevel levelSent;
    private GameType gameModeSent;
    private Vec3 positionSent;
    private float clientYRot, clientXRot;

    /** What the client was last told about one entity. */
    private static final class Seen {
        ClientboundTeleportEntityPacket where;
        Vec3 motion;
        final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    }

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.f_9743_ = player;
        this.levelSent = player.m_284548_();
        this.clientYRot = player.m_146908_();
        this.clientXRot = player.m_146909_();
        connection.m_129505_(this);
        player.f_8906_ = this;
    }

    // send
    public void m_9829_(Packet<?> packet) {
        connection.m_129512_(packet);
    }

    public Connection connection() {
        return connection;
    }

    // ---- what the server sends after each tick

    public void tick() {
        // Unlike the game's tick, nothing here sends keep-alives or checks idle time or flight;
        // each call only brings the client's view up to date.
        ServerPlayer player = f_9743_;
        ServerLevel level = player.m_284548_();
        if (level != levelSent) {
            levelSent = level;
            seen.clear();
            blockEntitiesSent.clear();
            m_9829_(new ClientboundRespawnPacket(level.m_46472_()));
        }
        ChunkMap.loadAround(player, LOADED_RADIUS);
        if (player.f_8941_.m_9290_() != gameModeSent) {
            gameModeSent = player.f_8941_.m_9290_();
            m_9829_(new ClientboundPlayerInfoUpdatePacket(player.m_20148_(), player.m_36316_().getName(), gameModeSent));
        }
        sendSelf(player);
        sendEntities(player, level);
        sendBlockEntities(player, level);
    }

    private void sendSelf(ServerPlayer player) {
        Vec3 pos = player.m_20182_();
        boolean turned = player.m_146908_() != clientYRot || player.m_146909_() != clientXRot;
        if (!pos.equals(positionSent) || turned) {
            positionSent = pos;
            m_9829_(new ClientboundPlayerPositionPacket(pos.f_82479_, pos.f_82480_, pos.f_82481_, turned,
                    player.m_146908_(), player.m_146909_(), player.m_20096_()));
            clientYRot = player.m_146908_();
            clientXRot = player.m_146909_();
        }
        Seen self = seen.computeIfAbsent(player.m_19879_(), id -> new Seen());
        sendChanges(player, self);
        Map<ResourceLocation, Integer> now = new HashMap<>();
        for (MobEffectInstance e : player.m_21220_()) {
            ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(e.m_19544_());
            if (key == null) continue; // only the registered (the mod's) effects have a name to send by
            int packed = e.m_19564_() << 24 | Math.max(0, e.m_19557_()) & 0xFFFFFF;
            now.put(key, packed);
            if (!Integer.valueOf(packed).equals(effectsSent.get(key))) {
                m_9829_(new ClientboundUpdateMobEffectPacket(player.m_19879_(), key, e.m_19564_(), e.m_19557_()));
            }
        }
        for (ResourceLocation gone : effectsSent.keySet()) {
            if (!now.containsKey(gone)) m_9829_(new ClientboundRemoveMobEffectPacket(player.m_19879_(), gone));
        }
        effectsSent.clear();
        effectsSent.putAll(now);
    }

    private void sendEntities(ServerPlayer player, ServerLevel level) {
        double r = ChunkMap.VIEW_DISTANCE * 16.0;
        AABB view = new AABB(player.m_20185_() - r, level.m_141937_() - 64, player.m_20189_() - r,
                player.m_20185_() + r, level.m_151558_() + 64, player.m_20189_() + r);
        Set<Integer> inView = new HashSet<>();
        inView.add(player.m_19879_());
        for (Entity e : level.m_6443_(Entity.class, view, e -> ChunkMap.isTrackedBy(e, player))) {
            inView.add(e.m_19879_());
            Seen s = seen.get(e.m_19879_());
            if (s == null) {
                s = new Seen();
                seen.put(e.m_19879_(), s);
                m_9829_(e.m_5654_());
                List<SynchedEntityData.DataValue<?>> data = e.m_20088_().m_135378_();
                if (data != null) m_9829_(new ClientboundSetEntityDataPacket(e.m_19879_(), data));
            }
            ClientboundTeleportEntityPacket where = new ClientboundTeleportEntityPacket(e);
            if (!where.equals(s.where)) {
                s.where = where;
                m_9829_(where);
            }
            sendChanges(e, s);
        }
        List<Integer> gone = new ArrayList<>();
        for (int id : seen.keySet()) if (!inView.contains(id)) gone.add(id);
        if (!gone.isEmpty()) {
            gone.forEach(seen::remove);
            m_9829_(new ClientboundRemoveEntitiesPacket(gone));
        }
    }

    /** ServerEntity.sendChanges: changed synched data, motion and equipment. */
    private void sendChanges(Entity e, Seen s) {
        List<SynchedEntityData.DataValue<?>> dirty = e.m_20088_().m_252804_();
        if (dirty != null) m_9829_(new ClientboundSetEntityDataPacket(e.m_19879_(), dirty));
        if (!e.m_20184_().equals(s.motion)) {
            s.motion = e.m_20184_();
            m_9829_(new ClientboundSetEntityMotionPacket(e));
        }
        if (e instanceof LivingEntity living) {
            Map<EquipmentSlot, ItemStack> changed = new EnumMap<>(EquipmentSlot.class);
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack now = living.m_6844_(slot);
                ItemStack was = s.equipment.getOrDefault(slot, ItemStack.f_41583_);
                if (!ItemStack.m_41728_(now, was)) {
                    s.equipment.put(slot, now.m_41777_());
                    changed.put(slot, now);
                }
            }
            if (!changed.isEmpty()) m_9829_(new ClientboundSetEquipmentPacket(e.m_19879_(), changed));
        }
    }

    private void sendBlockEntities(ServerPlayer player, ServerLevel level) {
        int cx = (int) Math.floor(player.m_20185_()) >> 4, cz = (int) Math.floor(player.m_20189_()) >> 4;
        Set<BlockPos> now = new HashSet<>();
        for (int x = cx - LOADED_RADIUS; x <= cx + LOADED_RADIUS; x++) {
            for (int z = cz - LOADED_RADIUS; z <= cz + LOADED_RADIUS; z++) {
                if (!level.m_7232_(x, z)) continue;
                for (BlockEntity be : List.copyOf(level.m_6325_(x, z).m_62954_().values())) {
                    // The game's own block entity types are not in the stand-in's registry; none has a client side here.
                    if (be.m_58901_() || ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_()) == null) continue;
                    now.add(be.m_58899_());
                    CompoundTag tag = be.m_5995_();
                    if (!tag.equals(blockEntitiesSent.get(be.m_58899_()))) {
                        blockEntitiesSent.put(be.m_58899_(), tag);
                        m_9829_(ClientboundBlockEntityDataPacket.m_195640_(be));
                    }
                }
            }
        }
        blockEntitiesSent.keySet().retainAll(now);
    }

    // ---- what the client sends, run on the server thread

    @Override
    public void handlePlayerInput(ServerboundPlayerInputPacket p) {
        // The game takes position and rotation from move packets checked on the server, and uses
        // this input packet only to steer a ridden vehicle; here the client's input, rotation and
        // motion are set on the player directly.
        ServerPlayer player = f_9743_;
        player.f_20900_ = p.xxa();
        player.f_20902_ = p.zza();
        player.m_6862_(p.jumping());
        player.m_6858_(p.sprinting());
        player.m_150110_().f_35935_ = p.flying() && player.m_150110_().f_35936_;
        player.m_146922_(p.yRot());
        player.m_146926_(p.xRot());
        player.m_5616_(p.yRot());
        clientYRot = p.yRot();
        clientXRot = p.xRot();
        if (p.motion() != null) player.m_20256_(p.motion());
    }

    @Override
    public void handleInteract(ServerboundInteractPacket p) {
        Entity target = f_9743_.m_284548_().m_6815_(p.entityId());
        // The host refuses targets beyond reach (6 blocks) and itself.
        if (target == null || target == f_9743_ || target.m_20280_(f_9743_) > 36.0) return;
        // Only attacks are run in this stub; the game's handler also runs plain and positioned
        // interactions with the target entity.
        if (p.attack()) f_9743_.m_5706_(target);
    }

    @Override
    public void handleAnimate(ServerboundSwingPacket p) {
        f_9743_.m_6674_(p.hand());
    }

    @Override
    public void handleUseItem(ServerboundUseItemPacket p) {
        useItem(p.hand());
    }

    // The arm swing a use brings is the client's: it reaches the server as its own packet (handleAnimate).
    private void useItem(InteractionHand hand) {
        f_9743_.f_8941_.m_6261_(f_9743_, f_9743_.m_284548_(), f_9743_.m_21120_(hand), hand);
    }

    /**
     * ServerPlayerGameMode.useItemOn (Forge's RightClickBlock, the block's use, the item's useOn with
     * its place events), then, as the host's client does when neither took the use, the item's own use.
     */
    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket p) {
        ServerPlayer player = f_9743_;
        InteractionResult r = player.f_8941_.m_7179_(player, player.m_284548_(), player.m_21120_(p.hand()), p.hand(), p.hit());
        if (r == InteractionResult.PASS) useItem(p.hand());
    }

    @Override
    public void handlePlayerAction(ServerboundPlayerActionPacket p) {
        // Only releasing a used item is handled here; the game also handles digging, dropping
        // items and swapping hands from this packet.
        if (p.action() == ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM) f_9743_.m_21253_();
    }

    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket p) {
        SimpleChannel channel = NetworkRegistry.findTarget(p.identifier());
        if (channel != null) channel.receive(p.data(), new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, f_9743_, server));
    }
}
