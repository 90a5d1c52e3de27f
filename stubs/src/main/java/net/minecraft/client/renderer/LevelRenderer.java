// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer (the host is not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

/**
 * Renders the level in the host's order, with Forge's stage event after each pass: sky, solid blocks,
 * the entities in view (through their renderers), block entities (through theirs), translucent blocks,
 * particles, weather. Terrain and sky draw nothing here.
 */
public class LevelRenderer {
    /** Entities and block entities farther than this from the camera are not drawn (the render distance). */
    private static final double RENDER_DISTANCE = 12 * 16.0;
    private final Minecraft minecraft;
    @Nullable private ClientLevel level;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Packed light at a position. There is no light engine here, so every position is fully lit. */
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        int sky = 15;
        int block = 15;
        return sky << 20 | block << 4;
    }

    // setLevel
    public void m_109701_(@Nullable ClientLevel level) {
        this.level = level;
    }

    /** renderLevel */
    public void m_109599_(PoseStack pose, float partialTick, Camera camera, Matrix4f projection, int renderTick) {
        if (level == null) return;
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Vec3 cam = camera.m_90583_();
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, renderTick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, projection, renderTick, partialTick, camera, frustum);
        var dispatcher = minecraft.m_91290_();
        dispatcher.m_114407_(level, camera, minecraft.f_91077_ instanceof net.minecraft.world.phys.EntityHitResult h ? h.m_82443_() : null);
        for (Entity e : level.entitiesForRendering()) {
            // The game also draws the camera's own entity while it sleeps. Here that entity is
            // skipped whenever the camera is not detached.
            if (e == camera.m_90592_() && !camera.m_90594_()) continue;
            if (e.m_20238_(cam) > RENDER_DISTANCE * RENDER_DISTANCE) continue;
            if (!dispatcher.m_114397_(e, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            double x = Mth.lerp(partialTick, e.f_19790_, e.m_20185_()) - cam.f_82479_;
            double y = Mth.lerp(partialTick, e.f_19791_, e.m_20186_()) - cam.f_82480_;
            double z = Mth.lerp(partialTick, e.f_19792_, e.m_20189_()) - cam.f_82481_;
            float yaw = Mth.lerp(partialTick, e.f_19859_, e.m_146908_());
            // The light comes from the entity's block position here, where the game asks the
            // dispatcher for the entity's packed light.
            dispatcher.m_114384_(e, x, y, z, yaw, partialTick, pose, buffers, getLightColor(level, e.m_20183_()));
        }
        buffers.m_173043_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, renderTick, partialTick, camera, frustum);
        var blockEntities = minecraft.m_167982_();
        // Every block entity in the level is drawn, with no frustum or distance check. The game
        // draws only those in visible sections.
        for (BlockEntity be : level.blockEntities()) {
            BlockPos pos = be.m_58899_();
            pose.m_85836_();
            pose.m_85837_(pos.m_123341_() - cam.f_82479_, pos.m_123342_() - cam.f_82480_, pos.m_123343_() - cam.f_82481_);
            blockEntities.m_112267_(be, partialTick, pose, buffers, cam);
            pose.m_85849_();
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, projection, renderTick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, projection, renderTick, partialTick, camera, frustum);
        minecraft.f_91061_.m_107336_(pose, buffers, camera, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, renderTick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, renderTick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, renderTick, partialTick, camera, frustum);
        buffers.m_109911_();
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, int renderTick, float partialTick,
                       Camera camera, Frustum frustum) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, projection, renderTick, partialTick, camera, frustum));
    }
}
