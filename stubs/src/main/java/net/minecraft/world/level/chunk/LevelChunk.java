// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (the host is not served here).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private boolean full;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    private LevelChunkSection sectionAt(int y) {
        return sections[m_151564_(y)];
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (m_151562_(y)) return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        return sectionAt(y).m_62982_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15);
    }

    @Override
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        int y = pos.m_123342_();
        if (m_151562_(y)) return null;
        BlockState old = sectionAt(y).m_62986_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15, state);
        if (old == state) return null;
        BlockPos key = pos.m_7949_();
        boolean server = !level.f_46443_;
        // Here the old block entity goes and onRemove and onPlace run only when the block itself
        // changes; on the server the host calls both on every state change, and it also updates
        // heightmaps and marks the chunk unsaved.
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity gone = blockEntities.remove(key);
            if (gone != null) gone.m_7651_();
            if (server) old.m_60753_(level, key, state, isMoving);
            if (server) state.m_60696_(level, key, old, isMoving);
        }
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(key);
            if (be == null) {
                be = eb.m_142194_(key, state);
                if (be != null) {
                    be.m_142339_(level);
                    blockEntities.put(key, be);
                    if (full) level.addFreshBlockEntity(be);
                }
            } else {
                be.m_155250_(state);
            }
        }
        return old;
    }

    // Whether the chunk is finished (structures placed): only then is it loaded for the level.
    public boolean isFull() {
        return full;
    }

    public void setFull() {
        full = true;
    }

    // getBlockEntities
    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }
}
