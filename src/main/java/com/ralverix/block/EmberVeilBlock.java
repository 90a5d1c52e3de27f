/*
 * Defines a see-through veil block with no collision that players can walk into. Clicking it asks
 * the sanctum heart covering that position to let the player in. Its ambient particles are embers
 * normally, and petals or spores when BLIGHTED is true.
 */
package com.ralverix.block;

import com.ralverix.arena.SanctumHeartBlockEntity;
import com.ralverix.arena.SanctumZones;
import com.ralverix.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EmberVeilBlock extends Block {

    /**
     * Defaults to false in the constructor; only the particle choice reads it here.
     */
    public static final BooleanProperty BLIGHTED =
            BooleanProperty.m_61465_("blighted");

    public EmberVeilBlock(Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(BLIGHTED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BLIGHTED);
    }

    @Override
    public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) {
        // Hides the face between two adjacent veils, whatever their BLIGHTED values, while other
        // neighbours fall back to the normal rule.
        return adjacent.m_60713_(this) || super.m_6104_(state, adjacent, side);
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Empty collision lets entities move through, while the outline and clicking use the
        // normal shape.
        return Shapes.m_83040_();
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        // Full shade brightness keeps the veil and its neighbours from being darkened by ambient
        // occlusion.
        return 1.0F;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // Lets skylight pass down through the veil.
        return true;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A null heart means no sanctum covers this position, and the click is still consumed.
        SanctumHeartBlockEntity heart = SanctumZones.coreAt(level, pos);
        if (heart != null && player instanceof ServerPlayer sp) {
            heart.tryEnterThroughVeil(sp, pos);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // Emits on one tick in three, at a random point inside the block volume.
        if (rng.m_188503_(3) != 0) return;
        double x = pos.m_123341_() + rng.m_188500_(), y = pos.m_123342_() + rng.m_188500_();
        double z = pos.m_123343_() + rng.m_188500_();
        if (state.m_61143_(BLIGHTED)) {
            // A coin flip picks a petal or a spore, drifting up slowly at 0.01.
            level.m_7106_(rng.m_188499_() ? (ParticleOptions) ModParticles.PETAL.get()
                    : (ParticleOptions) ModParticles.SPORE.get(),
                    x, y, z, 0, 0.01, 0);
        } else {
            // Embers rise three times faster than the blighted particles.
            level.m_7106_(ModParticles.EMBER.get(), x, y, z, 0, 0.03, 0);
        }
    }
}
