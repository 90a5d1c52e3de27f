// Stand-in for Minecraft's net.minecraft.world.item.Rarity (the host is not served here).
package net.minecraft.world.item;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    public final ChatFormatting f_43028_;
    private final UnaryOperator<Style> styleModifier;

    Rarity(ChatFormatting color) {
        this.f_43028_ = color;
        this.styleModifier = style -> style.m_131157_(color);
    }

    // Forge's accessor.
    public UnaryOperator<Style> getStyleModifier() {
        return styleModifier;
    }
}
