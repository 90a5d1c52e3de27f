// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (the host is not served here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import javax.annotation.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> f_58854_;
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState f_58856_;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.f_58854_ = type;
        this.f_58858_ = pos.m_7949_();
        this.f_58856_ = state;
    }

    // getType
    public BlockEntityType<?> m_58903_() {
        return this.f_58854_;
    }

    @Nullable
    public Level m_58904_() {
        return this.f_58857_;
    }

    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    public void m_142466_(CompoundTag tag) {
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    public void m_6596_() {
        // The host also tells the level that this chunk changed; chunk saving is not modelled yet.
    }

    public BlockPos m_58899_() {
        return this.f_58858_;
    }

    public BlockState m_58900_() {
        return this.f_58856_;
    }

    // setBlockState: the block's state changed, the block stayed.
    public void m_155250_(BlockState state) {
        this.f_58856_ = state;
    }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    public boolean m_58901_() {
        return this.f_58859_;
    }

    public void m_7651_() {
        this.f_58859_ = true;
    }

    // From Forge's IForgeBlockEntity: called when the entity joins a loaded level.
    public void onLoad() {
    }

    // From Forge's IForgeBlockEntity: called when its chunk unloads.
    public void onChunkUnloaded() {
    }

    // From Forge's IForgeBlockEntity: the box outside of which the renderer skips this entity.
    public AABB getRenderBoundingBox() {
        return new AABB(this.f_58858_);
    }
}
