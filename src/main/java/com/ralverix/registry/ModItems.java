/*
 * Declares the mod's items in a deferred register under "ralverix": lore relics, weapons, two
 * armor sets, block items, music discs and spawn eggs. Every item is built by a supplier that runs
 * only during item registration, which is why block items can call ModBlocks getters and spawn
 * eggs can hold ModEntities objects. Two helpers share property setups: relic for single-stack
 * fire-resistant items and block for fire-resistant block items. ofTheCitadel lets other code test
 * by identity whether an item belongs to the Citadel group, and its list must be kept in step with
 * the fields it names.
 */
package com.ralverix.registry;

import com.ralverix.item.AmagoiItem;
import com.ralverix.item.AubadeItem;
import com.ralverix.item.BloomwingsItem;
import com.ralverix.item.CinderCageItem;
import com.ralverix.item.EmberwardCompassItem;
import com.ralverix.item.GFMaterials;
import com.ralverix.item.LoreItem;
import com.ralverix.item.MaskItem;
import com.ralverix.item.MooringCompassItem;
import com.ralverix.item.PuppeteersHandItem;
import com.ralverix.item.RegaliaArmorItem;
import com.ralverix.item.SalveItem;
import com.ralverix.item.ShizuriItem;
import com.ralverix.item.VowkeeperArmorItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All Gods Forged items.
 */
public final class ModItems {

    private ModItems() {}

    /**
     * REG must be registered on the mod event bus; until item registration runs, every get() on
     * the fields below throws.
     */
    public static final DeferredRegister<Item> REG =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralverix");

    /** Single-stack, fire-resistant properties of the given rarity. */
    private static Item.Properties relic(Rarity r) {
        // A new Properties is built on each call, so no two items share one mutable builder.
        return new Item.Properties().m_41487_(1).m_41497_(r).m_41486_();
    }

    // ---- Relics -----------------------------------------------------------

    public static final RegistryObject<Item> DAWNLESS_SIGIL =
            REG.register("dawnless_sigil", () -> new LoreItem(relic(Rarity.RARE), 1));

