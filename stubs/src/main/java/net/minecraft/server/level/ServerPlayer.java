// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the host is not served here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    /** The player's connection to a client; null when no client is connected (a fake player). */
    @Nullable
    public net.minecraft.server.network.ServerGamePacketListenerImpl f_8906_;
    // Ticks of spawn protection; the mod's tests clear it through reflection.
    private int f_8921_ = 60;
    private boolean disconnected;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // The host starts at the level's shared spawn point, which the stand-in level does not keep.
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    // tick: spawn protection and invulnerability count down here (not in the living tick). The
    // host's connection then runs doTick each tick; no connection is here, so the tick runs it.
    @Override
    public void m_8119_() {
        this.f_8921_--;
        if (this.f_19802_ > 0) this.f_19802_--;
        this.broadcastInventoryChanges();
        this.m_9240_();
    }

    // The host's inventory menu (broadcastChanges): each slot that changed since the last tick
    // tells the inventory_changed trigger what it now holds.
    private final List<ItemStack> lastSlots = new ArrayList<>();

    private void broadcastInventoryChanges() {
        net.minecraft.world.entity.player.Inventory inventory = this.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack now = inventory.m_8020_(i);
            if (i == lastSlots.size()) lastSlots.add(ItemStack.f_41583_);
            if (!ItemStack.m_41728_(lastSlots.get(i), now)) {
                lastSlots.set(i, now.m_41777_());
                net.minecraft.advancements.CriteriaTriggers.f_10571_.m_43149_(this, inventory, now);
            }
        }
    }

    // getAdvancements
    public net.minecraft.server.PlayerAdvancements m_8960_() {
        return this.f_8924_.m_6846_().m_11296_(this);
    }

    // doTick: the player's living tick.
    public void m_9240_() {
        super.m_8119_();
        // Once a second the location trigger tests where the player stands.
        if (this.f_19797_ % 20 == 0) net.minecraft.advancements.CriteriaTriggers.f_10582_.m_222618_(this);
    }

    @Override
    public boolean m_5833_() {
        return this.f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return this.f_8941_.m_9290_() == GameType.CREATIVE;
    }

    public GameType gameMode() {
        return this.f_8941_.m_9290_();
    }

    // setGameMode
    public boolean m_143403_(GameType type) {
        return this.f_8941_.m_143473_(type);
    }

    // getPermissionLevel: from the server's operator list.
    @Override
    protected int m_8088_() {
        return this.f_8924_.m_129944_(this.m_36316_());
    }

    public boolean m_9232_() {
        return this.disconnected;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) return false;
        if (this.f_8921_ > 0 && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        Entity attacker = source.m_7639_();
        if (attacker instanceof Player other && !this.m_7099_(other)) return false;
        return super.m_6469_(source, amount);
    }

    @Nullable
    @Override
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        ItemEntity item = super.m_7197_(stack, dropAround, includeThrowerName);
        if (item != null) this.m_9236_().m_7967_(item);
        return item;
    }

    // die: the death message goes to every player and the server log, then the death and its drops.
    @Override
    public void m_6667_(DamageSource source) {
        boolean wasDead = this.f_20890_;
        super.m_6667_(source);
        if (!wasDead && this.f_20890_) this.f_8924_.m_6846_().m_240416_(source.m_6157_(this), false);
    }

    // --- messages ---

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        deliver(message, actionBar);
    }

    // sendSystemMessage
    @Override
    public void m_213846_(Component message) {
        deliver(message, false);
    }

    private void deliver(Component message, boolean actionBar) {
        if (f_8906_ != null) f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSystemChatPacket(message, actionBar));
    }

    // --- position ---

    // teleportTo: within its level a plain move; into another level the player leaves its level
    // (taken out as the host's removePlayerImmediately does, CHANGED_DIMENSION) and joins the new
    // one once the old level has let it go, at the end of that server tick or the next.
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == this.m_9236_()) {
            this.m_7678_(x, y, z, yRot, xRot);
            return;
        }
        this.m_5810_();
        this.m_142687_(RemovalReason.CHANGED_DIMENSION);
        LEVEL_CHANGES.put(this, new LevelChange((ServerLevel) this.m_9236_(), level, x, y, z, yRot, xRot));
    }

    private record LevelChange(ServerLevel from, ServerLevel to, double x, double y, double z, float yRot, float xRot) {
    }

    private static final Map<ServerPlayer, LevelChange> LEVEL_CHANGES = new LinkedHashMap<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, e -> {
            if (e.phase == TickEvent.Phase.END) finishLevelChanges();
        });
    }

    private static void finishLevelChanges() {
        for (Iterator<Map.Entry<ServerPlayer, LevelChange>> it = LEVEL_CHANGES.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ServerPlayer, LevelChange> entry = it.next();
            ServerPlayer p = entry.getKey();
            LevelChange c = entry.getValue();
            if (c.from().m_6815_(p.m_19879_()) == p) continue; // the old level still holds it
            it.remove();
            p.m_146912_();
            p.m_284535_(c.to());
            p.m_7678_(c.x(), c.y(), c.z(), c.yRot(), c.xRot());
            p.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            p.m_183634_();
            c.to().m_8834_(p);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p, c.from().m_46472_(), c.to().m_46472_()));
        }
    }

    @Nullable
    public BlockPos m_8961_() {
        return this.respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return this.respawnDimension;
    }

    public boolean m_8964_() {
        return this.respawnForced;
    }

    public void m_9158_(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos != null) {
            this.respawnPosition = pos;
            this.respawnDimension = dimension;
            this.respawnAngle = angle;
            this.respawnForced = forced;
        } else {
            this.respawnPosition = null;
            this.respawnDimension = Level.f_46428_;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
        }
    }
}
