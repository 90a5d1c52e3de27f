// Stand-in for Minecraft's net.minecraft.world.Container (the host is not served here).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

// The host's interface declares all of these; the stand-in builds the rest on the first three.
public interface Container {
    // getContainerSize
    int m_6643_();

    // getItem
    ItemStack m_8020_(int slot);

    // setItem
    void m_6836_(int slot, ItemStack stack);

    // setChanged
    default void m_6596_() {
    }
}
