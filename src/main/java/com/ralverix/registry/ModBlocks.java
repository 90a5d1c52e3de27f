/*
 * Declares the mod's blocks in a deferred register under "ralverix". Each supplier builds its
 * block and properties only when the register fires, so no RegistryObject holds a block before
 * then. warded() gives the shared base for the fixed arena blocks, and each entry chains sound,
 * light and shape settings on top. Light is either a constant or a function of a block-state
 * property read with m_61143_. ModBlockEntities reads SANCTUM_HEART, EFFIGY and CITADEL_HEART
 * through get(), binding a block entity type to each of them.
 */
package com.ralverix.registry;

import com.ralverix.block.CitadelBlocks;
import com.ralverix.block.CitadelHeartBlock;
import com.ralverix.block.EffigyBlock;
import com.ralverix.block.EmberVeilBlock;
import com.ralverix.block.EmberWardBlock;
import com.ralverix.block.SanctumBlocks;
import com.ralverix.block.SanctumHeartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    /**
     * The namespace is the same literal used by the other registers and by
     * ModDamageTypes.isRalverix, so all of them must change together.
     */
    public static final DeferredRegister<Block> REG =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralverix");

    /** Shared base for the fixed arena blocks: unbreakable, blast-proof, loot-free, unpushable, no spawns. */
    public static BlockBehaviour.Properties warded(MapColor color) {
        // A new properties object is built on each call, so extra settings chained by one entry
        // don't leak into another. The spawn predicate returns false for every state, position and
        // entity type.
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(color)
                .m_60913_(-1.0F, 3_600_000.0F) // unbreakable by hand
                .m_222994_()
                .m_278166_(PushReaction.BLOCK)
                .m_60922_((s, l, p, t) -> false);
    }

    /**
     * Warded base with a constant light of 4. The SANCTUM_HEART block entity type in
     * ModBlockEntities is bound to this block.
     */
    public static final RegistryObject<Block> SANCTUM_HEART =
            REG.register("sanctum_heart", () -> new SanctumHeartBlock(
                    warded(MapColor.f_283927_)
                            .m_60918_(SoundType.f_56725_).m_60953_(s -> 4)));

    /**
     * Warded base with light 12. Both three-argument predicates return false for every state and
     * position.
     */
    public static final RegistryObject<Block> EMBER_VEIL =
            REG.register("ember_veil", () -> new EmberVeilBlock(
                    warded(MapColor.f_283750_)
                            .m_60918_(SoundType.f_56744_).m_60953_(s -> 12)
                            .m_60955_().m_60960_((s, l, p) -> false).m_60971_((s, l, p) -> false)));

    /**
     * This block doesn't use warded. It repeats the -1 hardness, the 3,600,000 resistance and the
     * loot-free call itself, but uses PushReaction.DESTROY in place of BLOCK, so a piston push
     * destroys it instead of being refused. It sets no light level and no spawn predicate.
     */
    public static final RegistryObject<Block> EMBER_WARD =
            REG.register("ember_ward", () -> new EmberWardBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_).m_60910_()
                    .m_60955_().m_280170_().m_60913_(-1.0F, 3_600_000.0F).m_222994_().m_246721_()
                    .m_278166_(PushReaction.DESTROY)
                    .m_60960_((s, l, p) -> false).m_60971_((s, l, p) -> false).m_60924_((s, l, p) -> false)));

    // Breakable by hand, unlike the warded blocks.
    public static final RegistryObject<Block> EMBERGLASS =
            REG.register("emberglass", () -> new SanctumBlocks.Emberglass(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60978_(0.6F).m_60918_(SoundType.f_56744_).m_60955_().m_60953_(s -> 13)
                    .m_60922_((s, l, p, t) -> false)
                    .m_60924_((s, l, p) -> false).m_60960_((s, l, p) -> false).m_60971_((s, l, p) -> false)));

    /**
     * A plain Block with no subclass. Its hardness of 2.0 makes it mineable, unlike the warded
     * blocks, and its light is a constant 7.
     */
    public static final RegistryObject<Block> EMBER_VEINED_BLACKSTONE =
            REG.register("ember_veined_blackstone", () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60999_().m_60913_(2.0F, 6.0F).m_60918_(SoundType.f_56742_)
                    .m_60953_(s -> 7)));

    // Light level follows the tile's mode.
    public static final RegistryObject<Block> SUNRAY_TILE =
            REG.register("sunray_tile", () -> new SanctumBlocks.SunrayTile(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60999_().m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56730_)
                    .m_60953_(s -> s.m_61143_(SanctumBlocks.SunrayTile.MODE) == 1 ? 12
                            : s.m_61143_(SanctumBlocks.SunrayTile.MODE) == 2 ? 9 : 2)));

    // Dark while state is 0, fully lit otherwise.
    public static final RegistryObject<Block> VIGIL_BRAZIER =
            REG.register("vigil_brazier", () -> new SanctumBlocks.Brazier(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60999_().m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56762_)
                    .m_60955_()
                    .m_60953_(s -> s.m_61143_(SanctumBlocks.Brazier.STATE) == 0 ? 0 : 15)));

    /**
     * Light by STATE: 2 or more gives 14, 1 gives 7, and anything else gives 3. For example, STATE
     * 0 gives 3 and STATE 4 gives 14.
     */
    public static final RegistryObject<Block> SANCTUM_ALTAR =
            REG.register("sanctum_altar", () -> new SanctumBlocks.Altar(warded(MapColor.f_283927_)
                    .m_60918_(SoundType.f_56730_).m_60955_()
                    .m_60953_(s -> s.m_61143_(SanctumBlocks.Altar.STATE) >= 2 ? 14 : s.m_61143_(SanctumBlocks.Altar.STATE) == 1 ? 7 : 3)));

    /**
     * Warded with a constant light of 13 that doesn't depend on state.
     */
    public static final RegistryObject<Block> VIGIL_HEARTH =
            REG.register("vigil_hearth", () -> new SanctumBlocks.Hearth(warded(MapColor.f_283927_)
                    .m_60918_(SoundType.f_56730_).m_60955_().m_60953_(s -> 13)));

    /**
     * Warded with a constant light of 3.
     */
    public static final RegistryObject<Block> VIGIL_TABLET =
            REG.register("vigil_tablet", () -> new SanctumBlocks.Tablet(warded(MapColor.f_283927_)
                    .m_60918_(SoundType.f_56742_).m_60955_().m_60953_(s -> 3)));

    // ---------- The Citadel ----------
    public static final RegistryObject<Block> CITADEL_HEART =
            REG.register("citadel_heart", () -> new CitadelHeartBlock(warded(MapColor.f_283927_)
                    .m_60918_(SoundType.f_56725_).m_60953_(s -> 4)));
    /**
     * Same pattern as the sunray tile but dimmer: MODE 1 gives 11, MODE 2 gives 8, and any other
     * mode gives 2.
     */
    public static final RegistryObject<Block> DIAL_TILE =
            REG.register("dial_tile", () -> new CitadelBlocks.DialTile(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60999_().m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56730_)
                    .m_60953_(s -> s.m_61143_(CitadelBlocks.DialTile.MODE) == 1 ? 11
                            : s.m_61143_(CitadelBlocks.DialTile.MODE) == 2 ? 8 : 2)));
    /**
     * Same thresholds as the sanctum altar except STATE 1, which gives 8 instead of 7. STATE 2 or
     * more gives 14 and anything else gives 3.
     */
    public static final RegistryObject<Block> HOUR_ALTAR =
            REG.register("hour_altar", () -> new CitadelBlocks.HourAltar(warded(MapColor.f_283927_)
                    .m_60918_(SoundType.f_56730_).m_60955_()
                    .m_60953_(s -> s.m_61143_(CitadelBlocks.HourAltar.STATE) >= 2 ? 14 : s.m_61143_(CitadelBlocks.HourAltar.STATE) == 1 ? 8 : 3)));
    /**
     * Warded with a constant light of 14.
     */
    public static final RegistryObject<Block> STILL_LANTERN =
            REG.register("still_lantern", () -> new CitadelBlocks.StillLantern(warded(MapColor.f_283761_)
                    .m_60918_(SoundType.f_56762_).m_60955_().m_60953_(s -> 14)));
    /**
     * The tablet and the mural share the warded base, map color and sound. Only their light
     * differs: 3 here and 4 for the mural.
     */
    public static final RegistryObject<Block> KUON_TABLET =
            REG.register("kuon_tablet", () -> new CitadelBlocks.Tablet(warded(MapColor.f_283942_)
                    .m_60918_(SoundType.f_154660_).m_60955_().m_60953_(s -> 3)));
    public static final RegistryObject<Block> KUON_MURAL =
            REG.register("kuon_mural", () -> new CitadelBlocks.Mural(warded(MapColor.f_283942_)
                    .m_60918_(SoundType.f_154660_).m_60955_().m_60953_(s -> 4)));

    /**
     * Built without warded. Hardness 2.0 lets it be broken and resistance is 1,200, while
     * PushReaction.BLOCK still keeps pistons from moving it. No spawn predicate is set. The EFFIGY
     * block entity type is bound to this block.
     */
    public static final RegistryObject<Block> EFFIGY =
            REG.register("effigy_of_the_unfallen", () -> new EffigyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(2.0F, 1_200.0F).m_60918_(SoundType.f_56730_).m_60955_()
                    .m_60953_(s -> 9).m_278166_(PushReaction.BLOCK)
                    .m_60924_((s, l, p) -> false).m_60960_((s, l, p) -> false)
                    .m_60971_((s, l, p) -> false)));

    private ModBlocks() {}
}
