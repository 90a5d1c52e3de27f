package com.ralverix.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side list of self-driven visual effects, each anchored at a world point and
 * animated from its own tick count.
 */
public final class VfxManager {
    private VfxManager() {}

    /** Abstract base for a self-driven, timestamped visual effect anchored at a world point. */
    public abstract static class Effect {
        public double x;
        public double y;
        public double z;
        public int age;
        public int life = 20;
        public int color = 0xFFFFFFFF;

        /** Normalized lifetime in [0..1], advancing fractionally with the partial tick. */
        protected float progress(float partial) {
            // The lower bound of 1 avoids dividing by zero. Example: age 5, partial 0.5, life 20
            // gives 0.275.
            return Math.min(1.0F, (age + partial) / Math.max(1, life));
        }

        /** Advance non-render state once per client tick (default: nothing). */
        public void tick() {}

        /** Emit geometry at (x,y,z) - translated to camera space via the pose stack. */
        public abstract void render(PoseStack ps, MultiBufferSource buffers, Camera cam, float partial);
    }

    private static final List<Effect> LIST = new ArrayList<>();

    /** LOD: effects beyond this distance are not drawn. */
    private static final double MAX_DIST_SQR = 150.0 * 150.0;
    /** LOD: hard cap on concurrently live effects; the oldest is dropped first. */
    public static final int MAX_EFFECTS = 220;

    public static void add(Effect e, double x, double y, double z) {
        // At the cap the oldest effect, the one at index 0, is dropped.
        if (LIST.size() >= MAX_EFFECTS) {
            LIST.remove(0);
        }
        // Any position already set on the effect is replaced.
        e.x = x;
        e.y = y;
        e.z = z;
        LIST.add(e);
    }

    public static int count() {
        return LIST.size();
    }

    /** Advances every effect by one tick and drops expired ones. */
    public static void tick() {
        if (LIST.isEmpty()) {
            return;
        }
        // Iterates backwards so removal by index does not skip entries.
        for (int i = LIST.size() - 1; i >= 0; i--) {
            Effect e = LIST.get(i);
            // Age is raised before the check, so with life 20 the effect's tick runs 19 times and
            // is not called on the tick it is removed. A life of 1 or less removes the effect on
            // its first tick without calling its tick.
            e.age++;
            if (e.age >= e.life) {
                LIST.remove(i);
            } else {
                e.tick();
            }
        }
    }

    /**
     * Draw every live effect within range into the shared buffer source, then end the batch.
     */
    public static void render(PoseStack ps, Camera cam, float partial) {
        if (LIST.isEmpty()) {
            return;
        }
        MultiBufferSource.BufferSource buf = Minecraft.m_91087_().m_91269_().m_110104_();
        Vec3 cp = cam.m_90583_();
        for (int i = 0; i < LIST.size(); i++) {
            Effect e = LIST.get(i);
            double dx = e.x - cp.f_82479_;
            double dy = e.y - cp.f_82480_;
            double dz = e.z - cp.f_82481_;
            // Effects are culled by full 3D distance, unlike the horizontal-only check used for
            // telegraphs.
            if (dx * dx + dy * dy + dz * dz > MAX_DIST_SQR) {
                continue;
            }
            // The push and pop keep each effect's translation and its own pose changes from
            // carrying over to the next effect.
            ps.m_85836_();
            ps.m_85837_(dx, dy, dz);
            e.render(ps, buf, cam, partial);
            ps.m_85849_();
        }
        // Draw the shared batches now that every effect has emitted into them.
        buf.m_109911_();
    }

    public static void clear() {
        LIST.clear();
    }
}
