// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent (the host is not served here).
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import com.google.common.collect.Sets;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Keeps the players a boss bar is shown to, and sends each player an add, remove or update packet
 * through its connection when the set, the visibility or the bar changes; players without a
 * connection get nothing.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = Sets.newHashSet();
    private final Set<ServerPlayer> unmodifiablePlayers = Collections.unmodifiableSet(this.players);
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    // addPlayer: a player that sees the bar is shown it.
    public void m_6543_(ServerPlayer player) {
        if (this.players.add(player) && this.visible) send(player, ClientboundBossEventPacket.Operation.ADD);
    }

    public void m_6539_(ServerPlayer player) {
        if (this.players.remove(player) && this.visible) send(player, ClientboundBossEventPacket.Operation.REMOVE);
    }

    public void m_7706_() {
        for (ServerPlayer p : List.copyOf(this.players)) m_6539_(p);
    }

    public void m_8321_(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer p : this.players) send(p, visible ? ClientboundBossEventPacket.Operation.ADD : ClientboundBossEventPacket.Operation.REMOVE);
    }

    public Collection<ServerPlayer> m_8324_() {
        return this.unmodifiablePlayers;
    }

    /**
     * Only progress, name and colour changes are broadcast here, while Minecraft's class also
     * broadcasts overlay and flag changes.
     */
    @Override
    public void m_142711_(float progress) {
        if (progress == this.f_146638_) return;
        super.m_142711_(progress);
        broadcastUpdate();
    }

    @Override
    public void m_6456_(Component name) {
        if (name.equals(this.f_18840_)) return;
        super.m_6456_(name);
        broadcastUpdate();
    }

    @Override
    public void m_6451_(BossBarColor color) {
        if (color == this.f_18842_) return;
        super.m_6451_(color);
        broadcastUpdate();
    }

    private void broadcastUpdate() {
        if (this.visible) for (ServerPlayer p : this.players) send(p, ClientboundBossEventPacket.Operation.UPDATE);
    }

    private void send(ServerPlayer player, ClientboundBossEventPacket.Operation operation) {
        if (player.f_8906_ != null) player.f_8906_.m_9829_(ClientboundBossEventPacket.of(operation, this));
    }
}
