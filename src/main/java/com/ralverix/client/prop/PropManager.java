/*
 * Keeps a list of client-only animated rig props, created and driven by S2CProp messages that
 * handle dispatches by op: add, play clip, move and fade. tick advances each prop's clip time,
 * eases any move and counts down fades, removing a prop when its fade ends; props with a lifetime
 * start a 6-tick fade when it runs out. render samples each clip at the partial tick, solves bone
 * matrices and draws props within 160 blocks through RigRenderer, then flushes the buffer. Props
 * are looked up by id with a linear search, and clear drops them all.
 */
package com.ralverix.client.prop;

import com.ralverix.Ralverix;
import com.ralverix.anim.Clip;
import com.ralverix.anim.Pose;
import com.ralverix.anim.PoseSolver;
import com.ralverix.anim.Rig;
import com.ralverix.client.anim.RigModel;
import com.ralverix.client.anim.RigRenderer;
import com.ralverix.client.vfx.GFRenderTypes;
import com.ralverix.network.S2CProp;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Client-side animated props: capped list, distance-culled, rendered through RigRenderer. */
public final class PropManager {
    private PropManager() {}

    /**
     * When the list is full, an add first drops the oldest prop at index 0.
     */
    public static final int MAX = 48;

    private static final class Prop {
        int id; Rig rig; RigModel model; PoseSolver solver; Pose pose; Clip clip;
        float time; float speed = 1f; boolean loop, alt, ghost, grow;
        double x, y, z, fromX, fromY, fromZ, toX, toY, toZ;
        float yaw, fromYaw, toYaw, scale;
        int moveLeft, moveTotal, age, life;
        /**
         * -1 means not fading; 0 or more counts down to removal.
         */
        int fadeLeft = -1, fadeTotal;
        ResourceLocation tex, glow;
    }

    private static final List<Prop> LIST = new ArrayList<>();
    /**
     * Paths are built once per rig name: index 0 base, 1 glow, 2 alt, 3 alt glow.
     */
    private static final Map<String, ResourceLocation[]> TEXTURES = new HashMap<>();

    public static int count() { return LIST.size(); }

    private static ResourceLocation[] textures(String rig) {
        return TEXTURES.computeIfAbsent(rig, r -> new ResourceLocation[]{
                Ralverix.id("textures/entity/" + r + "/" + r + ".png"),
                Ralverix.id("textures/entity/" + r + "/" + r + "_glow.png"),
                Ralverix.id("textures/entity/" + r + "/" + r + "_alt.png"),
                Ralverix.id("textures/entity/" + r + "/" + r + "_alt_glow.png")});
    }

    private static Prop find(int id) {
        // Returns the first match; duplicate ids are not rejected, so later ops reach only the
        // earliest prop with that id.
        for (int i = 0; i < LIST.size(); i++) if (LIST.get(i).id == id) return LIST.get(i);
        return null;
    }

    public static void handle(S2CProp m) {
        switch (m.op()) {
            case 0 -> { // add
                if (LIST.size() >= MAX) LIST.remove(0);
                Prop p = new Prop();
                p.id = m.prop();
                p.rig = Rig.get(m.rig());
                p.model = RigModel.get(m.rig());
                p.solver = new PoseSolver(p.rig.skeleton);
                p.pose = new Pose(p.rig.skeleton.count);
                // An unknown clip falls back to clip 0.
                p.clip = p.rig.hasClip(m.clip()) ? p.rig.clip(m.clip()) : p.rig.clip(0);
                p.x = m.x(); p.y = m.y(); p.z = m.z(); p.yaw = m.yaw();
                p.scale = m.scale();
                // A life of 0 or less means no automatic expiry, since tick only checks positive
                // lifetimes.
                p.life = m.ticks();
                p.speed = m.speed() <= 0f ? 1f : m.speed();
                // Flag bits: 1 alt textures, 2 loop, 4 ghost, 8 grow-in.
                p.alt = (m.flags() & 1) != 0;
                p.loop = (m.flags() & 2) != 0;
                p.ghost = (m.flags() & 4) != 0;
                p.grow = (m.flags() & 8) != 0;
                ResourceLocation[] t = textures(m.rig());
                p.tex = p.alt ? t[2] : t[0];
                p.glow = p.alt ? t[3] : t[1];
                LIST.add(p);
            }
            case 1 -> { // play clip
                Prop p = find(m.prop());
                // An unknown id or clip changes nothing; a play restarts at time 0 and rereads
                // only the loop bit.
                if (p != null && p.rig.hasClip(m.clip())) {
                    p.clip = p.rig.clip(m.clip());
                    p.time = 0;
                    p.speed = m.speed() <= 0f ? 1f : m.speed();
                    p.loop = (m.flags() & 2) != 0;
                }
            }
            case 2 -> { // move to xyz in ticks
                Prop p = find(m.prop());
                if (p != null) {
                    p.fromX = p.x; p.fromY = p.y; p.fromZ = p.z; p.fromYaw = p.yaw;
                    p.toX = m.x(); p.toY = m.y(); p.toZ = m.z();
                    // wrapDegrees picks the shorter turn: going from 170 to -170 targets 190, a
                    // 20-degree turn.
                    p.toYaw = p.yaw + Mth.wrapDegrees(m.yaw() - p.yaw);
                    // Zero ticks become 1, so the move finishes on the next tick and the division
                    // in tick never uses zero.
                    p.moveTotal = Math.max(1, m.ticks());
                    p.moveLeft = p.moveTotal;
                }
            }
            case 3 -> { // fade and remove
                Prop p = find(m.prop());
                if (p != null) { p.fadeTotal = Math.max(1, m.ticks()); p.fadeLeft = p.fadeTotal; }
            }
        }
    }

