package com.ralverix.combat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Persistent per-player tallies, kept under the mod's own compound inside the
 * player's persisted NBT data.
 */
public final class PlayerRecord {

    private static final String ROOT = "ralverix";

    public static final String KILLS = "maelthia_kills";
    public static final String CAGE_MISSES = "cage_misses";
    public static final String WINGS_MISSES = "wings_misses";
    public static final String DISCS = "discs";
    public static final String LAST_EMBER_READY = "last_ember_ready";

    private PlayerRecord() {}

    /** The mod's compound in the player's persisted data, created if missing. */
    public static CompoundTag tag(Player player) {
        // Kept under Forge's persisted key, which Forge carries over to the new player on respawn.
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(Player.PERSISTED_NBT_TAG)) {
            data.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!persisted.m_128441_(ROOT)) {
            persisted.m_128365_(ROOT, new CompoundTag());
        }
        // Returns the live compound, so writes to it are saved with the player.
        return persisted.m_128469_(ROOT);
    }

    public static int kills(Player player) {
        return tag(player).m_128451_(KILLS);
    }
}
