// Stand-in for Minecraft's net.minecraft.tags.ItemTags (the host is not served here).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Only two item tags exist here, whereas Minecraft's ItemTags declares many.
 */
public final class ItemTags {
    public static final TagKey<Item> f_13158_ = create("music_discs");
    public static final TagKey<Item> f_265942_ = create("trimmable_armor");

    private ItemTags() {}

    private static TagKey<Item> create(String name) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name));
    }
}