    public static void tick() {
        // Walking backward lets a removal at i skip no other prop.
        for (int i = LIST.size() - 1; i >= 0; i--) {
            Prop p = LIST.get(i);
            p.age++;
            // speed is clip seconds per real second, at 20 ticks per second.
            p.time += p.speed / 20f;
            // Looping keeps the overshoot past the end; non-looping clips hold their last frame.
            if (p.loop) { if (p.time >= p.clip.length) p.time -= p.clip.length; }
            else if (p.time > p.clip.length) p.time = p.clip.length;

            if (p.moveLeft > 0) {
                p.moveLeft--;
                // Example: a 4-tick move gives k of 0.25, 0.5, 0.75, 1, eased to about 0.16, 0.5,
                // 0.84, 1.
                float k = 1f - p.moveLeft / (float) p.moveTotal;
                k = k * k * (3f - 2f * k); // smoothstep: eased start and stop
                p.x = Mth.lerp(k, p.fromX, p.toX);
                p.y = Mth.lerp(k, p.fromY, p.toY);
                p.z = Mth.lerp(k, p.fromZ, p.toZ);
                p.yaw = Mth.lerp(k, p.fromYaw, p.toYaw);
            }

            if (p.fadeLeft >= 0) {
                // With a 6-tick fade, the prop is removed on the 7th tick after the fade starts.
                if (--p.fadeLeft < 0) LIST.remove(i);
            } else if (p.life > 0 && p.age >= p.life) {
                // In the else branch, so expiry never restarts a fade that is already running.
                p.fadeTotal = 6; p.fadeLeft = 6; // lifetime over: fade out
            }
        }
    }

    public static void clear() { LIST.clear(); }

    public static void render(PoseStack ps, Camera cam, float partial) {
        if (LIST.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();
        Vec3 cp = cam.getPosition();
        for (int i = 0; i < LIST.size(); i++) {
            Prop p = LIST.get(i);
            double dx = p.x - cp.x, dy = p.y - cp.y, dz = p.z - cp.z;
            if (dx * dx + dy * dy + dz * dz > 160.0 * 160.0) continue; // far props still move, just don't draw

            // Fading non-looping props hold still without the partial offset; the clamp keeps
            // sampling inside the clip.
            float t = Math.min(p.clip.length, p.time + (p.fadeLeft >= 0 && !p.loop ? 0f : partial * p.speed / 20f));
            p.pose.identity(1f);
            p.clip.sample(p.loop ? p.clip.wrap(t) : t, p.pose);
            p.solver.solve(p.pose);

            // Example: fadeTotal 6, fadeLeft 3, partial 0.5 gives 3.5 / 6 ≈ 0.58.
            float fade = p.fadeLeft >= 0 ? Mth.clamp((p.fadeLeft + 1f - partial) / p.fadeTotal, 0f, 1f) : 1f;
            // Grow-in runs over the first 6 ticks of age.
            float grow = p.grow ? Mth.clamp((p.age + partial) / 6f, 0f, 1f) : 1f;
            grow = grow * grow * (3f - 2f * grow); // smoothstep grow-in
            float s = p.scale / 16f * grow; // model space is in pixels
            if (s <= 0.0001f) continue;

            // Light is sampled one block above the prop's origin.
            int light = LevelRenderer.getLightColor(level, BlockPos.containing(p.x, p.y + 1, p.z));
            ps.pushPose();
            ps.translate(dx, dy, dz);
            ps.mulPose(Axis.YP.rotationDegrees(-p.yaw));
            ps.scale(s, s, s);
            // A translucent type is needed whenever alpha is below 1; otherwise cutout without
            // culling is used.
            boolean soft = p.ghost || fade < 0.999f;
            float alpha = (p.ghost ? 0.55f : 1f) * fade;
            if (p.ghost) {
                // Ghosts draw only the base texture through the glow type, fully lit and tinted
                // 0.8, 0.7, 1.
                VertexConsumer vc = buf.getBuffer(GFRenderTypes.glow(p.tex));
                RigRenderer.render(ps.last(), vc, p.model, p.solver.mats, -1, 0, 0xF000F0,
                        OverlayTexture.NO_OVERLAY, 0.8f, 0.7f, 1f, alpha);
            } else {
                VertexConsumer v = buf.getBuffer(soft ? RenderType.entityTranslucent(p.tex) : RenderType.entityCutoutNoCull(p.tex));
                RigRenderer.render(ps.last(), v, p.model, p.solver.mats, -1, 0, light,
                        OverlayTexture.NO_OVERLAY, 1f, 1f, 1f, alpha);
                // The glow layer is fully lit and fades through its colour instead of its alpha.
                VertexConsumer g = buf.getBuffer(RenderType.eyes(p.glow));
                RigRenderer.render(ps.last(), g, p.model, p.solver.mats, -1, 1, 0xF000F0,
                        OverlayTexture.NO_OVERLAY, fade, fade, fade, 1f);
            }
            ps.popPose();
        }
        buf.endBatch();
    }
}