    /**
     * Uses the same chain as relic() but passes 16 instead of 1 to the first call, so relic()
     * cannot be reused here.
     */
    public static final RegistryObject<Item> VOTIVE_EMBER =
            REG.register("votive_ember", () -> new LoreItem(
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON).m_41486_(), 1));

    public static final RegistryObject<Item> EMBERWARD_COMPASS =
            REG.register("emberward_compass", () -> new EmberwardCompassItem(relic(Rarity.UNCOMMON)));

    /**
     * Leaves out the m_41486_() call that relic() ends with, so, going by relic's own comment, the
     * salve is not fire-resistant.
     */
    public static final RegistryObject<Item> CAUTERIZING_SALVE =
            REG.register("cauterizing_salve", () -> new SalveItem(new Item.Properties()
                    .m_41487_(16).m_41497_(Rarity.UNCOMMON)));

    /**
     * Sets no stack size, so the item keeps the Properties default rather than the single stack
     * relic() gives.
     */
    public static final RegistryObject<Item> RALVERIX_EMBER =
            REG.register("ralverix_ember", () -> new LoreItem(
                    new Item.Properties().m_41497_(Rarity.RARE).m_41486_(), 2));

    /**
     * AUBADE is the only item built on GFMaterials.AUBADE.
     */
    public static final RegistryObject<Item> AUBADE =
            REG.register("aubade", () -> new AubadeItem(GFMaterials.AUBADE,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> CINDER_CAGE =
            REG.register("cinder_cage", () -> new CinderCageItem(relic(Rarity.EPIC)));

    // ---- Vowkeeper armor ----------------------------------------------------
    public static final RegistryObject<Item> VOWKEEPER_CROWN =
            REG.register("vowkeeper_crown", () -> new VowkeeperArmorItem(ArmorItem.Type.HELMET,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * The four Vowkeeper pieces share identical properties and differ only in ArmorItem.Type, one
     * per armor slot.
     */
    public static final RegistryObject<Item> VOWKEEPER_CUIRASS =
            REG.register("vowkeeper_cuirass", () -> new VowkeeperArmorItem(ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> VOWKEEPER_TASSETS =
            REG.register("vowkeeper_tassets", () -> new VowkeeperArmorItem(ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> VOWKEEPER_GREAVES =
            REG.register("vowkeeper_greaves", () -> new VowkeeperArmorItem(ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * BLOOMWINGS is the only entry that calls m_41503_.
     */
    public static final RegistryObject<Item> BLOOMWINGS =
            REG.register("bloomwings", () -> new BloomwingsItem(
                    new Item.Properties().m_41503_(648).m_41497_(Rarity.EPIC).m_41486_()));

    // ---- Blocks with items --------------------------------------------------
    public static final RegistryObject<Item> EFFIGY =
            REG.register("effigy_of_the_unfallen", () -> new BlockItem(ModBlocks.EFFIGY.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * RecordItem takes the comparator signal, the sound supplier, properties and the length in
     * ticks; 2304 ticks at 20 per second is 115.2 seconds. The ModSounds object is passed
     * unresolved, so the sound is looked up only when needed.
     */
    public static final RegistryObject<Item> DISC_VIGIL =
            REG.register("music_disc_vigil_of_embers", () -> new RecordItem(13, ModSounds.DISC_VIGIL,
                    relic(Rarity.RARE), 2304));
    /**
     * 2227 ticks is 111.35 seconds; comparator values 13 and 14 keep these discs apart from the
     * Citadel discs at 11 and 12.
     */
    public static final RegistryObject<Item> DISC_REQUIEM =
            REG.register("music_disc_requiem_in_bloom", () -> new RecordItem(14, ModSounds.DISC_REQUIEM,
                    relic(Rarity.RARE), 2227));

    /**
     * Unlike the block() helper, SANCTUM_HEART and EMBER_VEIL skip m_41486_(), so they are not
     * fire-resistant.
     */
    public static final RegistryObject<Item> SANCTUM_HEART =
            REG.register("sanctum_heart", () -> new BlockItem(ModBlocks.SANCTUM_HEART.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> EMBER_VEIL =
            REG.register("ember_veil", () -> new BlockItem(ModBlocks.EMBER_VEIL.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * Each block() call registers under the given name and reads its block only when the supplier
     * runs, so the ModBlocks entry must already be registered by then.
     */
    public static final RegistryObject<Item> EMBERGLASS =
            block("emberglass", ModBlocks.EMBERGLASS, Rarity.COMMON);
    public static final RegistryObject<Item> EMBER_VEINED_BLACKSTONE =
            block("ember_veined_blackstone", ModBlocks.EMBER_VEINED_BLACKSTONE, Rarity.COMMON);
    public static final RegistryObject<Item> SUNRAY_TILE =
            block("sunray_tile", ModBlocks.SUNRAY_TILE, Rarity.COMMON);
    public static final RegistryObject<Item> VIGIL_BRAZIER =
            block("vigil_brazier", ModBlocks.VIGIL_BRAZIER, Rarity.COMMON);
    /**
     * SANCTUM_ALTAR is the only block() item given EPIC rarity in this group.
     */
    public static final RegistryObject<Item> SANCTUM_ALTAR =
            block("sanctum_altar", ModBlocks.SANCTUM_ALTAR, Rarity.EPIC);
    public static final RegistryObject<Item> VIGIL_HEARTH =
            block("vigil_hearth", ModBlocks.VIGIL_HEARTH, Rarity.RARE);
    public static final RegistryObject<Item> VIGIL_TABLET =
            block("vigil_tablet", ModBlocks.VIGIL_TABLET, Rarity.UNCOMMON);

    // ══════════════════════════════════════════════════════════════════════
    // Citadel items (see ofTheCitadel)
    // ══════════════════════════════════════════════════════════════════════

    public static final RegistryObject<Item> STOPPED_HAND =
            REG.register("stopped_hand", () -> new LoreItem(relic(Rarity.RARE), 1));

    /**
     * Unlike VOTIVE_EMBER, PETITION_SLIP stacks to 16 without m_41486_(), so it is not
     * fire-resistant.
     */
    public static final RegistryObject<Item> PETITION_SLIP =
            REG.register("petition_slip", () -> new LoreItem(
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), 1));

    public static final RegistryObject<Item> MOORING_COMPASS =
            REG.register("mooring_compass", () -> new MooringCompassItem(relic(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> STILLED_SPARK =
            REG.register("stilled_spark", () -> new LoreItem(
                    new Item.Properties().m_41497_(Rarity.RARE).m_41486_(), 2));

    /**
     * SHIZURI and AMAGOI are both built on GFMaterials.SHIZURI.
     */
    public static final RegistryObject<Item> SHIZURI =
            REG.register("shizuri", () -> new ShizuriItem(GFMaterials.SHIZURI,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> AMAGOI =
            REG.register("amagoi", () -> new AmagoiItem(GFMaterials.SHIZURI,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * The four Regent pieces mirror the Vowkeeper set with RegaliaArmorItem in place of
     * VowkeeperArmorItem and differ only in ArmorItem.Type.
     */
    public static final RegistryObject<Item> REGENT_COMB =
            REG.register("regent_comb", () -> new RegaliaArmorItem(ArmorItem.Type.HELMET,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> REGENT_HAORI =
            REG.register("regent_haori", () -> new RegaliaArmorItem(ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> REGENT_HAKAMA =
            REG.register("regent_hakama", () -> new RegaliaArmorItem(ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> REGENT_GETA =
            REG.register("regent_geta", () -> new RegaliaArmorItem(ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> MASK_OF_THE_REGENT =
            REG.register("mask_of_the_regent", () -> new MaskItem(relic(Rarity.EPIC)));

    public static final RegistryObject<Item> PUPPETEERS_HAND =
            REG.register("puppeteers_hand", () -> new PuppeteersHandItem(relic(Rarity.EPIC)));

    /**
     * Both Citadel discs run 1280 ticks, which is 64 seconds at 20 ticks per second, and use
     * comparator values 11 and 12.
     */
    public static final RegistryObject<Item> DISC_STILL_HOUR =
            REG.register("music_disc_still_hour", () -> new RecordItem(11, ModSounds.DISC_STILL_HOUR, relic(Rarity.RARE), 1280));
    public static final RegistryObject<Item> DISC_WITHHELD_RAIN =
            REG.register("music_disc_withheld_rain", () -> new RecordItem(12, ModSounds.DISC_WITHHELD_RAIN, relic(Rarity.RARE), 1280));

    /**
     * CITADEL_HEART matches SANCTUM_HEART: EPIC rarity with no m_41486_() call, unlike the block()
     * helper.
     */
    public static final RegistryObject<Item> CITADEL_HEART =
            REG.register("citadel_heart", () -> new BlockItem(ModBlocks.CITADEL_HEART.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> DIAL_TILE =
            block("dial_tile", ModBlocks.DIAL_TILE, Rarity.COMMON);
    public static final RegistryObject<Item> HOUR_ALTAR =
            block("hour_altar", ModBlocks.HOUR_ALTAR, Rarity.EPIC);
    public static final RegistryObject<Item> STILL_LANTERN =
            block("still_lantern", ModBlocks.STILL_LANTERN, Rarity.RARE);
    public static final RegistryObject<Item> KUON_TABLET =
            block("kuon_tablet", ModBlocks.KUON_TABLET, Rarity.UNCOMMON);
    public static final RegistryObject<Item> KUON_MURAL =
            block("kuon_mural", ModBlocks.KUON_MURAL, Rarity.UNCOMMON);

    // Spawn eggs
    public static final RegistryObject<Item> MAELTHIA_SPAWN_EGG =
            REG.register("maelthia_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.MAELTHIA, 0x1B1418, 0xFF8A2B, new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * ForgeSpawnEggItem receives the ModEntities RegistryObject itself, so the entity type is
     * resolved later rather than here; the two hex ints are the egg's background and highlight
     * colours.
     */
    public static final RegistryObject<Item> RAIKO_SPAWN_EGG =
            REG.register("raiko_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.RAIKO, 0x1E1246, 0xFFD36A, new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * EMBLEM stacks to one but has no rarity or fire resistance and is not counted in
     * ofTheCitadel.
     */
    public static final RegistryObject<Item> EMBLEM =
            REG.register("emblem", () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * Compares the argument by reference against each Citadel item, left to right with
     * short-circuit; null or any item not listed returns false. Each get() throws before item
     * registration, so it must be called only after that. RAIKO_SPAWN_EGG is listed but
     * MAELTHIA_SPAWN_EGG is not, and a new Citadel item counts only once it is added here.
     */
    public static boolean ofTheCitadel(Item i) {
        return i == STOPPED_HAND.get() || i == PETITION_SLIP.get() || i == MOORING_COMPASS.get()
                || i == STILLED_SPARK.get()
                || i == SHIZURI.get()
                  || i == AMAGOI.get()
                || i == REGENT_COMB.get()
                  || i == REGENT_HAORI.get() || i == REGENT_HAKAMA.get()
                  || i == REGENT_GETA.get() || i == MASK_OF_THE_REGENT.get()
                || i == PUPPETEERS_HAND.get()
                  || i == DISC_STILL_HOUR.get() || i == DISC_WITHHELD_RAIN.get()
                || i == CITADEL_HEART.get() || i == DIAL_TILE.get()
                  || i == HOUR_ALTAR.get() || i == STILL_LANTERN.get()
                  || i == KUON_TABLET.get() || i == KUON_MURAL.get()
                  || i == RAIKO_SPAWN_EGG.get();
    }

    /** Registers a fire-resistant block item of the given rarity. */
    private static RegistryObject<Item> block(
            String name, RegistryObject<Block> b, Rarity r) {
        // The lambda holds the RegistryObject rather than the Block, so b.get() runs only at item
        // registration, when the block register has been filled.
        return REG.register(name, () -> new BlockItem(b.get(),
                new Item.Properties().m_41497_(r).m_41486_()));
    }
}
