/*
 * Checks three kinds of mod data on the shared test server. Advancements must be granted when a
 * player does what fires them. The smithing recipes must turn each of four base pieces into its
 * paired Vowkeeper piece and keep its enchantment. Two mod blocks must drop what their loot tables
 * give when a player breaks them. Each test that joins a player closes it in a finally block.
 */
package com.ralverix.advancement;

import static com.ralverix.item.GearRig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import java.util.List;

import com.ralverix.TestServer;
import com.ralverix.item.AubadeItem;
import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** J27: advancements on their events; the smithing recipes and block loot tables at work. */
class GearDataTest {
    static {
        // Starting the server in the static block loads the mod before any test of the class runs.
        TestServer.get();
    }

    @Test
    void anAdvancementIsGrantedWhenItsEventFires() {
        // The cinder cage goes in the off hand; hold spends one tick so both items take effect
        // before the first use.
        Pilgrim c = join(405000.5, 0.5).hold(ModItems.AUBADE.get(), ModItems.CINDER_CAGE.get());
        try {
            assertFalse(c.granted("cinder_cage"));
            // A 5-tick hold and release is the short release: it must fire the cage advancement
            // while the Waltz one stays ungranted.
            c.use(5);
            assertTrue(c.granted("cinder_cage"), "a short release fires the off-hand cage");
            assertFalse(c.granted("waltz"));
            // Holding for WALTZ_CHARGE ticks before the release is the full hold that grants the
            // Waltz.
            c.use(AubadeItem.WALTZ_CHARGE);
            assertTrue(c.granted("waltz"), "a full hold dances the Waltz");
        } finally {
            c.close();
        }
    }

    @Test
    void eachNetheritePieceIsSmithedIntoItsVowkeeperPieceKeepingItsEnchantment() {
        Item[] bases = { Items.f_42480_, Items.f_42481_, Items.f_42482_, Items.f_42483_ };
        Item[] made = { ModItems.VOWKEEPER_CROWN.get(), ModItems.VOWKEEPER_CUIRASS.get(),
                ModItems.VOWKEEPER_TASSETS.get(), ModItems.VOWKEEPER_GREAVES.get() };
        // The two arrays pair by index, so bases[i] must smith into made[i].
        for (int i = 0; i < 4; i++) {
            ItemStack base = new ItemStack(bases[i]);
            base.m_41663_(Enchantments.f_44965_, 4);
            // The slots run template, base, addition, so the ember fills the template slot and the
            // enchanted piece the base slot.
            var table = new SimpleContainer(new ItemStack(ModItems.RALVERIX_EMBER.get()), base, new ItemStack(Items.f_42417_));
            var recipe = S.m_129894_().m_44015_(RecipeType.f_44113_, table, level());
            assertTrue(recipe.isPresent(), "the smithing table finds a recipe for " + base);
            ItemStack out = recipe.get().m_5874_(table, level().m_9598_());
            assertTrue(out.m_150930_(made[i]), base + " became " + out);
            assertEquals(4, EnchantmentHelper.m_44843_(Enchantments.f_44965_, out), "the enchantment is kept");
        }
        // The same shape without the ember in the template slot must match no recipe.
        var noTemplate = new SimpleContainer(new ItemStack(Items.f_42417_), new ItemStack(Items.f_42481_), new ItemStack(Items.f_42417_));
        assertTrue(S.m_129894_().m_44015_(RecipeType.f_44113_, noTemplate, level()).isEmpty(), "no ember, no smithing");
    }

    @Test
    void brokenBlocksDropWhatTheirLootTablesSay() {
        Pilgrim c = join(405100.5, 0.5).hold(Items.f_42393_, null);
        BlockPos stone = BlockPos.m_274561_(405102, Y, 2), glass = stone.m_7918_(0, 0, 3);
        level().m_46597_(stone, ModBlocks.EMBER_VEINED_BLACKSTONE.get().m_49966_());
        level().m_46597_(glass, ModBlocks.EMBERGLASS.get().m_49966_());
        // drops starts empty so the finally block can remove whatever was found, even if an assert
        // fails before the search.
        List<ItemEntity> drops = List.of();
        try {
            assertTrue(c.f_8941_.m_9280_(stone));
            drops = level().m_6443_(ItemEntity.class, new AABB(stone).m_82400_(1), e -> true);
            assertEquals(1, drops.size());
            assertTrue(drops.get(0).m_32055_().m_150930_(ModItems.EMBER_VEINED_BLACKSTONE.get()), "the stone drops itself");

            // The hand is emptied before the glass, so breaking it without silk touch must leave
            // no item.
            c.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            assertTrue(c.f_8941_.m_9280_(glass));
            assertTrue(level().m_6443_(ItemEntity.class, new AABB(glass).m_82400_(1), e -> true).isEmpty(),
                    "emberglass needs silk touch");
        } finally {
            drops.forEach(ItemEntity::m_146870_);
            c.close();
        }
    }
}
