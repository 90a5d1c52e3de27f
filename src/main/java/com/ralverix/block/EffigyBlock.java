/*
 * Defines a horizontally facing effigy with a block entity that stores a blight flag. Each
 * server-side right-click flips that flag, then plays a particle burst, a flare and a sound whose
 * colour, type and pitch depend on the new value.
 */
package com.ralverix.block;

import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EffigyBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * A 14-wide base 6 pixels high, topped by an 8-wide column up to full height.
     */
    private static final VoxelShape SHAPE = Shapes.m_83110_(
            Block.m_49796_(1, 0, 1, 15, 6, 15),
            Block.m_49796_(4, 6, 4, 12, 16, 12));

    public EffigyBlock(Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Faces back toward the placing player.
        return this.m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Mobs never treat the effigy as a passable block when pathfinding.
        return false;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every effigy gets its own entity holding the blight flag. The entity starts unblighted
        // unless loaded from saved data.
        return new EffigyBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                            InteractionHand hand, BlockHitResult hit) {
        // No hand check: the server returns CONSUME, which stops the off hand from being tried
        // after the main hand.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (level.m_7702_(pos) instanceof EffigyBlockEntity be) {
            // The flag is toggled, not set, so each click alternates between the two looks.
            boolean blight = !be.isBlight();
            be.setBlight(blight);
            // Effects are centred one block above the bottom centre, around the column.
            Vec3 at = Vec3.m_82539_(pos).m_82520_(0, 1.0, 0);
            Vfx.burst(level, at, 18, 0.22f, blight ? 3 : 0, 0.45f);
            Vfx.flare(level, at, 1.6f, 8, blight ? 0xFFFF7FB0 : 0xFFFF8A2B);
            level.m_5594_(null, pos, blight ? ModSounds.BLOOM_GROW.get() : ModSounds.TELL_GUARD.get(),
                    SoundSource.BLOCKS, 0.6f, blight ? 1.3f : 0.8f);
        }
        // CONSUME is returned even when no effigy entity is present, so the click is still taken.
        return InteractionResult.CONSUME;
    }
}
