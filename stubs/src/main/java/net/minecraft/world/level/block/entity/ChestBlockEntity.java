// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity (the host is not served here).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

// Twenty-seven slots, saved as the host saves them ("Items": {Slot, id, Count, tag}) unless a loot
// table is still waiting to fill them.
public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(27, ItemStack.f_41583_));

    /**
     * Always takes the CHEST type; the game also has a constructor taking the type, which its
     * trapped chest uses.
     */
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58918_, pos, state);
    }

    @Override
    protected List<ItemStack> m_7086_() {
        return items;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        Collections.fill(items, ItemStack.f_41583_);
        if (m_59631_(tag)) return;
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = (CompoundTag) list.get(i);
            int s = slot.m_128445_("Slot") & 255;
            if (s < items.size()) items.set(s, ItemStack.m_41712_(slot));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (m_59634_(tag)) return;
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag slot = new CompoundTag();
            slot.m_128344_("Slot", (byte) i);
            list.add(items.get(i).m_41739_(slot));
        }
        tag.m_128365_("Items", list);
    }
}
