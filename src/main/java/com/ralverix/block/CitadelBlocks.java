/*
 * Defines the block types placed in a citadel: a dial tile, an hour altar, a still lantern, and
 * two wall pieces (tablets and murals). Each right-click handler returns SUCCESS on the client at
 * once, so only the server does the work, and handlers ignore the off hand. The altar does nothing
 * itself: it finds the citadel heart whose layout puts its altar at the clicked position and
 * passes the use on to it. The lantern looks for a clear spot beside it, sets the player's respawn
 * point there facing the lantern, and heals them. Tablets and murals send a dialogue packet whose
 * translation key ends in a block-state number; a sneaking creative player can cycle that number
 * in place instead.
 */
package com.ralverix.block;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.arena.ArenaHeart;
import com.ralverix.arena.ArenaZones;
import com.ralverix.arena.CitadelHeartBlockEntity;
import com.ralverix.network.GFNet;
import com.ralverix.network.S2CCine;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.registry.ModSounds;
import com.ralverix.world.citadel.CitadelLayout;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CitadelBlocks {
    /**
     * Private so the outer class serves only as a holder for the nested block classes.
     */
    private CitadelBlocks() {}


    public static class DialTile extends Block {
        /**
         * Takes the values 0 to 2; the constructor makes 0 the default.
         */
        public static final IntegerProperty MODE = IntegerProperty.m_61631_("mode", 0, 2);

        public DialTile(Properties props) {
            super(props);
            // The super constructor has already run the state definition method below, which adds
            // MODE, so the default state can set it here.
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(MODE, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(MODE);
        }
    }


    public static class HourAltar extends Block {
        /**
         * Ranges from 0 to 3 and drives only the ambient particle rate in the tick method below.
         */
        public static final IntegerProperty STATE = IntegerProperty.m_61631_("state", 0, 3);

        /**
         * Three stacked boxes in pixel units: a 14-wide base 3 high, an 8-wide post from 3 to 10,
         * and a full-width top plate from 10 to 13.
         */
        private static final VoxelShape SHAPE = Shapes.m_83124_(
                Block.m_49796_(1, 0, 1, 15, 3, 15),
                Block.m_49796_(4, 3, 4, 12, 10, 12),
                Block.m_49796_(0, 10, 0, 16, 13, 16));

        public HourAltar(Properties props) {
            super(props);
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(STATE, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(STATE);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return SHAPE;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // The use callback can fire once per hand, so answering PASS for the off hand keeps
            // the altar from acting twice on one click.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            // The client only reports success, which plays the arm swing; the heart lookup and its
            // effects run on the server.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            CitadelHeartBlockEntity heart = heartOf(level, pos);
            // No loaded heart claims this altar, for example a lone placed copy. The player gets
            // an action-bar message, and CONSUME still ends the click.
            if (heart == null) {
                player.m_5661_(Component.m_237115_("message.ralverix.hour_altar.orphan"), true);
                return InteractionResult.CONSUME;
            }
            // The cast holds because the client case has already returned.
            return heart.useAltar((ServerPlayer) player, hand);
        }

        /**
         * Scans every arena heart loaded in the level and returns the first citadel heart that is
         * not removed and whose frame maps the layout's ALTAR offset onto this exact position.
         * Returns null when none matches, so each call is a linear pass over the loaded hearts.
         */
        @Nullable
        public static CitadelHeartBlockEntity heartOf(Level level, BlockPos altarPos) {
            for (ArenaHeart h : ArenaZones.loaded(level)) {
                if (h instanceof CitadelHeartBlockEntity c && !c.m_58901_()
                        && c.frame().toWorld(CitadelLayout.ALTAR).equals(altarPos)) return c;
            }
            return null;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            int s = state.m_61143_(STATE);
            // State 0 never emits. States 2 and 3 roll nextInt(2), so they emit on one tick in
            // two; state 1 rolls nextInt(5), so it emits on one tick in five.
            if (s == 0 || rng.m_188503_(s >= 2 ? 2 : 5) != 0) return;
            // The spawn point is jittered up to 0.35 blocks either way from the block centre on
            // each horizontal axis.
            double x = pos.m_123341_() + 0.5 + (rng.m_188500_() - 0.5) * 0.7;
            double z = pos.m_123343_() + 0.5 + (rng.m_188500_() - 0.5) * 0.7;
            // Spawns 0.9 above the block base and drifts straight up at 0.02 to 0.04 per tick.
            level.m_7106_(ParticleTypes.f_123810_, x, pos.m_123342_() + 0.9, z,
                    0, 0.02 + rng.m_188500_() * 0.02, 0);
        }
    }


    public static class StillLantern extends Block {
        /**
         * Four boxes in pixel units: a base plate, a thin stem from 2 to 7, a 10-wide body from 7
         * to 14, and a 12-wide cap from 14 to 16.
         */
        private static final VoxelShape SHAPE = Shapes.m_83124_(
                Block.m_49796_(3, 0, 3, 13, 2, 13),
                Block.m_49796_(6, 2, 6, 10, 7, 10),
                Block.m_49796_(3, 7, 3, 13, 14, 13),
                Block.m_49796_(2, 14, 2, 14, 16, 14));

        public StillLantern(Properties props) {
            super(props);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return SHAPE;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (level.f_46443_) return InteractionResult.SUCCESS;
            ServerPlayer sp = (ServerPlayer) player;
            ServerLevel sl = sp.m_284548_();
            // The player's own block position breaks ties, so among several clear spots the one
            // nearest the user wins.
            BlockPos spot = findRestSpot(sl, pos, sp.m_20183_());
            // Every candidate is blocked, so no respawn point is set and no heal is given.
            if (spot == null) {
                sp.m_5661_(Component.m_237115_("message.ralverix.still_lantern.blocked"), true);
                return InteractionResult.CONSUME;
            }
            // Yaw that faces the lantern from the rest spot
            float angle = (float) (Math.toDegrees(Math.atan2(pos.m_123343_() - spot.m_123343_(),
                    pos.m_123341_() - spot.m_123341_())) - 90.0);
            // Sets a forced respawn point at the rest spot with no vanilla message, using the yaw
            // above. Example: the lantern one block east of the spot gives atan2(0, 1) = 0°, and 0
            // minus 90 is -90, which faces east.
            sp.m_9158_(sl.m_46472_(), spot, angle, true, false);
            // Restores 6 health, three hearts, on every successful use.
            sp.m_5634_(6f);
            sp.m_5661_(Component.m_237115_("message.ralverix.still_lantern.rest"), true);
            Vec3 c = Vec3.m_82512_(pos);
            // A null player makes the sound reach everyone nearby, including the user.
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.HEARTH_REST.get(), SoundSource.BLOCKS, 0.9f, 1.25f);
            Sprites.facing(sl, SpriteId.DRAW_GLINT, c.m_82520_(0, 0.35, 0), 2.5f, false, 0);
            // The ring sits at the bottom centre of the rest spot and marks where the player will
            // now respawn.
            Sprites.decal(sl, SpriteId.REFUGE_RING, Vec3.m_82539_(spot), 0f, 0.3f, false, 0, 0);
            GFCriteria.trigger(sp, "still_lantern_rest");
            return InteractionResult.SUCCESS;
        }

        // Nearest spot 1-2 blocks out on a horizontal side with two air blocks over a sturdy floor
        @Nullable
        private static BlockPos findRestSpot(ServerLevel level, BlockPos lantern, BlockPos near) {
            // Checks eight candidates, four horizontal directions at distances 1 and 2. The
            // distance-2 spot is tried even when the distance-1 spot is blocked.
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int dist = 1; dist <= 2; dist++) {
                    BlockPos p = lantern.m_5484_(d, dist);
                    // The feet block and the head block must both be air.
                    if (!level.m_8055_(p).m_60795_() || !level.m_8055_(p.m_7494_()).m_60795_()) continue;
                    // The floor's top face must be sturdy.
                    if (!level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)) continue;
                    double dd = p.m_123331_(near);
                    // A strict less-than keeps the earlier candidate in iteration order on a tie.
                    // Example: a player standing two blocks east makes the east distance-2 spot
                    // score 0 and win.
                    if (dd < bestD) { bestD = dd; best = p; }
                }
            }
            return best;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            // One tick in four spawns a particle, within 0.2 of the centre horizontally, 0.65 to
            // 0.85 up, with zero velocity.
            if (rng.m_188503_(4) != 0) return;
            double x = pos.m_123341_() + 0.5 + (rng.m_188500_() - 0.5) * 0.4;
            double z = pos.m_123343_() + 0.5 + (rng.m_188500_() - 0.5) * 0.4;
            level.m_7106_(ParticleTypes.f_123810_, x, pos.m_123342_() + 0.65 + rng.m_188500_() * 0.2, z, 0, 0, 0);
        }
    }


    /**
     * A flat plate against one side of the block space. FACING picks the side, and the plate depth
     * is given in pixels by each subclass.
     */
    private abstract static class WallPiece extends HorizontalDirectionalBlock {
        public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
        private final VoxelShape north, south, west, east;

        WallPiece(Properties props, int depth) {
            super(props);
            // Facing north puts the plate at the south edge. Example: depth 3 gives z from 13 to
            // 16, with the front toward north.
            this.north = Block.m_49796_(0, 0, 16 - depth, 16, 16, 16);
            this.south = Block.m_49796_(0, 0, 0, 16, 16, depth);
            this.west = Block.m_49796_(16 - depth, 0, 0, 16, 16, 16);
            this.east = Block.m_49796_(0, 0, 0, depth, 16, 16);
        }

        @Nullable
        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            // Uses the opposite of the direction the player looks. Looking north sets FACING to
            // south, which puts the plate against the far, north edge and its front toward the
            // player.
            return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rot) {
            return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
        }

        @Override
        public BlockState m_6943_(BlockState state, Mirror mirror) {
            // A mirror is applied as the rotation that maps the current facing to its mirrored
            // facing.
            return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return switch (state.m_61143_(FACING)) {
                case SOUTH -> this.south;
                case WEST -> this.west;
                case EAST -> this.east;
                // Covers NORTH and any other value, so a shape is always returned.
                default -> this.north;
            };
        }
    }

    public static class Tablet extends WallPiece {
        /**
         * Sixteen inscriptions, 0 to 15, default 0; cycling wraps from 15 back to 0.
         */
        public static final IntegerProperty TEXT = IntegerProperty.m_61631_("text", 0, 15);

        public Tablet(Properties props) {
            super(props, 3);
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(TEXT, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING, TEXT);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // A creative player who is sneaking edits the tablet instead of reading it.
            if (player.m_7500_() && player.m_6144_()) {
                // Flag 3 notifies neighbours and sends the changed state to clients.
                level.m_7731_(pos, state.m_61122_(TEXT), 3);
                return InteractionResult.SUCCESS;
            }
            ServerPlayer sp = (ServerPlayer) player;
            // The key is inscription.ralverix.kuon plus TEXT, so keys 0 through 15 must all
            // exist.
            GFNet.toPlayer(sp, S2CCine.dialogue(
                    "inscription.ralverix.kuon." + state.m_61143_(TEXT), "", 160));
            // Only the read path plays the sound and fires the advancement trigger; the edit path
            // returns before both.
            level.m_5594_(null, pos, ModSounds.TABLET_READ.get(), SoundSource.BLOCKS, 0.7f, 1.1f);
            GFCriteria.trigger(sp, "read_kuon_tablet");
            return InteractionResult.SUCCESS;
        }
    }

    public static class Mural extends WallPiece {
        /**
         * PICTURE (0 to 5) selects the dialogue text. PART (0 to 3) is block state only and never
         * enters the key.
         */
        public static final IntegerProperty PICTURE = IntegerProperty.m_61631_("picture", 0, 5);
        public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 3);

        public Mural(Properties props) {
            super(props, 2);
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
                    .m_61124_(PICTURE, 0).m_61124_(PART, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING, PICTURE, PART);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (player.m_7500_() && player.m_6144_()) {
                // Cycle the part; when it wraps around, move on to the next picture
                BlockState next = state.m_61122_(PART);
                // Example: picture 2, part 3 becomes part 0 and therefore picture 3. Picture 5,
                // part 3 wraps to picture 0, part 0, so repeated clicks step through all 24
                // combinations in order.
                level.m_7731_(pos, next.m_61143_(PART) == 0 ? next.m_61122_(PICTURE) : next, 3);
                return InteractionResult.SUCCESS;
            }
            ServerPlayer sp = (ServerPlayer) player;
            // Every part of the same picture gives the same key. No sound plays here, unlike the
            // tablet.
            GFNet.toPlayer(sp, S2CCine.dialogue(
                    "mural.ralverix.kuon." + state.m_61143_(PICTURE), "", 160));
            GFCriteria.trigger(sp, "saw_kuon_mural");
            return InteractionResult.SUCCESS;
        }
    }
}
