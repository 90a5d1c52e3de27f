// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (the host is not served here).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    private BuiltInRegistries() {}

    // Empty until the registry layer fills them.
    public static final Registry<EntityType<?>> f_256780_ = new MappedRegistry<>(key("entity_type"));
    // BLOCK: Forge's BLOCKS registry wraps it; the game's blocks enter it when Blocks loads.
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = new MappedRegistry<>(Registries.f_256747_);
    public static final Registry<Item> f_257033_ = new MappedRegistry<>(Registries.f_256913_);
    public static final Registry<CreativeModeTab> f_279662_ = new MappedRegistry<>(Registries.f_279569_);
    // STRUCTURE_TYPE, STRUCTURE_PIECE: the data layer reads structures through their types.
    public static final Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE =
            new MappedRegistry<>(Registries.f_256938_);
    public static final Registry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> STRUCTURE_PIECE =
            new MappedRegistry<>(Registries.f_256786_);

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }
}
