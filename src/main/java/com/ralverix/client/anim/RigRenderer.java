package com.ralverix.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a rigged model into a vertex consumer: each bone's quads are transformed by the
 * pose matrix times the bone matrix, and their normals by the bone's normal matrix.
 */
public final class RigRenderer {

    /** Base pass: skips glow-only quads. */
    public static final int PASS_BASE = 0;
    /** Glow pass: skips quads flagged as no-glow. */
    public static final int PASS_GLOW = 1;

    private RigRenderer() {}

    /**
     * Shared scratch objects: render calls must not overlap.
     */
    private static final Matrix4f M = new Matrix4f();
    private static final Matrix3f N = new Matrix3f();
    private static final Vector3f V = new Vector3f();
    private static final Vector3f NV = new Vector3f();

    /**
     * @param bones  per-bone transforms for this frame
     * @param groupMask bit i set = group i draws
     */
    public static void render(PoseStack.Pose last, VertexConsumer vc, RigModel model, Matrix4f[] bones,
            int groupMask, int pass, int light, int overlay, float r, float g, float b, float a) {
        render(last, vc, model, bones, 0, bones.length, groupMask, pass, light, overlay, r, g, b, a);
    }

    /** Only bones in [boneFrom, boneTo) draw. Bones whose matrix has collapsed to zero
     *  are skipped. */
    public static void render(PoseStack.Pose last, VertexConsumer vc, RigModel model, Matrix4f[] bones,
            int boneFrom, int boneTo,
            int groupMask, int pass, int light, int overlay, float r, float g, float b, float a) {
        Matrix4f pose = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        // Any pass other than PASS_BASE is treated as the glow pass.
        int skipFlag = pass == PASS_BASE ? RigModel.FLAG_GLOW_ONLY : RigModel.FLAG_NO_GLOW;

        for (int bi = boneFrom; bi < boneTo; bi++) {
            float[] q = model.quads[bi];
            if (q == null) continue;
            int[] meta = model.meta[bi];
            M.set(pose).mul(bones[bi]);
            // The first row summing to near zero means the bone was scaled to nothing, which is
            // how a bone is hidden.
            if (Math.abs(M.m00()) + Math.abs(M.m01()) + Math.abs(M.m02()) < 1e-5f) continue;
            bones[bi].normal(N);
            // Left-multiplies the view normal matrix onto the bone's own normal matrix.
            N.mulLocal(normal);

            for (int k = 0; k < meta.length; k++) {
                int m = meta[k];
                if ((groupMask & (1 << (m >> 8))) == 0) continue;
                if ((m & skipFlag) != 0) continue;
                int o = k * RigModel.STRIDE;
                NV.set(q[o + 20], q[o + 21], q[o + 22]);
                N.transform(NV);
                float len = NV.length();
                // Bone scale changes the length, so the normal is renormalized; a zero-length
                // normal is left as is.
                if (len > 1e-6f) NV.div(len);
                for (int v = 0; v < 4; v++) {
                    int vo = o + v * 5;
                    M.transformPosition(q[vo], q[vo + 1], q[vo + 2], V);
                    vc.m_5954_(V.x, V.y, V.z, r, g, b, a, q[vo + 3], q[vo + 4],
                            overlay, light, NV.x, NV.y, NV.z);
                }
            }
        }
    }
}
