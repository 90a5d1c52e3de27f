// Stand-in for Minecraft's net.minecraft.world.item.Item (the host is not served here).
package net.minecraft.world.item;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

// The Forge hooks (IForgeItem's default methods) the mod overrides sit directly on this class.
public class Item implements ItemLike {
    protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

    final Rarity f_41369_;
    final int f_41370_;
    final int f_41371_;
    final boolean f_41372_;
    @Nullable
    private final net.minecraft.world.food.FoodProperties f_41377_;
    @Nullable
    private String f_41373_;

    public Item(Item.Properties props) {
        this.f_41369_ = props.rarity;
        this.f_41370_ = props.maxStackSize;
        this.f_41371_ = props.maxDamage;
        this.f_41372_ = props.isFireResistant;
        this.f_41377_ = props.foodProperties;
    }

    // isEdible
    public boolean m_41472_() {
        return f_41377_ != null;
    }

    // getFoodProperties
    @Nullable
    public net.minecraft.world.food.FoodProperties m_41473_() {
        return f_41377_;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public int getMaxStackSize(ItemStack stack) {
        return f_41370_;
    }

    public String m_5524_() {
        if (f_41373_ == null) {
            ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(this);
            f_41373_ = key == null ? "item.unregistered_sadface"
                    : "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return f_41373_;
    }

    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5524_());
    }

    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) {
            return f_41369_;
        }
        return switch (f_41369_) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> f_41369_;
        };
    }

    // useOn: what the item does used on a block; nothing, unless the item says.
    public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        return InteractionResult.PASS;
    }

    // use: food is eaten when the player may eat (hungry, or it can always be eaten); else nothing.
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_41472_()) return new InteractionResultHolder<>(InteractionResult.PASS, stack);
        if (!player.m_36391_(f_41377_.m_38747_())) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    // finishUsingItem: food is eaten.
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return m_41472_() ? entity.m_5584_(level, stack) : stack;
    }

    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
    }

    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public UseAnim m_6164_(ItemStack stack) {
        return m_41472_() ? UseAnim.EAT : UseAnim.NONE;
    }

    // getUseDuration: food takes 32 ticks to eat.
    public int m_8105_(ItemStack stack) {
        // Fast food is not told apart in this stub, which always gives 32; the game gives 16 ticks
        // for fast food and 32 for other food.
        return m_41472_() ? 32 : 0;
    }

    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        return false;
    }

    public int m_6473_() {
        return 0;
    }

    public boolean m_5812_(ItemStack stack) {
        return stack.m_41793_();
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return m_7167_(slot);
    }

    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        return false;
    }

    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity wearer) {
        return stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == ArmorMaterials.GOLD;
    }

    // Forge: whether the item can do the tool action (shields: SHIELD_BLOCK).
    public boolean canPerformAction(ItemStack stack, net.minecraftforge.common.ToolAction action) {
        return false;
    }

    // Forge: a worn head item that keeps endermen from being angered by the wearer's gaze (the host's carved pumpkin).
    public boolean isEnderMask(ItemStack stack, Player player, net.minecraft.world.entity.monster.EnderMan enderMan) {
        // Always false in this stub, for the carved pumpkin too, unlike Forge's default.
        return false;
    }

    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        return false;
    }

    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        return false;
    }

    @Nullable
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return null;
    }

    /**
     * This stub's constructor never calls this; Forge's Item constructor calls it on the client.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(this);
        return key == null ? getClass().getSimpleName() : key.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean isFireResistant;
        @Nullable
        net.minecraft.world.food.FoodProperties foodProperties;

        // food
        public Item.Properties m_41489_(net.minecraft.world.food.FoodProperties food) {
            this.foodProperties = food;
            return this;
        }

        public Item.Properties m_41487_(int maxStackSize) {
            if (maxDamage > 0) {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Item.Properties m_41499_(int maxDamage) {
            return this.maxDamage == 0 ? m_41503_(maxDamage) : this;
        }

        public Item.Properties m_41503_(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Item.Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Item.Properties m_41486_() {
            this.isFireResistant = true;
            return this;
        }
    }
}
