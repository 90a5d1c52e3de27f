/*
 * Fires an ember crescent on use and then locks every cage behind a shared cooldown. Both the
 * item's own use and the Aubade's short release go through tryFire, which checks the stack and the
 * cooldown, fires, starts the cooldown, counts a use stat and triggers the advancement criterion.
 * holds lets other code ask whether a cage is carried in either hand.
 */
package com.ralverix.item;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.combat.EmberCrescent;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Cinder Cage — fires an ember crescent on use, on a cooldown.
 */
public class CinderCageItem extends Item {
    /** Cage cooldown in ticks. */
    public static final int COOLDOWN = 60;

    public CinderCageItem(Properties props) { super(props); }

    /** Fire the cage's ember crescent (also used by the Aubade's short release).
     * @return true if it fired off cooldown. */
    public static boolean tryFire(ServerPlayer player, ItemStack cage) {
        // Rejects any stack that is not a cage, such as an empty or unrelated offhand item passed
        // in by the Aubade, before anything else runs.
        if (!(cage.m_41720_() instanceof CinderCageItem item)) return false;
        // The cooldown is tracked per item rather than per stack, so one firing blocks every cage
        // the player carries.
        if (player.m_36335_().m_41519_(item)) return false;
        EmberCrescent.fire(player);
        // The cooldown starts only after a successful fire: 60 ticks, three seconds at the normal
        // tick rate.
        player.m_36335_().m_41524_(item, COOLDOWN);
        player.m_36246_(Stats.f_12982_.m_12902_(item));
        GFCriteria.trigger(player, "cage_fired");
        return true;
    }

    /** True if the player holds a Cinder Cage in either hand. */
    public static boolean holds(Player player) {
        return player.m_21205_().m_41720_() instanceof CinderCageItem
                || player.m_21206_().m_41720_() instanceof CinderCageItem;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        // Only the server fires; the client skips tryFire but still swings and reports success, so
        // the hand animation plays on both sides.
        if (player instanceof ServerPlayer sp) tryFire(sp, stack);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.cinder_cage.lore").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.cinder_cage.cast").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.cinder_cage.kindle").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.cinder_cage.ward").m_130940_(ChatFormatting.GOLD));
    }
}
