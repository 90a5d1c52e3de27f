/*
 * Item whose tooltip lists a number of translated lines, set in the constructor and keyed off the
 * item's m_5524_ string.
 */
package com.ralverix.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An item with no behaviour of its own; its tooltip shows a number of translated
 * description lines (".desc", ".desc2", ...).
 */
public class LoreItem extends Item {
    private final int lines;

    public LoreItem(Item.Properties props, int lines) {
        super(props);
        this.lines = lines;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> out, TooltipFlag flag) {
        for (int i = 1; i <= lines; i++) {
            String key = m_5524_() + (i == 1 ? ".desc" : ".desc" + i);
            out.add(i == 1
                    ? Component.m_237115_(key).m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)
                    : Component.m_237115_(key).m_130940_(ChatFormatting.GOLD));
        }
    }
}
