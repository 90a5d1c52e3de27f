// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (the host is not served here).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

// The host splits these over LevelWriter, EntityGetter and friends; here they sit together.
public interface LevelAccessor extends LevelReader, EntityGetter {
    // setBlock
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    // removeBlock
    boolean m_7471_(BlockPos pos, boolean isMoving);

    // addFreshEntity
    boolean m_7967_(Entity entity);

    @Nullable
    MinecraftServer m_7654_();

    // getCurrentDifficultyAt
    DifficultyInstance m_6436_(BlockPos pos);

    void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd);
}
