// Stand-in for Minecraft's net.minecraft.world.item.Items (the host is not served here).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

// Only the items the mod names (plus air and the ingots the vanilla materials repair with).
public class Items {
    // air
    public static final Item f_41852_ = new AirItem(Blocks.f_50016_, new Item.Properties());
    // iron_sword
    public static final Item f_42383_ = new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties());
    // netherite_sword
    public static final Item f_42393_ = new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties().m_41486_());
    // bow
    public static final Item f_42411_ = new BowItem(new Item.Properties().m_41503_(384));
    // arrow
    public static final Item f_42412_ = new ArrowItem(new Item.Properties());
    // gold_ingot
    public static final Item f_42417_ = new Item(new Item.Properties());
    // netherite_ingot
    public static final Item f_42418_ = new Item(new Item.Properties().m_41486_());
    // golden_apple
    public static final Item f_42436_ = new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41489_(new net.minecraft.world.food.FoodProperties.Builder()
            .m_38760_(4).m_38758_(1.2F).m_38765_()
            .effect(() -> new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19605_, 100, 1), 1.0F)
            .effect(() -> new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19617_, 2400, 0), 1.0F).m_38767_()));
    // milk_bucket
    public static final Item f_42455_ = new MilkBucketItem(new Item.Properties().m_41487_(1));
    // netherite_helmet
    public static final Item f_42480_ = new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().m_41486_());
    // netherite_chestplate
    public static final Item f_42481_ = new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41486_());
    // netherite_leggings
    public static final Item f_42482_ = new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41486_());
    // netherite_boots
    public static final Item f_42483_ = new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, new Item.Properties().m_41486_());
    // cooked_beef
    public static final Item f_42580_ = new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder()
            .m_38760_(8).m_38758_(0.8F).m_38767_()));
    // potion
    public static final Item f_42589_ = new PotionItem(new Item.Properties().m_41487_(1));
    // written_book
    public static final Item f_42615_ = new WrittenBookItem(new Item.Properties().m_41487_(16));
    // golden_carrot
    public static final Item f_42677_ = new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder()
            .m_38760_(6).m_38758_(1.2F).m_38767_()));
    // trident
    public static final Item f_42713_ = new TridentItem(new Item.Properties().m_41503_(250));
    // shield
    public static final Item f_42740_ = new ShieldItem(new Item.Properties().m_41503_(336));
    // totem_of_undying
    public static final Item f_42747_ = new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));

    // bucket, lava_bucket, flint_and_steel, fire_charge
    public static final Item f_42446_ = new BucketItem(new Item.Properties().m_41487_(16));
    /**
     * This stub keeps no crafting remainder; in the game a lava bucket burned as fuel or used in
     * crafting leaves an empty bucket.
     */
    public static final Item f_42448_ = new BucketItem(net.minecraft.world.level.material.Fluids.f_76195_,
            new Item.Properties().m_41487_(1));
    public static final Item f_42409_ = new FlintAndSteelItem(new Item.Properties().m_41503_(64));
    public static final Item f_42613_ = new FireChargeItem(new Item.Properties());

    // The items the game registers under their ids: those above, and the plain ones that only the
    // mod's data (loot tables, recipes, advancements) names.
    static {
        register("air", f_41852_);
        register("iron_sword", f_42383_);
        register("netherite_sword", f_42393_);
        register("bow", f_42411_);
        register("arrow", f_42412_);
        register("gold_ingot", f_42417_);
        register("netherite_ingot", f_42418_);
        register("golden_apple", f_42436_);
        register("milk_bucket", f_42455_);
        register("netherite_helmet", f_42480_);
        register("netherite_chestplate", f_42481_);
        register("netherite_leggings", f_42482_);
        register("netherite_boots", f_42483_);
        register("cooked_beef", f_42580_);
        register("potion", f_42589_);
        register("written_book", f_42615_);
        register("golden_carrot", f_42677_);
        register("trident", f_42713_);
        register("shield", f_42740_);
        register("totem_of_undying", f_42747_);
        register("bucket", f_42446_);
        register("lava_bucket", f_42448_);
        register("flint_and_steel", f_42409_);
        register("fire_charge", f_42613_);
        // These are plain items with default properties in this stub; in the game an ender pearl
        // stacks to 16 and is thrown, a glass bottle fills with water, a compass points, a candle
        // places a block and netherite scrap resists fire.
        register("ender_pearl", new Item(new Item.Properties()));
        register("diamond", new Item(new Item.Properties()));
        register("paper", new Item(new Item.Properties()));
        register("candle", new Item(new Item.Properties()));
        register("gold_nugget", new Item(new Item.Properties()));
        register("ink_sac", new Item(new Item.Properties()));
        register("blaze_powder", new Item(new Item.Properties()));
        register("netherite_scrap", new Item(new Item.Properties()));
        register("glass_bottle", new Item(new Item.Properties()));
        register("magma_cream", new Item(new Item.Properties()));
        register("compass", new Item(new Item.Properties()));
        register("feather", new Item(new Item.Properties()));
    }

    private static void register(String id, Item item) {
        ((net.minecraft.core.MappedRegistry<Item>) net.minecraft.core.registries.BuiltInRegistries.f_257033_).m_255290_(
                net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256913_,
                        new net.minecraft.resources.ResourceLocation(id)), item);
    }
}
