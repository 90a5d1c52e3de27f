// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (the host is not served here).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/** One renderer per block entity type the mods registered; draws a block entity within its renderer's view distance. */
public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

    public void createRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers,
                                BlockEntityRendererProvider.Context context) {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> made = new HashMap<>();
        providers.forEach((type, provider) -> made.put(type, provider.m_173570_(context)));
        this.renderers = made;
    }

    // getRenderer
    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

    // render: the pose is already at the block entity's corner.
    public <E extends BlockEntity> void m_112267_(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers,
                                                 Vec3 camera) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        // Minecraft also skips a block entity whose type does not fit its block state and reads
        // the camera from its own prepared state; here only a missing renderer or level stops
        // drawing.
        if (renderer == null || blockEntity.m_58904_() == null) return;
        double range = renderer.m_142163_();
        if (Vec3.m_82512_(blockEntity.m_58899_()).m_82557_(camera) >= range * range) return;
        renderer.m_6922_(blockEntity, partialTick, pose, buffers,
                LevelRenderer.getLightColor(blockEntity.m_58904_(), blockEntity.m_58899_()), OverlayTexture.NO_OVERLAY);
    }
}
