/*
 * Defines the sanctum's custom blocks: two plain stateful blocks (Emberglass, SunrayTile), a
 * brazier that can stand or hang, an altar that hands right-clicks to the matching heart block
 * entity, a hearth that sets a respawn point, and a wall tablet that opens a dialogue. The nested
 * classes share no state. Each one declares its own block-state properties in m_7926_, sets its
 * defaults in its constructor, and reads those properties back in its shape, particle and
 * interaction overrides. The three interactive blocks share one pattern: they return PASS for the
 * off hand and SUCCESS early when f_46443_ is set, and only act after that check.
 */
package com.ralverix.block;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.arena.SanctumHeartBlockEntity;
import com.ralverix.arena.SanctumZones;
import com.ralverix.effect.AshbloomEffect;
import com.ralverix.network.GFNet;
import com.ralverix.network.S2CCine;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModParticles;
import com.ralverix.registry.ModSounds;
import com.ralverix.world.sanctum.SanctumLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The sanctum's blocks: glass, sunray tile, brazier, altar, hearth and inscription tablet.
 */
public final class SanctumBlocks {

    /**
     * Private so the holder class is never instantiated; only the nested block classes are used.
     */
    private SanctumBlocks() {}

    /** Glass block with a blighted flag. */
    public static class Emberglass extends AbstractGlassBlock {
        /**
         * BLIGHTED starts false in the constructor and is only registered here; this class never
         * reads or changes it.
         */
        public static final BooleanProperty BLIGHTED = BooleanProperty.m_61465_("blighted");
        public Emberglass(BlockBehaviour.Properties props) {
            super(props);
            m_49959_(f_49792_.m_61090_().m_61124_(BLIGHTED, false));
        }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(BLIGHTED);
        }
    }

    /** Tile with a mode state from 0 to 2. */
    public static class SunrayTile extends Block {
        /**
         * MODE allows 0, 1 and 2 and starts at 0; this class only registers it and never reads it.
         */
        public static final IntegerProperty MODE = IntegerProperty.m_61631_("mode", 0, 2);
        public SunrayTile(BlockBehaviour.Properties props) {
            super(props);
            m_49959_(f_49792_.m_61090_().m_61124_(MODE, 0));
        }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(MODE);
        }
    }

    /**
     * Standing or hanging brazier. STATE 0 = unlit (no particles), 1 = lit (wisps and embers),
     * 2 = blighted (blight glow with petals or spores). Placing it against a ceiling makes it hang.
     */
    public static class Brazier extends Block {
        /**
         * Defaults to 1, so a freshly registered brazier is lit. Any value other than 0 or 1 falls
         * into the blighted branch of the particle method.
         */
        public static final IntegerProperty STATE = IntegerProperty.m_61631_("state", 0, 2); // 0 unlit, 1 lit, 2 blighted
        public static final BooleanProperty HANGING = BooleanProperty.m_61465_("hanging");
        /**
         * Standing shape: a 14-wide bowl from height 4 to 11 on a 6-wide foot from 0 to 4, joined
         * into one shape.
         */
        private static final VoxelShape SHAPE = Shapes.m_83110_(
                Block.m_49796_(1, 4, 1, 15, 11, 15), Block.m_49796_(5, 0, 5, 11, 4, 11));
        /** Shape of the hanging variant: the bowl lower down, with a rod up to the ceiling. */
        private static final VoxelShape SHAPE_HANGING = Shapes.m_83110_(
                Block.m_49796_(1, 2, 1, 15, 9, 15), Block.m_49796_(6, 9, 6, 10, 16, 10));

        public Brazier(BlockBehaviour.Properties props) {
            super(props);
            // The default state is lit and standing; placement then overrides HANGING from the
            // clicked face.
            m_49959_(f_49792_.m_61090_().m_61124_(STATE, 1).m_61124_(HANGING, false));
        }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(STATE, HANGING);
        }
        @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) {
            // Every placement resets STATE to the default of 1, so a placed brazier always starts
            // lit whether it hangs or stands.
            return m_49966_().m_61124_(HANGING, ctx.m_43719_() == Direction.DOWN); // placed against a ceiling
        }
        @Override public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext ctx) {
            // The same shape is returned for every query, and the only thing that changes it is
            // HANGING.
            return state.m_61143_(HANGING) ? SHAPE_HANGING : SHAPE;
        }
        @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            int s = state.m_61143_(STATE);
            // Unlit braziers emit nothing, so an unlit brazier costs no particle work.
            if (s == 0) return;
            // The offset (r - 0.5) * 0.6 spreads particles up to 0.3 blocks either side of the
            // centre; for example r = 0.9 gives x + 0.5 + 0.24 = x + 0.74.
            double x = pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.6;
            double y = pos.m_123342_() + (state.m_61143_(HANGING) ? 0.6D : 0.75D); // the hanging bowl sits lower
            double z = pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.6;
            if (s == 1) {
                level.m_7106_(ModParticles.WISP.get(), x, y, z, 0.0, 0.02, 0.0);
                // An ember appears only when m_188503_(3) returns 0, on top of the wisp that is
                // always spawned.
                if (random.m_188503_(3) == 0)
                    level.m_7106_(ModParticles.EMBER.get(), x, y + 0.2, z, (random.m_188500_() - 0.5) * 0.03, 0.05, (random.m_188500_() - 0.5) * 0.03);
            } else {
                level.m_7106_(ModParticles.BLIGHT_GLOW.get(), x, y + 0.1, z, 0.0, 0.015, 0.0);
                // The blighted extra particle is drawn on m_188503_(2) returning 0, and m_188499_
                // then picks between a petal and a spore.
                if (random.m_188503_(2) == 0)
                    level.m_7106_(random.m_188499_() ? ModParticles.PETAL.get() : ModParticles.SPORE.get(), x, y + 0.2, z,
                            (random.m_188500_() - 0.5) * 0.05, 0.04, (random.m_188500_() - 0.5) * 0.05);
            }
        }
    }

    /**
     * Sanctum altar. STATE runs 0-3; 1 shows dawn motes, 2 and up show wisps and embers. Right-clicks
     * are handed to the heart block entity whose layout places its altar at this position.
     */
    public static class Altar extends Block {
        /**
         * Values run from 0 to 3. At 0 no particles are drawn, and 3 looks the same as 2.
         */
        public static final IntegerProperty STATE = IntegerProperty.m_61631_("state", 0, 3);
        /**
         * Three stacked boxes: a full-width base from 0 to 3, a narrower pillar from 3 to 10 and a
         * full-width top from 10 to 14.
         */
        private static final VoxelShape SHAPE = Shapes.m_83124_(
                Block.m_49796_(0, 0, 0, 16, 3, 16), Block.m_49796_(2, 3, 2, 14, 10, 14),
                Block.m_49796_(0, 10, 0, 16, 14, 16));

        public Altar(BlockBehaviour.Properties props) {
            super(props);
            m_49959_(f_49792_.m_61090_().m_61124_(STATE, 0));
        }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(STATE);
        }
        @Override public VoxelShape m_5940_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p,
                                            net.minecraft.world.phys.shapes.CollisionContext ctx) {
            return SHAPE;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            // The heart lookup, the message and the cast to ServerPlayer only run past this guard,
            // so the cast below depends on it.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            SanctumHeartBlockEntity heart = heartOf(level, pos);
            // No heart claims this position, for example when the altar was placed by hand or its
            // heart has been removed. The player gets a status message, and CONSUME stops the
            // click from going on to anything else.
            if (heart == null) {
                player.m_5661_(Component.m_237115_("message.ralverix.altar.orphan"), true);
                return InteractionResult.CONSUME;
            }
            // The heart decides the result, so the altar itself holds no ritual state beyond
            // STATE.
            return heart.useAltar((ServerPlayer) player, hand);
        }

        /** The loaded, not removed heart whose frame maps its ALTAR offset onto this position, or null. */
        public static SanctumHeartBlockEntity heartOf(Level level, BlockPos altarPos) {
            // Walks every loaded heart and converts the layout's ALTAR offset into world
            // coordinates through that heart's frame. The first heart whose result equals this
            // position wins. The cost grows with the number of loaded hearts, and the lookup runs
            // again on every click.
            for (SanctumHeartBlockEntity h : SanctumZones.loaded(level))
                if (!h.m_58901_() && h.frame().toWorld(SanctumLayout.ALTAR).equals(altarPos)) return h;
            return null;
        }

        @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            int s = state.m_61143_(STATE);
            // Particles start from the centre of the block's top face, one block above its base.
            double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 1.0, z = pos.m_123343_() + 0.5;
            // The s >= 2 test lets state 3 share the effect of state 2.
            if (s >= 2) {
                level.m_7106_(ModParticles.WISP.get(), x + (random.m_188500_() - 0.5) * 0.4, y, z + (random.m_188500_() - 0.5) * 0.4, 0.0, 0.03, 0.0);
                if (random.m_188503_(2) == 0) level.m_7106_(ModParticles.EMBER.get(), x + (random.m_188500_() - 0.5) * 0.5, y + 0.2, z + (random.m_188500_() - 0.5) * 0.5, 0.0, 0.06, 0.0);
            } else if (s == 1 && random.m_188503_(3) == 0) {
                level.m_7106_(ModParticles.DAWN_MOTE.get(), x + (random.m_188500_() - 0.5) * 0.7, y + 0.1, z + (random.m_188500_() - 0.5) * 0.7, 0.0, 0.02, 0.0);
            }
        }
    }

    /** Checkpoint hearth: resting sets the respawn point beside it, heals and clears the Ashbloom stacks. */
    public static class Hearth extends Block {
        /**
         * A full-width slab nine pixels high.
         */
        private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 9, 16);

        public Hearth(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        public VoxelShape m_5940_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p,
                                  net.minecraft.world.phys.shapes.CollisionContext ctx) {
            return SHAPE;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // The cast depends on the guard above, so this only runs on the non-client path.
            ServerPlayer sp = (ServerPlayer) player;
            ServerLevel sl = sp.m_284548_();
            // Candidates are ranked by distance to the player's current block, so the respawn spot
            // lands on the side the player rested from.
            BlockPos spot = findRestSpot(sl, pos, sp.m_20183_());
            if (spot == null) {
                sp.m_5661_(Component.m_237115_("message.ralverix.hearth.blocked"), true);
                return InteractionResult.CONSUME;
            }
            // respawn facing the hearth
            float yaw = (float) (Math.toDegrees(Math.atan2(pos.m_123343_() - spot.m_123343_(),
                    pos.m_123341_() - spot.m_123341_())) - 90.0);
            // The respawn point is bound to this dimension and to the chosen spot, not to the
            // hearth block itself.
            sp.m_9158_(sl.m_46472_(), spot, yaw, true, false);
            sp.m_5634_(6.0f);
            AshbloomEffect.setStacks(sp, 0); // resting clears the curse stacks
            sp.m_5661_(Component.m_237115_("message.ralverix.hearth.rest"), true);
            Vec3 c = Vec3.m_82512_(pos).m_82520_(0, 0.4, 0);
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.HEARTH_REST.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            // The effects are centred 0.4 above the middle of the hearth so that they rise out of
            // the fire rather than the floor.
            Vfx.burst(sl, c, 24, 0.18f, 0, 0.5f);
            Vfx.light(sl, Vec3.m_82539_(pos), 5f, 40, 0xFFFFD27A);
            GFCriteria.trigger(sp, "hearth_rest");
            return InteractionResult.SUCCESS;
        }

        /** Nearest free two-high spot with a solid floor, one or two blocks out from the hearth, or null. */
        private static BlockPos findRestSpot(ServerLevel level, BlockPos hearth, BlockPos near) {
            // Starts with no candidate and an infinite distance, so null comes back when none of
            // the eight spots passes the checks.
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            // Four horizontal directions times distances 1 and 2 give eight candidate cells.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int dist = 1; dist <= 2; dist++) {
                    BlockPos p = hearth.m_5484_(d, dist);
                    // A cell qualifies when both it and the cell above pass m_60795_, and the cell
                    // below passes m_60783_ on its upward face, so a player standing there has
                    // room to stand on a floor.
                    if (level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()
                            && level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)) {
                        double dd = p.m_123331_(near);
                        // Strict less-than keeps the first candidate found on a tie, so iteration
                        // order settles equal distances.
                        if (dd < bestD) { bestD = dd; best = p; }
                    }
                }
            }
            return best;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Wisps and embers use the same plus or minus 0.3 jitter as the brazier, but at fixed
            // heights of 0.6 and 0.8 because the hearth never hangs.
            double x = pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.6;
            double z = pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.6;
            level.m_7106_(ModParticles.WISP.get(), x, pos.m_123342_() + 0.6, z, 0, 0.02, 0);
            if (random.m_188503_(2) == 0)
                level.m_7106_(ModParticles.EMBER.get(), x, pos.m_123342_() + 0.8, z,
                        (random.m_188500_() - 0.5) * 0.02, 0.05, (random.m_188500_() - 0.5) * 0.02);
        }
    }

    /** Wall inscription: reading it shows the dialogue for its TEXT value (0-15). Creative players can
     *  sneak-right-click to cycle the inscription. */
    public static class Tablet extends HorizontalDirectionalBlock {
        /**
         * Sixteen inscription slots, 0 to 15; each value picks its own translation key when read.
         */
        public static final IntegerProperty TEXT = IntegerProperty.m_61631_("text", 0, 15);
        public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
        /**
         * Each box is three pixels deep against one edge of the cell. NORTH sits at z 13-16, so
         * the tablet hangs on the block behind the direction it faces.
         */
        private static final VoxelShape NORTH = Block.m_49796_(1, 1, 13, 15, 15, 16);
        private static final VoxelShape SOUTH = Block.m_49796_(1, 1, 0, 15, 15, 3);
        private static final VoxelShape WEST = Block.m_49796_(13, 1, 1, 16, 15, 15);
        private static final VoxelShape EAST = Block.m_49796_(0, 1, 1, 3, 15, 15);

        public Tablet(BlockBehaviour.Properties props) {
            super(props);
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(TEXT, 0));
        }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING, TEXT);
        }
        @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) {
            // FACING is the opposite of the direction reported by the placement context, so the
            // readable face points back toward the placer.
            return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
        }
        @Override public BlockState m_6843_(BlockState state, net.minecraft.world.level.block.Rotation rot) {
            // Rotating a structure only turns FACING; TEXT is carried over unchanged.
            return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
        }
        @Override public BlockState m_6943_(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
            return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
        }
        @Override public VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter l, BlockPos p,
                                            net.minecraft.world.phys.shapes.CollisionContext ctx) {
            // Any value not listed, which for a horizontal property can only be NORTH, falls to
            // the default.
            return switch (state.m_61143_(FACING)) {
                case SOUTH -> SOUTH;
                case WEST -> WEST;
                case EAST -> EAST;
                default -> NORTH;
            };
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // Sneaking creative players edit the tablet instead of reading it, so they can set an
            // inscription without opening the dialogue.
            if (player.m_7500_() && player.m_6144_()) { // creative + sneaking: cycle the inscription
                // m_61122_ steps TEXT on by one, and the new state is written with flag 3.
                level.m_7731_(pos, state.m_61122_(TEXT), 3);
                return InteractionResult.SUCCESS;
            }
            ServerPlayer sp = (ServerPlayer) player;
            // The dialogue key is built from TEXT, so each value 0-15 selects its own
            // "inscription.ralverix.<n>" entry.
            GFNet.toPlayer(sp, S2CCine.dialogue("inscription.ralverix." + state.m_61143_(TEXT), "", 150));
            // The read sound plays at the tablet's position, not the player's, so players standing
            // nearby also hear it.
            level.m_5594_(null, pos, ModSounds.TABLET_READ.get(), SoundSource.BLOCKS, 0.7f, 1.0f);
            // The advancement trigger fires on every read and does not depend on which TEXT value
            // was shown.
            GFCriteria.trigger(sp, "read_tablet");
            return InteractionResult.SUCCESS;
        }
    }
}
