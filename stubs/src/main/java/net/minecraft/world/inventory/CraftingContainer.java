// Stand-in for Minecraft's net.minecraft.world.inventory.CraftingContainer (the host is not served here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

// A crafting grid: slot x + y * width.
public interface CraftingContainer extends Container {
    // getWidth
    int m_39347_();

    // getHeight
    int m_39346_();
}
