// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo (the host is not served here).
package net.minecraft.advancements;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DisplayInfo {
    private final Component title;
    private final Component description;
    private final ItemStack icon;
    @Nullable
    private final ResourceLocation background;
    private final FrameType frame;
    private final boolean showToast;
    private final boolean announceChat;
    private final boolean hidden;

    public DisplayInfo(ItemStack icon, Component title, Component description, @Nullable ResourceLocation background,
                       FrameType frame, boolean showToast, boolean announceChat, boolean hidden) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.background = background;
        this.frame = frame;
        this.showToast = showToast;
        this.announceChat = announceChat;
        this.hidden = hidden;
    }

    // getTitle
    public Component m_14977_() {
        return title;
    }

    // getFrame
    public FrameType m_14992_() {
        return frame;
    }

    // shouldAnnounceChat
    public boolean m_14996_() {
        return announceChat;
    }

    // fromJson
    public static DisplayInfo m_14981_(JsonObject json) {
        Component title = Component.Serializer.m_130691_(json.get("title"));
        Component description = Component.Serializer.m_130691_(json.get("description"));
        if (title == null || description == null) throw new IllegalArgumentException("Both title and description must be set");
        JsonObject iconJson = json.getAsJsonObject("icon");
        Items.f_41852_.getClass(); // the game's own items register when Items loads
        ResourceLocation iconId = new ResourceLocation(iconJson.get("item").getAsString());
        Item item = BuiltInRegistries.f_257033_.m_7745_(iconId);
        if (item == null) throw new IllegalArgumentException("Unknown item: " + iconId);
        // Unlike this stub, Minecraft ignores "count", so the icon is always one item, and it
        // reads an optional "nbt" tag, which this stub ignores.
        ItemStack icon = new ItemStack(item, iconJson.has("count") ? iconJson.get("count").getAsInt() : 1);
        ResourceLocation background = json.has("background") ? new ResourceLocation(json.get("background").getAsString()) : null;
        FrameType frame = json.has("frame") ? FrameType.m_15549_(json.get("frame").getAsString()) : FrameType.TASK;
        return new DisplayInfo(icon, title, description, background, frame,
                !json.has("show_toast") || json.get("show_toast").getAsBoolean(),
                !json.has("announce_to_chat") || json.get("announce_to_chat").getAsBoolean(),
                json.has("hidden") && json.get("hidden").getAsBoolean());
    }
}
