// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap (the host is not served here).
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

/** Here only the rule by which a player sees (tracks) an entity; chunk loading is the level's. */
public class ChunkMap {
    /** The server's view distance, in chunks. */
    public static final int VIEW_DISTANCE = 10;

    private ChunkMap() {
    }

    /** Keeps the chunks within radius of the player's chunk loaded (the host's player chunk tickets). */
    public static void loadAround(ServerPlayer player, int radius) {
        int cx = (int) Math.floor(player.m_20185_()) >> 4, cz = (int) Math.floor(player.m_20189_()) >> 4;
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) player.m_284548_().m_6325_(x, z);
        }
    }

    /**
     * TrackedEntity.updatePlayer: a player tracks an entity of its own level within the smaller of
     * the entity type's tracking range and the view distance, measured on x and z.
     */
    public static boolean isTrackedBy(Entity entity, ServerPlayer player) {
        if (entity == player || entity.m_213877_() || entity.m_9236_() != player.m_9236_()) return false;
        int chunks = entity.m_6095_() != null ? entity.m_6095_().m_20681_() : 10;
        double range = Math.min(chunks, VIEW_DISTANCE) * 16.0;
        double dx = entity.m_20185_() - player.m_20185_(), dz = entity.m_20189_() - player.m_20189_();
        return dx * dx + dz * dz <= range * range;
    }
}
