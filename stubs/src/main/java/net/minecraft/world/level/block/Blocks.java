// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

// Only the blocks the mod names. The host gives each its full properties (strength, sound, light, shape);
// here they are plain instances of the right class with default properties.
public class Blocks {
    // Base of the crimson stairs; the mod does not name it.
    private static final Block CRIMSON_PLANKS = new Block(of());

    public static final Block f_50016_ = new Block(of().m_280170_().m_60910_().m_222994_().air()); // AIR
    public static final Block f_50069_ = new Block(of()); // STONE
    public static final Block f_50228_ = new Block(of()); // DIORITE
    public static final Block f_50281_ = new Block(of()); // POLISHED_DIORITE
    public static final Block f_50064_ = new Block(of()); // CUT_SANDSTONE
    public static final Block f_50074_ = new Block(of()); // GOLD_BLOCK
    public static final Block f_50080_ = new Block(of().m_60913_(50.0F, 1200.0F)); // OBSIDIAN
    /**
     * A plain Block here, without the spreading, ageing or burning of Minecraft's FireBlock.
     */
    public static final Block f_50083_ = new Block(of().m_60910_()); // FIRE
    public static final Block f_50087_ = new ChestBlock(of()); // CHEST
    public static final Block f_50134_ = new Block(of().m_60978_(0.4F)); // NETHERRACK
    public static final Block f_50138_ = new RotatedPillarBlock(of()); // POLISHED_BASALT
    public static final Block f_50148_ = glass(); // ORANGE_STAINED_GLASS
    public static final Block f_50155_ = new LadderBlock(of()); // LADDER
    /**
     * A plain RotatedPillarBlock; Minecraft's ChainBlock adds its thin shape and waterlogging.
     */
    public static final Block f_50184_ = new RotatedPillarBlock(of()); // CHAIN
    public static final Block f_50204_ = glass(); // YELLOW_STAINED_GLASS
    public static final Block f_50210_ = glass(); // PURPLE_STAINED_GLASS
    public static final Block f_50214_ = glass(); // RED_STAINED_GLASS
    public static final Block f_50259_ = new Block(of().m_60913_(3.0F, 9.0F)); // END_STONE
    public static final Block f_50282_ = new Block(of()); // CHISELED_QUARTZ_BLOCK
    /**
     * A bare CrossCollisionBlock with the pane's sizes; Minecraft's StainedGlassPaneBlock also
     * carries its dye colour.
     */
    public static final Block f_50303_ = new CrossCollisionBlock(1.0F, 1.0F, 16.0F, 16.0F, 16.0F, of().m_60955_()); // WHITE_STAINED_GLASS_PANE
    /**
     * A plain RotatedPillarBlock, without the reduced fall damage of Minecraft's HayBlock.
     */
    public static final Block f_50335_ = new RotatedPillarBlock(of().m_278183_()); // HAY_BLOCK
    /**
     * A plain Block rather than Minecraft's CarpetBlock, which gives the carpet its thin shape.
     */
    public static final Block f_50350_ = new Block(of().m_278183_()); // RED_CARPET
    public static final Block f_50354_ = new Block(of()); // PACKED_ICE
    public static final Block f_50366_ = new CrossCollisionBlock(1.0F, 1.0F, 16.0F, 16.0F, 16.0F, of().m_60955_()); // PURPLE_STAINED_GLASS_PANE
    /**
     * Built without a dye colour; Minecraft's WallBannerBlock takes one, white for this block.
     */
    public static final Block f_50430_ = new WallBannerBlock(of().m_278183_().m_60910_()); // WHITE_WALL_BANNER
    public static final Block f_50441_ = new RotatedPillarBlock(of()); // PURPUR_PILLAR
    public static final Block f_50443_ = new Block(of()); // END_STONE_BRICKS
    /**
     * A plain Block, lacking the stepping damage of Minecraft's MagmaBlock.
     */
    public static final Block f_50450_ = new Block(of()); // MAGMA_BLOCK
    public static final Block f_50452_ = new Block(of()); // RED_NETHER_BRICKS
    public static final Block f_50470_ = new Block(of()); // SMOOTH_STONE
    public static final Block f_50471_ = new Block(of()); // SMOOTH_SANDSTONE
    public static final Block f_50472_ = new Block(of()); // SMOOTH_QUARTZ
    public static final Block f_50489_ = new EndRodBlock(of()); // END_ROD
    public static final Block f_50492_ = new Block(of()); // PURPUR_BLOCK
    public static final Block f_50568_ = new Block(of()); // BLUE_ICE
    public static final Block f_50614_ = new WallBlock(of()); // END_STONE_BRICK_WALL
    public static final Block f_50615_ = new WallBlock(of()); // DIORITE_WALL
    public static final Block f_50632_ = new StairBlock(f_50281_.m_49966_(), of()); // POLISHED_DIORITE_STAIRS
    public static final Block f_50637_ = new StairBlock(f_50472_.m_49966_(), of()); // SMOOTH_QUARTZ_STAIRS
    public static final Block f_50646_ = new SlabBlock(of()); // POLISHED_DIORITE_SLAB
    public static final Block f_50650_ = new SlabBlock(of()); // SMOOTH_QUARTZ_SLAB
    public static final Block f_50663_ = new TrapDoorBlock(of()); // CRIMSON_TRAPDOOR
    public static final Block f_50667_ = new StairBlock(CRIMSON_PLANKS.m_49966_(), of()); // CRIMSON_STAIRS
    public static final Block f_50680_ = new BellBlock(of()); // BELL
    public static final Block f_50681_ = new LanternBlock(of()); // LANTERN
    public static final Block f_50682_ = new LanternBlock(of()); // SOUL_LANTERN
    public static final Block f_50706_ = new Block(of()); // GILDED_BLACKSTONE
    public static final Block f_50708_ = new SlabBlock(of()); // POLISHED_BLACKSTONE_SLAB
    /**
     * A plain Block, without the pressing and redstone signal of Minecraft's ButtonBlock.
     */
    public static final Block f_50710_ = new Block(of().m_60910_()); // POLISHED_BLACKSTONE_BUTTON
    public static final Block f_50713_ = new Block(of()); // CRACKED_NETHER_BRICKS
    public static final Block f_50714_ = new Block(of()); // QUARTZ_BRICKS
    public static final Block f_50730_ = new Block(of()); // BLACKSTONE
    public static final Block f_50734_ = new Block(of()); // POLISHED_BLACKSTONE
    public static final Block f_50735_ = new Block(of()); // POLISHED_BLACKSTONE_BRICKS
    public static final Block f_50736_ = new Block(of()); // CRACKED_POLISHED_BLACKSTONE_BRICKS
    public static final Block f_50737_ = new Block(of()); // CHISELED_POLISHED_BLACKSTONE
    public static final Block f_50738_ = new SlabBlock(of()); // POLISHED_BLACKSTONE_BRICK_SLAB
    public static final Block f_50739_ = new StairBlock(f_50735_.m_49966_(), of()); // POLISHED_BLACKSTONE_BRICK_STAIRS
    public static final Block f_50740_ = new WallBlock(of()); // POLISHED_BLACKSTONE_BRICK_WALL
    public static final Block f_50752_ = new Block(of().m_60913_(-1.0F, 3600000.0F)); // BEDROCK
    public static final Block f_49991_ = new LiquidBlock(net.minecraft.world.level.material.Fluids.f_76195_,
            of().m_60910_().m_60913_(100.0F, 100.0F).m_60953_(s -> 15).m_222994_().m_280170_()); // LAVA
    public static final Block f_50039_ = new net.minecraft.world.level.block.piston.PistonBaseBlock(
            of().m_60978_(1.5F).m_278166_(net.minecraft.world.level.material.PushReaction.BLOCK)); // PISTON
    public static final Block f_50040_ = new net.minecraft.world.level.block.piston.PistonHeadBlock(
            of().m_60978_(1.5F).m_222994_().m_278166_(net.minecraft.world.level.material.PushReaction.BLOCK)); // PISTON_HEAD
    public static final Block f_50330_ = new PoweredBlock(of().m_60913_(5.0F, 6.0F)); // REDSTONE_BLOCK
    // The ground of the stand-in's flat overworld.
    public static final Block f_50493_ = new Block(of().m_60978_(0.5F)); // DIRT
    /**
     * A plain Block, without the spreading and decay of Minecraft's GrassBlock.
     */
    public static final Block f_50440_ = new Block(of().m_60978_(0.6F)); // GRASS_BLOCK
    public static final Block f_152480_ = new LightBlock(of().m_60910_()); // LIGHT
    public static final Block f_152483_ = new CandleBlock(of()); // WHITE_CANDLE
    /**
     * A plain Block rather than Minecraft's AmethystBlock, which chimes when a projectile hits it.
     */
    public static final Block f_152490_ = new Block(of()); // AMETHYST_BLOCK
    public static final Block f_152497_ = new Block(of()); // CALCITE
    public static final Block f_152523_ = new CandleBlock(of()); // RED_CANDLE
    /**
     * A plain Block, without the bone-meal growth of Minecraft's MossBlock.
     */
    public static final Block f_152544_ = new Block(of()); // MOSS_BLOCK
    /**
     * A plain Block rather than Minecraft's RootedDirtBlock, which grows hanging roots under bone
     * meal.
     */
    public static final Block f_152549_ = new Block(of()); // ROOTED_DIRT
    public static final Block f_152555_ = new Block(of()); // POLISHED_DEEPSLATE
    public static final Block f_152559_ = new Block(of()); // DEEPSLATE_TILES
    public static final Block f_152560_ = new StairBlock(f_152559_.m_49966_(), of()); // DEEPSLATE_TILE_STAIRS
    public static final Block f_152561_ = new SlabBlock(of()); // DEEPSLATE_TILE_SLAB
    public static final Block f_152587_ = new LightningRodBlock(of()); // LIGHTNING_ROD
    public static final Block f_152589_ = new Block(of()); // DEEPSLATE_BRICKS
    public static final Block f_152590_ = new StairBlock(f_152589_.m_49966_(), of()); // DEEPSLATE_BRICK_STAIRS
    public static final Block f_152594_ = new Block(of()); // CRACKED_DEEPSLATE_BRICKS
    public static final Block f_152595_ = new Block(of()); // CRACKED_DEEPSLATE_TILES
    public static final Block f_220835_ = new RotatedPillarBlock(of().m_278183_()); // MANGROVE_LOG
    public static final Block f_220851_ = new SlabBlock(of().m_278183_()); // MANGROVE_SLAB
    public static final Block f_220859_ = new RotatedPillarBlock(of()); // OCHRE_FROGLIGHT
    public static final Block f_220861_ = new RotatedPillarBlock(of()); // PEARLESCENT_FROGLIGHT
    public static final Block f_220865_ = new Block(of().m_278183_()); // MANGROVE_PLANKS
    public static final Block f_244477_ = new Block(of().m_278183_()); // BAMBOO_PLANKS
    public static final Block f_244489_ = new Block(of().m_278183_()); // BAMBOO_MOSAIC
    /**
     * A LeavesBlock rather than Minecraft's CherryLeavesBlock, so no falling petal particles.
     */
    public static final Block f_271115_ = new LeavesBlock(of().m_278183_()); // CHERRY_LEAVES
    public static final Block f_271170_ = new RotatedPillarBlock(of().m_278183_()); // CHERRY_LOG
    public static final Block f_271348_ = new RotatedPillarBlock(of().m_278183_()); // CHERRY_WOOD
    public static final Block f_271350_ = new TrapDoorBlock(of().m_278183_()); // CHERRY_TRAPDOOR
    public static final Block f_271445_ = new PinkPetalsBlock(of().m_278183_().m_60910_()); // PINK_PETALS

