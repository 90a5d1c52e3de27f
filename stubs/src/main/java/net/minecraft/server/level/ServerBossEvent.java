// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent (the host is not served here).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import com.google.common.collect.Sets;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = Sets.newHashSet();
    private final Set<ServerPlayer> unmodifiablePlayers = Collections.unmodifiableSet(this.players);
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    // Sending the bar updates to the watching players comes with networking.
    public void m_6543_(ServerPlayer player) {
        this.players.add(player);
    }

    public void m_6539_(ServerPlayer player) {
        this.players.remove(player);
    }

    public void m_7706_() {
        this.players.clear();
    }

    public void m_8321_(boolean visible) {
        this.visible = visible;
    }

    public Collection<ServerPlayer> m_8324_() {
        return this.unmodifiablePlayers;
    }
}
