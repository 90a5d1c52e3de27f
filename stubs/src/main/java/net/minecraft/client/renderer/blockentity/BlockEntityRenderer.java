// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderer (the host is not served here).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    /**
     * Range test lives in the dispatcher, not shouldRender.
     */
    default int m_142163_() { return 64; }
}
