// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the host is not served here).
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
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

public class ServerPlayer extends Player {
    /**
     * Where the messages a player is sent go: the host sends them to the player's client, which
     * is not here. A start sets this to show them (null: they are only kept).
     */
    @Nullable
    public static MessageSink messageSink;
    private static final int KEPT_MESSAGES = 32;

    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    // Ticks of spawn protection; the mod's tests clear it through reflection.
    private int f_8921_ = 60;
    private boolean disconnected;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private final Deque<Message> messages = new ArrayDeque<>();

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
        this.m_9240_();
    }

    // doTick: the player's living tick.
    public void m_9240_() {
        super.m_8119_();
    }

    @Override
    public boolean m_5833_() {
        return this.f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return this.f_8941_.m_9290_() == GameType.CREATIVE;
    }

    // setGameMode
    public boolean m_143403_(GameType type) {
        return this.f_8941_.m_143473_(type);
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
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = super.m_36176_(stack, includeThrowerName);
        if (item != null) this.m_9236_().m_7967_(item);
        return item;
    }

    // --- messages ---

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        deliver(message, actionBar);
    }

    // sendSystemMessage
    public void m_213846_(Component message) {
        deliver(message, false);
    }

    private void deliver(Component message, boolean actionBar) {
        if (messages.size() == KEPT_MESSAGES) messages.removeFirst();
        messages.addLast(new Message(message, actionBar));
        MessageSink sink = messageSink;
        if (sink != null) sink.show(this, message, actionBar);
    }

    /** The last messages this player was sent, oldest first. */
    public List<Message> recentMessages() {
        return new ArrayList<>(messages);
    }

    public record Message(Component text, boolean actionBar) {
    }

    public interface MessageSink {
        void show(ServerPlayer player, Component message, boolean actionBar);
    }

    // --- position ---

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Moving between levels comes with the level mechanics; within one level it is a plain move.
        if (level == this.m_9236_()) {
            this.m_7678_(x, y, z, yRot, xRot);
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

    public float m_8962_() {
        return this.respawnAngle;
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
