// Stand-in for Minecraft's net.minecraft.world.item.Items (the host is not served here).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

// Only the items the mod names (plus air and the ingots the vanilla materials repair with).
// Food properties are left out.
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
    public static final Item f_42436_ = new Item(new Item.Properties().m_41497_(Rarity.RARE));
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
    public static final Item f_42580_ = new Item(new Item.Properties());
    // potion
    public static final Item f_42589_ = new PotionItem(new Item.Properties().m_41487_(1));
    // written_book
    public static final Item f_42615_ = new WrittenBookItem(new Item.Properties().m_41487_(16));
    // golden_carrot
    public static final Item f_42677_ = new Item(new Item.Properties());
    // trident
    public static final Item f_42713_ = new TridentItem(new Item.Properties().m_41503_(250));
    // shield
    public static final Item f_42740_ = new ShieldItem(new Item.Properties().m_41503_(336));
    // totem_of_undying
    public static final Item f_42747_ = new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
}