    // The game's blocks enter its block registry under their ids (Forge's BLOCKS wraps it).
    static {
        register("crimson_planks", CRIMSON_PLANKS);
        register("air", f_50016_);
        register("stone", f_50069_);
        register("diorite", f_50228_);
        register("polished_diorite", f_50281_);
        register("cut_sandstone", f_50064_);
        register("gold_block", f_50074_);
        register("obsidian", f_50080_);
        register("fire", f_50083_);
        register("chest", f_50087_);
        register("netherrack", f_50134_);
        register("polished_basalt", f_50138_);
        register("orange_stained_glass", f_50148_);
        register("ladder", f_50155_);
        register("chain", f_50184_);
        register("yellow_stained_glass", f_50204_);
        register("purple_stained_glass", f_50210_);
        register("red_stained_glass", f_50214_);
        register("end_stone", f_50259_);
        register("chiseled_quartz_block", f_50282_);
        register("white_stained_glass_pane", f_50303_);
        register("hay_block", f_50335_);
        register("red_carpet", f_50350_);
        register("packed_ice", f_50354_);
        register("purple_stained_glass_pane", f_50366_);
        register("white_wall_banner", f_50430_);
        register("purpur_pillar", f_50441_);
        register("end_stone_bricks", f_50443_);
        register("magma_block", f_50450_);
        register("red_nether_bricks", f_50452_);
        register("smooth_stone", f_50470_);
        register("smooth_sandstone", f_50471_);
        register("smooth_quartz", f_50472_);
        register("end_rod", f_50489_);
        register("purpur_block", f_50492_);
        register("blue_ice", f_50568_);
        register("end_stone_brick_wall", f_50614_);
        register("diorite_wall", f_50615_);
        register("polished_diorite_stairs", f_50632_);
        register("smooth_quartz_stairs", f_50637_);
        register("polished_diorite_slab", f_50646_);
        register("smooth_quartz_slab", f_50650_);
        register("crimson_trapdoor", f_50663_);
        register("crimson_stairs", f_50667_);
        register("bell", f_50680_);
        register("lantern", f_50681_);
        register("soul_lantern", f_50682_);
        register("gilded_blackstone", f_50706_);
        register("polished_blackstone_slab", f_50708_);
        register("polished_blackstone_button", f_50710_);
        register("cracked_nether_bricks", f_50713_);
        register("quartz_bricks", f_50714_);
        register("blackstone", f_50730_);
        register("polished_blackstone", f_50734_);
        register("polished_blackstone_bricks", f_50735_);
        register("cracked_polished_blackstone_bricks", f_50736_);
        register("chiseled_polished_blackstone", f_50737_);
        register("polished_blackstone_brick_slab", f_50738_);
        register("polished_blackstone_brick_stairs", f_50739_);
        register("polished_blackstone_brick_wall", f_50740_);
        register("bedrock", f_50752_);
        register("lava", f_49991_);
        register("piston", f_50039_);
        register("piston_head", f_50040_);
        register("redstone_block", f_50330_);
        register("dirt", f_50493_);
        register("grass_block", f_50440_);
        register("light", f_152480_);
        register("white_candle", f_152483_);
        register("amethyst_block", f_152490_);
        register("calcite", f_152497_);
        register("red_candle", f_152523_);
        register("moss_block", f_152544_);
        register("rooted_dirt", f_152549_);
        register("polished_deepslate", f_152555_);
        register("deepslate_tiles", f_152559_);
        register("deepslate_tile_stairs", f_152560_);
        register("deepslate_tile_slab", f_152561_);
        register("lightning_rod", f_152587_);
        register("deepslate_bricks", f_152589_);
        register("deepslate_brick_stairs", f_152590_);
        register("cracked_deepslate_bricks", f_152594_);
        register("cracked_deepslate_tiles", f_152595_);
        register("mangrove_log", f_220835_);
        register("mangrove_slab", f_220851_);
        register("ochre_froglight", f_220859_);
        register("pearlescent_froglight", f_220861_);
        register("mangrove_planks", f_220865_);
        register("bamboo_planks", f_244477_);
        register("bamboo_mosaic", f_244489_);
        register("cherry_leaves", f_271115_);
        register("cherry_log", f_271170_);
        register("cherry_wood", f_271348_);
        register("cherry_trapdoor", f_271350_);
        register("pink_petals", f_271445_);
    }

    private static void register(String id, Block block) {
        ((net.minecraft.core.MappedRegistry<Block>) net.minecraft.core.registries.BuiltInRegistries.f_256975_).m_255290_(
                net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256747_,
                        new net.minecraft.resources.ResourceLocation(id)), block);
    }

    // The host's StainedGlassBlock.
    private static Block glass() {
        // The anonymous subclass holds no dye colour, so the four stained glass blocks differ only
        // by their ids; Minecraft's StainedGlassBlock carries one.
        return new AbstractGlassBlock(of().m_60955_()) {
        };
    }

    private static BlockBehaviour.Properties of() {
        return BlockBehaviour.Properties.m_284310_();
    }
}
