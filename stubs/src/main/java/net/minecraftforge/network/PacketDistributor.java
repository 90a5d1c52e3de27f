// Stand-in for Forge's net.minecraftforge.network.PacketDistributor (the host is not served here).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Names who a message goes to. Each target resolves to the server's players it names; the packet goes
 * to each one's connection. A player without one (a fake player, or any player on a server with no
 * client in the process) has nobody to deliver to.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((server, p) -> List.of(p));
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(PacketDistributor::near);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((server, e) -> tracking(e, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((server, e) -> tracking(e, true));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((server, none) -> server.m_6846_().m_11314_());

    private final BiFunction<MinecraftServer, T, List<ServerPlayer>> players;

    private PacketDistributor(BiFunction<MinecraftServer, T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return server == null ? List.of() : players.apply(server, input.get());
        });
    }

    private static List<ServerPlayer> near(MinecraftServer server, TargetPoint tp) {
        List<ServerPlayer> out = new ArrayList<>();
        ServerLevel level = server.m_129880_(tp.dim);
        if (level == null) return out;
        for (ServerPlayer p : level.m_6907_()) {
            if (p == tp.excluded) continue;
            double dx = tp.x - p.m_20185_(), dy = tp.y - p.m_20186_(), dz = tp.z - p.m_20189_();
            if (dx * dx + dy * dy + dz * dz < tp.r2) out.add(p);
        }
        return out;
    }

    private static List<ServerPlayer> tracking(Entity entity, boolean andSelf) {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return out;
        for (ServerPlayer p : level.m_6907_()) {
            if (andSelf && p == entity || ChunkMap.isTrackedBy(entity, p)) out.add(p);
        }
        return out;
    }

    /** A point, a squared radius around it and a level; one player may be left out. */
    public static final class TargetPoint {
        private final ServerPlayer excluded;
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** Sends the packet to each player named that has a connection. */
        public void send(Packet<?> packet) {
            for (ServerPlayer p : players.get()) {
                if (p.f_8906_ != null) p.f_8906_.m_9829_(packet);
            }
        }
    }
}
