package com.ralverix.compat;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Mod-specific knowledge about Better Combat (bettercombat).
 * <p>
 * While Better Combat swings, it puts {@link #SWING_MODIFIER} onto the
 * attacker's ATTACK_DAMAGE attribute.
 */
public final class BetterCombatCompat {

    /**
     * The id checked against the loaded mod list; the swing check does nothing without it.
     */
    public static final String MOD_ID = "bettercombat";

    /** Name of the swing-multiplier modifier Better Combat adds to attack damage. */
    static final String SWING_MODIFIER = "COMBO_DAMAGE_MULTIPLIER";

    /**
     * Null until the first loaded() call. Whatever that first call finds is kept for the rest of
     * the run.
     */
    private static Boolean loaded;

    private BetterCombatCompat() {
    }

    public static boolean loaded() {
        if (loaded == null) {
            ModList list = ModList.get();
            loaded = list != null && list.isLoaded(MOD_ID);
        }
        return loaded;
    }

    /** True while Better Combat has its swing multiplier on the player. */
    public static boolean inSwing(Player player) {
        // Without the mod, the attribute scan is skipped entirely.
        if (!loaded()) {
            return false;
        }
        AttributeInstance damage = player.m_21051_(Attributes.f_22281_);
        // A player with no such attribute instance counts as not swinging.
        if (damage == null) {
            return false;
        }
        // This matches by modifier name alone, so any modifier with that name counts as a swing.
        for (AttributeModifier m : damage.m_22122_()) {
            if (SWING_MODIFIER.equals(m.m_22214_())) {
                return true;
            }
        }
        return false;
    }
}
