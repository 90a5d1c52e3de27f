// Stand-in for Minecraft's net.minecraft.tags.BlockTags (the host is not served here).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Only this one of the game's block tags is defined in this stub.
     */
    public static final TagKey<Block> f_144284_ = create("needs_diamond_tool");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
    }
}
