/*
 * Draws a cindermoth as two additive camera-facing quads at a bobbing height: a pink-tinted glow
 * and a wing texture that switches between two frames. The quads are oriented from the camera's
 * left and up vectors rather than from stack rotations. No transform is applied, so the incoming
 * pose is used without a push.
 */
package com.ralverix.client.render;

import com.ralverix.Ralverix;
import com.ralverix.boss.maelthia.CindermothEntity;
import com.ralverix.client.vfx.GFRenderTypes;
import com.ralverix.client.vfx.Quads;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A moth of flame: a soft warm glow body plus two flapping additive wing billboards. */
public class CindermothRenderer extends EntityRenderer<CindermothEntity> {
    private static final ResourceLocation WINGS_A = Ralverix.id("textures/particle/moth_0.png");
    private static final ResourceLocation WINGS_B = Ralverix.id("textures/particle/moth_1.png");

    public CindermothRenderer(EntityRendererProvider.Context ctx) { super(ctx); f_114477_ = 0f; }

    /**
     * Rendering binds its own textures, so this value only reports the first wing frame.
     */
    @Override public ResourceLocation m_5478_(CindermothEntity e) { return WINGS_A; }

    @Override public void m_7392_(CindermothEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        float t = e.f_19797_ + partial;
        // The parity of floor(t × 0.9) flips about every 1.11 ticks: 0 ≤ t < 1.11 shows frame A,
        // and 1.11 ≤ t < 2.22 shows frame B.
        boolean up = ((int)(t * 0.9f) & 1) == 0;             // fast two-frame wingbeat
        // Bob of ±0.05 blocks over roughly 9 ticks (2π / 0.7).
        float bob = Mth.m_14031_(t * 0.7f) * 0.05f;
        // Negating the camera's left vector below gives the quad's rightward axis, so both quads
        // face the viewer.
        Vector3f left = f_114476_.f_114358_.m_252775_();
        Vector3f up3  = f_114476_.f_114358_.m_253028_();
        Matrix4f pose = ps.m_85850_().m_252922_();
        float cy = 0.3f + bob;
        // Soft warm body glow.
        VertexConsumer glow = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_GLOW));
        // The glow quad uses 0.55 where the wings use 0.36, so the glow extends past the wings.
        Quads.billboard(glow, pose, 0, cy, 0, 0.55f, 0.55f, -left.x(), -left.y(), -left.z(), up3.x(), up3.y(), up3.z(), 1f, 0.35f, 0.55f, 0.35f);
        // Wings.
        VertexConsumer wings = buf.m_6299_(GFRenderTypes.glow(up ? WINGS_A : WINGS_B));
        Quads.billboard(wings, pose, 0, cy, 0, 0.36f, 0.36f, -left.x(), -left.y(), -left.z(), up3.x(), up3.y(), up3.z(), 1f, 0.92f, 0.95f, 1f);
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }
}
