/*
 * Defines a drinkable item that takes USE_TICKS to use. Finishing use in m_5922_ clears all
 * Ashbloom stacks and calls m_5634_ and m_7292_ on the entity. It also plays a particle burst and
 * a sound. A player additionally gets a PlayerCombat cauterized deadline, an item cooldown, a stat
 * increment and, as a ServerPlayer, an advancement trigger. One item is then consumed unless the
 * flag f_35937_ is set.
 */
package com.ralverix.item;

import com.ralverix.combat.PlayerCombat;
import com.ralverix.effect.AshbloomEffect;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * The Cauterizing Salve. Drinking it heals 4 health, applies a 15 s effect,
 * burns away every Ashbloom stack, and cauterizes the wound so no new
 * stacks can seed for 8 s.
 */
public class SalveItem extends Item {

    /**
     * Returned by m_8105_ as the use duration: 20 ticks, one second.
     */
    public static final int USE_TICKS = 20;
    public static final int COOLDOWN = 400;   // 20 s
    /**
     * Added to the current game time, so at time 1000 the ward lasts until 1160.
     */
    public static final int WARD_TICKS = 8 * 20; // cauterized: no Ashbloom proc

    public SalveItem(Properties props) { super(props); }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }

    @Override
    public int m_8105_(ItemStack stack) { return USE_TICKS; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The world changes, effects, particles and sound happen only when level.f_46443_ is
        // false.
        if (!level.f_46443_) {
            // Clear every Ashbloom stack, then mend.
            AshbloomEffect.setStacks(entity, 0);
            entity.m_5634_(4.0F);
            // Lasts 300 ticks at amplifier 0.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 15 * 20, 0));
            // The burst is centred at 60% of the entity's height.
            Vfx.burst(level, entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.6, 0),
                    14, 0.2F, 0, 0.4F);
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.SALVE_USE.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
        }
        // Non-players skip the ward, cooldown, stat and trigger and always lose one item.
        if (entity instanceof Player player) {
            if (!level.f_46443_) {
                // Stores an absolute game-time deadline rather than a countdown.
                PlayerCombat.of(player).cauterizedUntil = level.m_46467_() + WARD_TICKS;
            }
            // Applied whatever the value of f_46443_.
            player.m_36335_().m_41524_(this, COOLDOWN);
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            if (player instanceof ServerPlayer sp) {
                CriteriaTriggers.f_10592_.m_23682_(sp, stack);
            }
            // Consumption is skipped when player.m_150110_().f_35937_ is true.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        } else {
            stack.m_41774_(1);
        }
        // The same stack is returned, possibly shrunk to empty.
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
                        TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.cauterizing_salve.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.cauterizing_salve.use")
                .m_130940_(ChatFormatting.GOLD));
    }
}
