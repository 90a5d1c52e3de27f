/*
 * Builds the mod's creative tab from the item register. It adds every ModItems entry except the
 * emblem, in the order getEntries yields them, and inserts the citadel ledger right after the
 * mural. New items therefore show up without any edit here.
 */
package com.ralverix.registry;

import com.ralverix.arena.CitadelRewards;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The single creative tab. The emblem is its icon and is left out of the row. */
public final class ModTabs {
    private ModTabs() {}

    public static final DeferredRegister<CreativeModeTab> REG =
            DeferredRegister.create(Registries.f_279569_, "ralverix");

    /**
     * The icon is given as a lambda, so ModItems.EMBLEM.get() is called only when the icon is
     * needed, not while the tab is registered.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = REG.register("ralverix",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.ralverix"))
                    .m_257737_(() -> new ItemStack(ModItems.EMBLEM.get()))
                    .m_257501_((params, out) -> {
                        for (RegistryObject<Item> item : ModItems.REG.getEntries()) {
                            // The == test works because getEntries yields the same RegistryObject
                            // instances held in ModItems' fields. A separately made handle for the
                            // same id would not match.
                            if (item == ModItems.EMBLEM) continue; // already the icon
                            out.m_246326_(item.get());
                            // the ledger follows the mural
                            if (item == ModItems.KUON_MURAL) {
                                // This runs on each pass of the generator, so the ledger shown is
                                // whatever CitadelRewards.ledger() returns at that time.
                                out.m_246342_(CitadelRewards.ledger());
                            }
                        }
                    })
                    .m_257652_());
}
