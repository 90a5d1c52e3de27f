package com.ralverix.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What caliber a landing hit is, so every hook that cares reads the same answer.
 */
public final class StrikeWeight {

    /** The weight of a hit as it lands. */
    public enum Kind {
        /** A melee swing at 0.9 charge or less. */
        LIGHT,
        /** A melee swing above 0.9 charge, or a direct player hit with no matching swing record. */
        FULL,
        /** A melee swing flagged as critical. */
        CRITICAL,
        /** An arrow that is not a critical arrow. */
        ARROW,
        /** A critical arrow. */
        ARROW_FULL,
        /** A thrown trident. */
        TRIDENT,
        /**
         * A player's hit landing inside {@link #ability}, or a direct hit with no matching
         * swing record while holding one of this mod's items.
         */
        ABILITY,
        /** Anything else. */
        OTHER;

        /** Hits that count as heavy. */
        public boolean heavy() {
            return this == FULL || this == CRITICAL || this == ARROW_FULL || this == TRIDENT
                    || this == ABILITY;
        }

        /** Direct melee swings. */
        public boolean melee() {
            return this == LIGHT || this == FULL || this == CRITICAL;
        }
    }

    /** A player's last swing: the tick, the target's id, the charge and whether it was critical. */
    private static final class Swing {
        /**
         * Long.MIN_VALUE never equals a game tick, so a new record matches no hit.
         */
        long tick = Long.MIN_VALUE;
        int target;
        float charge;
        boolean crit;
    }

    /**
     * One record per player; each swing overwrites the last.
     */
    private static final Map<UUID, Swing> SWINGS = new HashMap<>();

    /**
     * How deep the ability context runs. A depth rather than a flag, so a nested
     * ability ending does not clear the outer one.
     */
    private static int abilityDepth = 0;

    /** Runs {@code hits} with every player-owned hit classified as {@link Kind#ABILITY}. */
    public static void ability(Runnable hits) {
        // The depth is static and shared by all players; the finally restores it even if hits
        // throws.
        abilityDepth++;
        try {
            hits.run();
        } finally {
            abilityDepth--;
        }
    }

    /** Records a swing at {@code target}: this tick, the target's id and the current charge. */
    public static void swingStarted(Player player, Entity target) {
        Swing s = SWINGS.computeIfAbsent(player.m_20148_(), id -> new Swing());
        s.tick = player.m_9236_().m_46467_();
        s.target = target.m_19879_();
        s.charge = player.m_36403_(0.5f);
        s.crit = false;
    }

    /** Marks this tick's swing at {@code target} as critical or not. */
    public static void swingCrit(Player player, Entity target, boolean crit) {
        Swing s = SWINGS.get(player.m_20148_());
        // Only a swing from this tick at this same target is updated; anything else is ignored.
        if (s != null && s.tick == player.m_9236_().m_46467_() && s.target == target.m_19879_()) {
            s.crit = crit;
        }
    }

    /** The charge of {@code player}'s swing at {@code target} this tick, or 1.0 when there is none. */
    public static float charge(Player player, Entity target) {
        Swing s = SWINGS.get(player.m_20148_());
        // With no matching swing, the hit counts as full charge.
        return s != null && s.tick == player.m_9236_().m_46467_() && s.target == target.m_19879_()
                ? s.charge : 1.0f;
    }

    /** Classify the hit as it lands. */
    public static Kind classify(DamageSource source, Entity target) {
        Entity direct = source.m_7640_();
        Entity owner = source.m_7639_();
        // The ability context outranks every other rule, arrows and tridents included, for any
        // player-owned hit.
        if (abilityDepth > 0 && owner instanceof Player) {
            return Kind.ABILITY;
        }
        // Tested before AbstractArrow, which ThrownTrident extends; swapped, tridents would read
        // as arrows.
        if (direct instanceof ThrownTrident) {
            return Kind.TRIDENT;
        }
        if (direct instanceof AbstractArrow arrow) {
            return arrow.m_36792_() ? Kind.ARROW_FULL : Kind.ARROW;
        }
        if (owner instanceof Player p && direct == p) {
            Swing s = SWINGS.get(p.m_20148_());
            // A swing counts only if it was recorded this tick against this target id.
            if (s != null && s.tick == p.m_9236_().m_46467_() && s.target == target.m_19879_()) {
                if (s.crit) return Kind.CRITICAL;
                // A charge of exactly 0.9 is LIGHT.
                return s.charge > 0.9f ? Kind.FULL : Kind.LIGHT;
            }
            // A direct hit with no matching swing: this mod's held item makes it ABILITY, anything
            // else FULL.
            return ownWeapon(p.m_21205_()) ? Kind.ABILITY : Kind.FULL;
        }
        return Kind.OTHER;
    }

    /** Whether {@code stack} is an item registered by this mod. */
    private static boolean ownWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Compared with the mod id as namespace; an empty hand was already ruled out.
        return key != null && "ralverix".equals(key.m_135827_());
    }

    /** Forgets a player's swing record. */
    public static void forget(Player player) {
        SWINGS.remove(player.m_20148_());
    }

    /** Drops every swing record and resets the ability depth. */
    public static void clearAll() {
        SWINGS.clear();
        abilityDepth = 0;
    }

    private StrikeWeight() {
    }
}
