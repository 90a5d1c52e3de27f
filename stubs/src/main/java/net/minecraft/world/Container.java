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

    // isEmpty
    default boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }

    // removeItem: up to count from the slot, as a new stack.
    default ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        m_6596_();
        return taken;
    }

    // setChanged
    default void m_6596_() {
    }
}
