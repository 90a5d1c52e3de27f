// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries (the host is not served here).
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    // Wraps the game's block registry, as Forge's does: one registry, vanilla blocks included.
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(
            (net.minecraft.core.MappedRegistry<Block>) net.minecraft.core.registries.BuiltInRegistries.f_256975_);
    /**
     * These registries start empty and hold only what is registered through them, unlike Forge's
     * ITEMS through ATTRIBUTES, which wrap the game's registries and include the vanilla entries.
     */
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>();
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>();
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>();
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>();
}
