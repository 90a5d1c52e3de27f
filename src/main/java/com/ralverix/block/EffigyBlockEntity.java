/*
 * Holds the effigy's blight flag, saves it under "Blight", and pushes every change to clients
 * through the block update packet. Clients get the flag both when the chunk loads and whenever
 * setBlight runs on the server.
 */
package com.ralverix.block;

import com.ralverix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class EffigyBlockEntity extends BlockEntity {

    private boolean blight;

    public EffigyBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EFFIGY.get(), pos, state);
    }

    public boolean isBlight() {
        return blight;
    }

    public void setBlight(boolean blight) {
        this.blight = blight;
        // Marks the chunk as needing save so the new flag is written.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Flag 2 sends the block update to clients, which rebuilds the packet below from the
            // update tag.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Blight", blight);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without the key reads as false, so older saves load unblighted.
        blight = tag.m_128471_("Blight");
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved data, so clients receive the Blight value.
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Widened 2.5 blocks on each horizontal side and raised 2.5 above the top. The box spans
        // -2.5 to 3.5 in x and z and 0 to 3.5 in y, so rendering is not culled while the block is
        // off screen.
        return new AABB(f_58858_).m_82377_(2.5, 0, 2.5).m_82363_(0, 2.5, 0);
    }
}
