// Stand-in for Minecraft's net.minecraft.world.level.Explosion (the host is not served here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * A blast, as the host's: rays from the centre to the 16 x 16 x 16 cube's surface, each with a
 * strength of radius x (0.7..1.3) losing (resistance + 0.3) x 0.3 per 0.3-block step, mark the
 * blocks they still reach; Forge's Detonate event may change the list; the entities within twice
 * the radius take damage by distance (sight through blocks is not weighed) and are pushed away;
 * then the marked blocks break (dropping their loot for the blast) when the interaction breaks
 * blocks.
 */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    // getToBlow
    public List<BlockPos> m_46081_() {
        return toBlow;
    }

    // getPosition
    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }

    // explode: the blocks the rays reach, the Detonate event, the entities' damage.
    public void m_46061_() {
        Set<BlockPos> reached = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float strength = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F);
                    double px = x, py = y, pz = z;
                    for (; strength > 0.0F; strength -= 0.22500001F) {
                        BlockPos pos = BlockPos.m_274561_(px, py, pz);
                        if (level.m_151562_(pos.m_123342_())) break;
                        BlockState state = level.m_8055_(pos);
                        if (!state.m_60795_() || !state.m_60819_().m_76178_()) {
                            strength -= (Math.max(state.m_60734_().m_7325_(), 0.0F) + 0.3F) * 0.3F;
                        }
                        if (strength > 0.0F && breaksBlocks && !state.m_60795_()) reached.add(pos);
                        px += dx * 0.3;
                        py += dy * 0.3;
                        pz += dz * 0.3;
                    }
                }
            }
        }
        toBlow.addAll(reached);
        float reach = radius * 2.0F;
        List<Entity> entities = level.m_6443_(Entity.class, new AABB(x - reach - 1, y - reach - 1, z - reach - 1,
                x + reach + 1, y + reach + 1, z + reach + 1), e -> e != source);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        Vec3 centre = new Vec3(x, y, z);
        DamageSource damage = level.m_269111_().m_269036_(source, source);
        for (Entity e : entities) {
            double d = Math.sqrt(e.m_20238_(centre)) / reach;
            if (d > 1.0) continue;
            double impact = 1.0 - d;
            e.m_6469_(damage, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0)));
            Vec3 away = e.m_20182_().m_82546_(centre);
            if (away.m_82553_() > 1.0E-4) e.m_20256_(e.m_20184_().m_82549_(away.m_82541_().m_82490_(impact)));
        }
    }

    // finalizeExplosion: the marked blocks break, each dropping its loot for the blast.
    public void m_46075_(boolean spawnParticles) {
        if (!(level instanceof ServerLevel server)) return;
        for (BlockPos pos : toBlow) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            for (ItemStack stack : Block.dropsOf(state, server, pos, source, ItemStack.f_41583_, radius)) {
                Block.m_49840_(level, pos, stack);
            }
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }
}
