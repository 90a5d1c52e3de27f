// Stand-in for Minecraft's net.minecraft.advancements.FrameType (the host is not served here).
package net.minecraft.advancements;

import net.minecraft.ChatFormatting;

/**
 * Minecraft's frame types also carry a texture offset and a display name; this stub keeps neither.
 */
public enum FrameType {
    TASK("task", ChatFormatting.GREEN),
    CHALLENGE("challenge", ChatFormatting.DARK_PURPLE),
    GOAL("goal", ChatFormatting.GREEN);

    private final String name;
    private final ChatFormatting chatColor;

    FrameType(String name, ChatFormatting chatColor) {
        this.name = name;
        this.chatColor = chatColor;
    }

    // getName
    public String m_15548_() {
        return name;
    }

    // getChatColor
    public ChatFormatting m_15552_() {
        return chatColor;
    }

    // byName
    public static FrameType m_15549_(String name) {
        for (FrameType t : values()) {
            if (t.name.equals(name)) return t;
        }
        throw new IllegalArgumentException("Unknown frame type: " + name);
    }
}
