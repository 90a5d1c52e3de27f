// Stand-in for Minecraft's net.minecraft.world.item.PotionItem (the host is not served here).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;

// Drunk in 32 ticks: the potion's effects, and the glass bottle back.
public class PotionItem extends Item {
    public PotionItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        Player player = entity instanceof Player p ? p : null;
        if (player instanceof ServerPlayer sp) net.minecraft.advancements.CriteriaTriggers.f_10592_.m_23682_(sp, stack);
        if (!level.f_46443_) {
            // Instant effects such as healing are added as lasting effects in this stub; the game
            // applies them at once and adds copies of the rest.
            for (MobEffectInstance effect : PotionUtils.m_43547_(stack)) entity.m_7292_(effect);
        }
        boolean creative = player != null && player.m_150110_().f_35937_;
        if (!creative) {
            if (player != null) stack.m_41774_(1);
            ItemStack bottle = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("glass_bottle")));
            if (stack.m_41619_()) return bottle;
            if (player != null) player.m_150109_().m_36054_(bottle);
        }
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }
}
