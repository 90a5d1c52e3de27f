// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (the host is not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

/**
 * Renders a frame: the camera (with Forge's camera-angle and FOV events), fog (colour and distance
 * events), the level, the hands, then the GUI and the screen. Nothing reaches a window.
 */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    /**
     * The game takes width, height and GUI scale from the window and options. Here they are fixed,
     * so the GUI is always 427 by 240.
     */
    private static final int WIDTH = 854, HEIGHT = 480, GUI_SCALE = 2;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private int tick;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera m_109153_() { return mainCamera; }

    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    public int guiWidth() { return WIDTH / GUI_SCALE; }

    public int guiHeight() { return HEIGHT / GUI_SCALE; }

    // tick
    public void m_109148_() {
        // This tick only counts ticks, which renderLevel passes on as the render tick. The game's
        // tick also updates the field of view and the light texture.
        tick++;
    }

    /**
     * pick: what the crosshair is on within the player's reach (5 blocks in creative, 4.5 else): the
     * first block, or an entity nearer than it; out of creative an entity more than 3 blocks away is
     * out of reach (nothing is hit).
     */
    public void m_109087_(float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            minecraft.f_91077_ = null;
            return;
        }
        boolean creative = player.m_7500_();
        Vec3 eye = new Vec3(Mth.lerp(partialTick, player.f_19854_, player.m_20185_()),
                Mth.lerp(partialTick, player.f_19855_, player.m_20186_()) + player.m_20192_(),
                Mth.lerp(partialTick, player.f_19856_, player.m_20189_()));
        Vec3 look = player.m_20252_(partialTick);
        Vec3 end = eye.m_82549_(look.m_82490_(creative ? 5.0 : 4.5));
        HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double best = hit.m_82450_().m_82554_(eye);
        Vec3 far = eye.m_82549_(look.m_82490_(best));
        for (Entity e : minecraft.f_91073_.entitiesForRendering()) {
            if (e == player || e.m_5833_() || !e.m_6087_()) continue;
            AABB box = e.m_20191_();
            Optional<Vec3> at = box.m_82390_(eye) ? Optional.of(eye) : box.m_82371_(eye, far);
            if (at.isPresent() && at.get().m_82554_(eye) < best) {
                best = at.get().m_82554_(eye);
                hit = new EntityHitResult(e, at.get());
            }
        }
        if (hit instanceof EntityHitResult && !creative && best > 3.0) {
            // Here the miss always faces up; the game takes the face from the look direction.
            hit = BlockHitResult.m_82426_(hit.m_82450_(), Direction.UP, BlockPos.m_274446_(hit.m_82450_()));
        }
        minecraft.f_91077_ = hit;
    }

    /** render: the level when there is one, then the GUI and the screen. */
    public void m_109093_(float partialTick) {
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            m_109089_(partialTick);
            if (!minecraft.f_91066_.f_92062_) minecraft.f_91065_.m_280421_(graphics, partialTick);
        }
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(graphics, 0, 0, partialTick);
        graphics.m_280262_();
    }

    /** renderLevel */
    public void m_109089_(float partialTick) {
        Entity viewer = minecraft.f_91074_;
        CameraType view = minecraft.f_91066_.m_92176_();
        mainCamera.m_90575_(minecraft.f_91073_, viewer, view != CameraType.FIRST_PERSON, view == CameraType.THIRD_PERSON_FRONT, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick,
                mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.m_90572_(angles.getYaw(), angles.getPitch());
        double fov = m_109141_(mainCamera, partialTick, true);
        // The game uses the window's aspect ratio and a far plane of four times the render
        // distance; here 854/480 and 256 are fixed.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov), (float) WIDTH / HEIGHT, 0.05F, 256.0F);
        PoseStack pose = new PoseStack();
        pose.mulPose(Axis.f_252403_.m_252977_(angles.getRoll()));
        pose.mulPose(Axis.f_252529_.m_252977_(mainCamera.m_90589_()));
        pose.mulPose(Axis.f_252436_.m_252977_(mainCamera.m_90590_() + 180.0F));
        fog(partialTick);
        minecraft.f_91060_.m_109599_(pose, partialTick, mainCamera, projection, tick);
        if (view == CameraType.FIRST_PERSON && !mainCamera.m_90594_() && !minecraft.f_91066_.f_92062_) renderHands(partialTick);
    }

    /** getFov: the option's field of view, then Forge's ComputeFov. */
    public double m_109141_(Camera camera, float partialTick, boolean useConfiguredFov) {
        double fov = useConfiguredFov ? minecraft.f_91066_.m_231837_().m_231551_() : 70.0;
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(this, camera, partialTick, fov, useConfiguredFov);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    /** FogRenderer.setupColor and setupFog: the sky's colour and the render distance, through Forge's fog events. */
    private void fog(float partialTick) {
        // Fog colour and distance are fixed here. The game takes the colour from sky, biome and
        // weather, and the far distance from the render-distance option. With 192 blocks the near
        // edge is 172.8.
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(mainCamera, partialTick, 0.5F, 0.7F, 1.0F));
        float far = 12 * 16.0F;
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, FogType.NONE, mainCamera,
                partialTick, far * 0.9F, far));
    }

    /** ItemInHandRenderer.renderHandsWithItems: Forge's RenderHandEvent for each hand. */
    private void renderHands(float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        int light = LevelRenderer.getLightColor(minecraft.f_91073_, BlockPos.m_274446_(player.m_146892_()));
        for (InteractionHand hand : List.of(InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND)) {
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), minecraft.m_91269_().m_110104_(), light,
                    partialTick, player.m_21120_(hand)));
        }
    }
}
