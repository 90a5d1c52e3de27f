/*
 * Registers three block entity types in the "ralverix" namespace, each bound to exactly one block
 * from ModBlocks. The suppliers read that block through RegistryObject.get() only when the
 * register fires. Forge registers blocks before block entity types, so the blocks exist by the
 * time these suppliers run. Each builder ends with null, the data-fixer type argument.
 */
package com.ralverix.registry;

import com.ralverix.arena.CitadelHeartBlockEntity;
import com.ralverix.arena.SanctumHeartBlockEntity;
import com.ralverix.block.EffigyBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    private ModBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> REG =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralverix");

    /**
     * The registry name of each type matches that of its block in ModBlocks, such as
     * "sanctum_heart" and "effigy_of_the_unfallen".
     */
    public static final RegistryObject<BlockEntityType<SanctumHeartBlockEntity>> SANCTUM_HEART =
            REG.register("sanctum_heart", () -> BlockEntityType.Builder
                    .m_155273_(SanctumHeartBlockEntity::new, new Block[]{ModBlocks.SANCTUM_HEART.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<EffigyBlockEntity>> EFFIGY =
            REG.register("effigy_of_the_unfallen", () -> BlockEntityType.Builder
                    .m_155273_(EffigyBlockEntity::new, new Block[]{ModBlocks.EFFIGY.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<CitadelHeartBlockEntity>> CITADEL_HEART =
            REG.register("citadel_heart", () -> BlockEntityType.Builder
                    .m_155273_(CitadelHeartBlockEntity::new, new Block[]{ModBlocks.CITADEL_HEART.get()}).m_58966_(null));
}
