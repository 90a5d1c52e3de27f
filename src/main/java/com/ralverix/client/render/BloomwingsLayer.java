package com.ralverix.client.render;

import com.ralverix.Ralverix;
import com.ralverix.anim.Pose;
import com.ralverix.anim.PoseSolver;
import com.ralverix.anim.Rig;
import com.ralverix.client.anim.MaelthiaAnimator;
import com.ralverix.client.anim.RigModel;
import com.ralverix.client.anim.RigRenderer;
import com.ralverix.item.BloomwingsItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws Maelthia's wings, taken from her rig, on a humanoid wearing
 * {@link BloomwingsItem#worn Bloomwings}. The wings are posed with
 * {@link MaelthiaAnimator#poseWings}: folded and breathing at rest, spread and beating
 * while the wearer is fall-flying, eased per wearer. They are attached to the body part
 * and drawn in a cutout pass plus a pulsing glow pass.
 */
public class BloomwingsLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    private static final ResourceLocation TEX  = Ralverix.id("textures/entity/maelthia/maelthia_blight.png");
    private static final ResourceLocation GLOW = Ralverix.id("textures/entity/maelthia/maelthia_blight_glow.png");

    private static final float SCALE  = 0.45f;   // rig size relative to the body
    /** {@code root} joint offset, rig px — moved onto the body part's origin. */
    private static final float ROOT_Y = 37.6f;
    private static final float ROOT_Z = -2.6f;

    private final Rig rig;
    private final RigModel model;
    private final PoseSolver solver;
    private final Pose pose;
    private final int[] wingL = new int[3];      // wingL1..3 bone indices, -1 where missing
    private final int[] wingR = new int[3];
    private final int boneFrom, boneTo;          // contiguous span of the wing bones
    private final int mask;
    /** Per-wearer eased open blend and last age. Keyed weakly so a gone entity's entry falls away. */
    private final Map<LivingEntity, float[]> open = new WeakHashMap<>();

    public BloomwingsLayer(RenderLayerParent<T, M> parent) {
        super(parent);
        this.rig = Rig.get("maelthia");
        this.model = RigModel.get("maelthia");
        this.solver = new PoseSolver(rig.skeleton);
        this.pose = new Pose(rig.skeleton.count);
        int lo = Integer.MAX_VALUE, hi = -1;
        for (int i = 0; i < 3; i++) {
            wingL[i] = rig.skeleton.has("wingL" + (i + 1)) ? rig.skeleton.idx("wingL" + (i + 1)) : -1;
            wingR[i] = rig.skeleton.has("wingR" + (i + 1)) ? rig.skeleton.idx("wingR" + (i + 1)) : -1;
            for (int b : new int[] { wingL[i], wingR[i] }) if (b >= 0) { lo = Math.min(lo, b); hi = Math.max(hi, b); }
        }
        // the wing bones are taken to be contiguous in the skeleton, so the span draws exactly them
        this.boneFrom = hi < 0 ? 0 : lo;
        this.boneTo = hi + 1;
        this.mask = rig.groupBit("p2");   // the wings sit in the p2 group
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, T entity,
                        float limbSwing, float limbSwingAmount, float partial,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        if (boneTo <= boneFrom || entity.m_20145_() || !BloomwingsItem.worn(entity)) return;

        /* Open while the wearer is fall-flying. Eased, not snapped; dt is clamped, and a
           first frame seeds the state. */
        float want = entity.m_21255_() ? 1f : 0f;
        float[] st = open.get(entity);
        // Seeded at the target so a wearer first seen mid-flight doesn't animate open.
        if (st == null) { st = new float[] { want, ageInTicks }; open.put(entity, st); }
        // Clamped to 0–5 ticks so a backwards age or a long gap can't overshoot.
        float dt = Mth.m_14036_(ageInTicks - st[1], 0f, 5f);
        st[1] = ageInTicks;
        // Exponential ease: one tick closes 1 - e^-0.3, about 26% of the gap. The 5-tick cap
        // closes about 78%.
        st[0] += (want - st[0]) * (1f - (float) Math.exp(-dt * 0.3f));
        float o = st[0] * st[0] * (3f - 2f * st[0]);   // smoothstep: flat at rest, flat while open

        /* a slow breath while folded, a faster beat while spread */
        float t = ageInTicks / 20f;
        float breathe = Mth.m_14031_(t * 1.9f);
        float beat    = Mth.m_14031_(t * 5.2f);
        // Each value goes from folded (o = 0) to spread (o = 1). Breath only moves the folded end
        // and beat only the spread end.
        float spread = Mth.m_14179_(o, 0.62f, 1.00f);
        float sweep  = Mth.m_14179_(o, -14f, -4f);
        float lift   = Mth.m_14179_(o, 14f + breathe * 3f, 5f + beat * 8f);
        float curl   = Mth.m_14179_(o, 4f + breathe * 2f, beat * -4f);

        pose.identity(1f);
        MaelthiaAnimator.poseWings(pose, wingL, wingR, spread, sweep, lift, curl, 1f);
        solver.solve(pose);

        ps.m_85836_();
        // into the body part's frame, then rig px with the rig's root on the body origin
        net.minecraft.client.model.geom.ModelPart bodyPart = this.m_117386_().f_102810_;
        bodyPart.m_104299_(ps);
        ps.m_85837_(0, 0.15625, 0.13125);
        // One rig pixel is 0.45/16 block. The negative y and z flip the rig's axes into the body
        // part's frame.
        ps.m_85841_(SCALE / 16f, -SCALE / 16f, -SCALE / 16f);
        // Applied after scaling, so the offset is in rig pixels and puts the root joint on the
        // body origin.
        ps.m_85837_(0, -ROOT_Y, -ROOT_Z);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEX));
        // Only bones in the wing span and in the p2 group are drawn.
        RigRenderer.render(ps.m_85850_(), vc, model, solver.mats, boneFrom, boneTo, mask, 0,
                light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        // Pulse stays within 0.6–1.0.
        float pulse = 0.8f + 0.2f * Mth.m_14031_(t * 2.6f);   // slow glow pulse
        VertexConsumer gc = buf.m_6299_(RenderType.m_110488_(GLOW));
        RigRenderer.render(ps.m_85850_(), gc, model, solver.mats, boneFrom, boneTo, mask, 1,
                0xF000F0, OverlayTexture.f_118083_, pulse, pulse, pulse, 1f);

        ps.m_85849_();
    }

}
