package com.ralverix.client.render;

import com.ralverix.Ralverix;
import com.ralverix.anim.Clip;
import com.ralverix.anim.Pose;
import com.ralverix.anim.PoseSolver;
import com.ralverix.anim.Rig;
import com.ralverix.block.EffigyBlockEntity;
import com.ralverix.client.anim.MaelthiaAnimator;
import com.ralverix.client.anim.RigModel;
import com.ralverix.client.anim.RigRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/** Client renderer for the {@link EffigyBlockEntity} — a small Maelthia standing on a plinth, animated
 *  by the idle clip. The blight state (from the block entity) swaps in the phase-2 textures, posed
 *  visors, breathing wings and a faster halo spin. */
public class EffigyRenderer implements BlockEntityRenderer<EffigyBlockEntity> {
    private static final ResourceLocation TEX_P1 = Ralverix.id("textures/entity/maelthia/maelthia.png");
    private static final ResourceLocation GLOW_P1 = Ralverix.id("textures/entity/maelthia/maelthia_glow.png");
    private static final ResourceLocation TEX_P2 = Ralverix.id("textures/entity/maelthia/maelthia_blight.png");
    private static final ResourceLocation GLOW_P2 = Ralverix.id("textures/entity/maelthia/maelthia_blight_glow.png");

    public static final float SCALE = 0.4f;
    private static final float PLINTH = 0.375f;                   // height of the plinth top

    private final Rig rig;
    private final RigModel model;
    private final PoseSolver solver;
    private final Pose pose;
    private final Clip idle;
    /**
     * Each slot holds -1 when the rig lacks that bone.
     */
    private final int[] wingL = new int[3], wingR = new int[3];
    private final int bVisorL, bVisorR, bHalo;
    private final int maskP1, maskP2;

    public EffigyRenderer(BlockEntityRendererProvider.Context ctx) {
        rig = Rig.get("maelthia");
        model = RigModel.get("maelthia");
        solver = new PoseSolver(rig.skeleton);
        pose = new Pose(rig.skeleton.count);
        idle = rig.clip("idle");
        for (int i = 0; i < 3; i++) { wingL[i] = bone("wingL" + (i + 1)); wingR[i] = bone("wingR" + (i + 1)); }
        bVisorL = bone("visorL"); bVisorR = bone("visorR"); bHalo = bone("halo");
        // Each mask draws the shared "base" group plus one phase group.
        maskP1 = rig.groupBit("base") | rig.groupBit("p1");
        maskP2 = rig.groupBit("base") | rig.groupBit("p2");
    }

    /**
     * -1 marks a missing bone, so callers test for it before posing.
     */
    private int bone(String n) { return rig.skeleton.has(n) ? rig.skeleton.idx(n) : -1; }

    @Override
    public void m_6922_(EffigyBlockEntity be, float partial, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
        boolean p2 = be.isBlight();
        // Without a level the clock starts at 0 and runs on partial and the block phase alone.
        long gt = be.m_58904_() == null ? 0L : be.m_58904_().m_46467_();
        // Game time wrapped to one day (24000 gt) so the float clock keeps its precision at large tick
        // counts. The per-block phase (pos.asLong) stops the effigies moving in lockstep.
        float clock = ((gt + be.m_58899_().m_121878_() * 7L) % 24000L + partial) / 20f;   // seconds

        // One pose serves every effigy, so it is reset per block before the idle sample.
        pose.identity(1f);                                              // idle clip drives the base pose
        idle.sample(idle.wrap(clock), pose);

        // Applied after the clip, so the spin adds to the idle pose: 9°/s, or 26°/s under blight.
        if (bHalo >= 0) pose.postRotateEuler(bHalo, 0, 0, ((clock * (p2 ? 26f : 9f))) % 360f);   // halo spin
        if (p2) {
            pose.setEuler(bVisorL, -10f, 78f, 0f);                       // visors
            pose.setEuler(bVisorR, -10f, -78f, 0f);
            // Only the first left wing bone is tested, and all six are assumed present with it.
            if (wingL[0] >= 0) {                                      // only when the rig has wings
                float breathe = Mth.m_14031_(clock * 1.9f);
                MaelthiaAnimator.poseWings(pose, wingL, wingR, 0.6f, -6f, breathe * 3.5f, 2f + breathe * 2f, 1f);
            }
        }
        solver.solve(pose);

        // Settle onto the plinth top, face the block's facing, scale down to exhibition size.
        Direction f = be.m_58900_().m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? be.m_58900_().m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.SOUTH;
        ps.m_85836_();
        ps.m_85837_(0.5, PLINTH, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(-f.m_122435_()));
        // 0.025 is SCALE / 16 (0.4 / 16).
        float s = 0.025f;
        ps.m_85841_(s, s, s);

        int mask = p2 ? maskP2 : maskP1;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(p2 ? TEX_P2 : TEX_P1));
        // The base takes the world light, while the glow pass uses a fixed light value.
        RigRenderer.render(ps.m_85850_(), vc, model, solver.mats, mask, 0, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        // Emissive layer, full-bright, gently pulsing.
        float pulse = 0.82f + 0.18f * Mth.m_14031_(clock * 2.3f);
        VertexConsumer gc = buf.m_6299_(RenderType.m_110488_(p2 ? GLOW_P2 : GLOW_P1));
        RigRenderer.render(ps.m_85850_(), gc, model, solver.mats, mask, 1, 15728880, OverlayTexture.f_118083_, pulse, pulse, pulse, 1f);
        ps.m_85849_();
    }

    @Override
    public int m_142163_() { return 48; }
}
