/*
 * Starts the shared test server, which loads the mod. It then checks that every entry of the mod's
 * item, block, entity and effect registers is found in the matching Forge registry, and that the
 * main creative tab lists the Aubade once its contents are built.
 */
package com.ralverix;

import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModEffects;
import com.ralverix.registry.ModEntities;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModTabs;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** J1: the host loads the mod; its registers fill in order and the tab lists the items. */
class LoadTest {

    @Test
    void theRegistriesHoldWhatTheModRegisters() {
        TestServer.get();
        // Items are checked both ways: the key the registry gives for an item must lead back to
        // that same item, not just exist.
        ModItems.REG.getEntries().forEach(i -> assertEquals(i.get(),
                ForgeRegistries.ITEMS.getValue(ForgeRegistries.ITEMS.getKey(i.get()))));
        ModBlocks.REG.getEntries().forEach(b -> assertNotNull(ForgeRegistries.BLOCKS.getKey(b.get())));
        ModEntities.REG.getEntries().forEach(e -> assertNotNull(ForgeRegistries.ENTITY_TYPES.getKey(e.get())));
        ModEffects.REG.getEntries().forEach(e -> assertNotNull(ForgeRegistries.MOB_EFFECTS.getKey(e.get())));
        ModTabs.MAIN.get().m_269498_(new CreativeModeTab.ItemDisplayParameters()); // as the creative inventory asks
        var shown = ModTabs.MAIN.get().m_260957_().stream().map(ItemStack::m_41720_).toList();
        assertTrue(shown.contains(ModItems.AUBADE.get()), "the creative tab lists the items");
    }
}
