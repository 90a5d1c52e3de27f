package com.ralverix.client.vfx;

import com.ralverix.arena.ArenaHeart;
import com.ralverix.arena.ArenaZones;
import com.ralverix.client.sprite.SpriteFx;
import com.ralverix.config.GFConfig;
import com.ralverix.network.SpriteId;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

/**
 * Client rendering of arena domes: a tinted shell, a cloud ceiling under the apex and a lattice wall that sweeps
 * up from the floor when the arena seals. While the camera is inside a dome, the fog is pulled toward the dome's tone.
 */
public final class DomeFx {
    private DomeFx() {}

    /** Lattice cell size, cloud texture repeat and cloud cell size, in blocks. */
    private static final float TILE = 8f, CLOUD_TILE = 32f, CLOUD_CELL = 8f;
    /** Tint shell tessellation: elevation bands and azimuth segments. */
    private static final int TINT_BANDS = 6, TINT_SEGS = 24;
    /** Shell tint colour per dome tone. */
    private static final float[][] TINT = {
            {0.045f, 0.025f, 0.11f}, {0.11f, 0.012f, 0.04f},
    };
    /** Sky-mix target: what the fog turns to over a live dome. */
    private static final float[][] FOG = {{0.105f, 0.06f, 0.23f}, {0.20f, 0.03f, 0.075f}};

    /**
     * ticks drives dome animation. lastTime is the previous frame's time, used for the fog blend
     * step.
     */
    private static int ticks;
    private static float lastTime, sky, skyTone;

    public static void tick() { ticks++; }
    /**
     * This clears the fog blend so it does not carry over. Per-heart fade state lives on the
     * hearts.
     */
    public static void reset() { sky = 0f; skyTone = 0f; }

    private static boolean sealed(ArenaHeart.Stage s) {
        return s == ArenaHeart.Stage.INTRO || s == ArenaHeart.Stage.FIGHT || s == ArenaHeart.Stage.SCENE;
    }

    @SuppressWarnings("deprecation")
    public static void render(PoseStack ps, Camera cam, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level the fog blend drops to zero at once rather than easing out.
        if (mc.f_91073_ == null) { sky = 0f; return; }
        float time = ticks + partial;
        // Clamped to 0..4 ticks, so a stall or a time reset cannot jump the fog blend, and a
        // backwards step counts as zero.
        float frameDt = Mth.m_14036_(time - lastTime, 0f, 4f);
        lastTime = time;
        float want = 0f, tone = skyTone;
        List<ArenaHeart> hearts = ArenaZones.loaded(mc.f_91073_);
        Vec3 cp = cam.m_90583_();
        for (int k = 0; k < hearts.size(); k++) {
            ArenaHeart h = hearts.get(k);
            float radius = (float) h.domeRadius();
            if (h.m_58901_() || radius <= 0f) continue;
            boolean up = sealed(h.stage());
            // The time of a stage change is stored so the lattice sweep can start from it.
            if (up != h.clientDomeUp) { h.clientDomeUp = up; h.clientDomeFlip = time; }
            // Per-heart fade, stepped by the ticks elapsed since this heart was last drawn.
            float dt = Mth.m_14036_(time - h.clientDomeClock, 0f, 4f);
            h.clientDomeClock = time;
            float goal = up ? 1f : 0f;
            // This is an exponential approach at 0.08 per tick, independent of frame rate. After
            // 20 ticks the fade has covered about 80% of the distance (1 - e^-1.6).
            h.clientDomeShow += (goal - h.clientDomeShow) * (1f - (float) Math.exp(-dt * 0.08f));
            // A near-invisible fading dome snaps to zero and is not drawn.
            if (!up && h.clientDomeShow < 0.004f) { h.clientDomeShow = 0f; continue; }
            Vec3 c = h.arenaCenter();
            // oy is measured from the arena floor, because the dome is a hemisphere standing on
            // it.
            float ox = (float) (c.f_82479_ - cp.f_82479_), oy = (float) (h.arenaFloorY() - cp.f_82480_),
                    oz = (float) (c.f_82481_ - cp.f_82481_);
            float d2 = ox * ox + oy * oy + oz * oz;
            // Beyond 240 blocks the dome is not drawn, but its fade above has still advanced.
            if (d2 > 240 * 240) continue;
            float since = time - h.clientDomeFlip;
            // The sweep runs only for 70 ticks after the dome rises. The value -1 means the wall
            // is drawn complete. Tone 1 selects the second colour set.
            draw(mc, ps, h.clientDomeShow, up && since >= 0f && since < 70f ? since : -1f,
                    h.domeTone() == 1, radius, ox, oy, oz, time);
            // The camera counts as inside when it is within the radius and no more than 3 blocks
            // below the floor. The strongest dome sets the blend amount, and the last matching
            // dome sets the tone.
            if (d2 < radius * radius && oy < 3f) {
                want = Math.max(want, h.clientDomeShow);
                tone = h.domeTone();
            }
        }
        // The fog blend eases toward its target at 0.10 per tick.
        float k = 1f - (float) Math.exp(-frameDt * 0.10f);
        sky += (want - sky) * k;
        skyTone += (tone - skyTone) * k;
    }

    private static void draw(Minecraft mc, PoseStack ps, float show, float wave, boolean alt, float radius,
            float ox, float oy, float oz, float time) {
        var buf = mc.m_91269_().m_110104_();
        Matrix4f m = ps.m_85850_().m_252922_();
        boolean vanilla = GFConfig.CLIENT.vanillaSpriteTypes();

        // --- Tint shell, floor -> apex, more opaque toward the top.
        float[] tint = TINT[alt ? 1 : 0];
        // A white texture lets the vertex colour alone set the tint.
        RenderType tintType = RenderType.m_234338_(GFRenderTypes.TEX_WHITE);
        VertexConsumer vc = buf.m_6299_(tintType);
        for (int j = 0; j < TINT_BANDS; j++) {
            float e0 = j * 1.5707964f / TINT_BANDS, e1 = (j + 1) * 1.5707964f / TINT_BANDS;
            float c0 = Mth.m_14089_(e0) * radius, s0 = Mth.m_14031_(e0) * radius;
            float c1 = Mth.m_14089_(e1) * radius, s1 = Mth.m_14031_(e1) * radius;
            // Alpha runs from 0.16 at the floor to 0.62 at the apex, scaled by the fade. Six bands
            // by 24 segments make 144 quads.
            float a0 = show * (0.16f + 0.46f * Mth.m_14031_(e0)), a1 = show * (0.16f + 0.46f * Mth.m_14031_(e1));
            for (int i = 0; i < TINT_SEGS; i++) {
                float az0 = i * 6.2831855f / TINT_SEGS, az1 = (i + 1) * 6.2831855f / TINT_SEGS;
                float ca0 = Mth.m_14089_(az0), sa0 = Mth.m_14031_(az0), ca1 = Mth.m_14089_(az1), sa1 = Mth.m_14031_(az1);
                Quads.v(vc, m, ox + c0 * ca0, oy + s0, oz + c0 * sa0, 0, 1, tint[0], tint[1], tint[2], a0);
                Quads.v(vc, m, ox + c1 * ca0, oy + s1, oz + c1 * sa0, 0, 0, tint[0], tint[1], tint[2], a1);
                Quads.v(vc, m, ox + c1 * ca1, oy + s1, oz + c1 * sa1, 1, 0, tint[0], tint[1], tint[2], a1);
                Quads.v(vc, m, ox + c0 * ca1, oy + s0, oz + c0 * sa1, 1, 1, tint[0], tint[1], tint[2], a0);
            }
        }

        // --- Cloud ceiling: a slowly turning grid of cells on the shell under the apex. Each cell shows a quarter of
        // the frame, so the picture repeats every CLOUD_TILE blocks; cells reaching past the rim are skipped.
        SpriteFx.Def cloud = SpriteFx.defs()[SpriteId.STORM_CEILING.ordinal()];
        if (cloud != null) {
            vc = buf.m_6299_(RenderType.m_234338_(alt ? cloud.texAlt : cloud.tex));
            // With flashes reduced the animation freezes on frame 0. fps is per second at 20
            // ticks.
            int frame = GFConfig.CLIENT.reduceFlashes.get() ? 0 : (int) (time * cloud.fps / 20f) % cloud.frames;
            // Frames are laid out row by row across a cols by rows sheet.
            float fu = (float) (frame % cloud.cols) / cloud.cols, fv = (float) (frame / cloud.cols) / cloud.rows;
            float du = 1f / cloud.cols, dv = 1f / cloud.rows;
            float turn = time * 0.0006f, tc = Mth.m_14089_(turn), ts = Mth.m_14031_(turn);
            float limit = radius * 0.97f;
            // For example, radius 40 gives half 5, a 10 by 10 candidate grid, and perTile 4 cells
            // per texture repeat.
            int half = Mth.m_14167_(radius / CLOUD_CELL), perTile = Math.round(CLOUD_TILE / CLOUD_CELL);
            for (int gx = -half; gx < half; gx++) for (int gz = -half; gz < half; gz++) {
                float x0 = gx * CLOUD_CELL, x1 = x0 + CLOUD_CELL, z0 = gz * CLOUD_CELL, z1 = z0 + CLOUD_CELL;
                float far = Math.max(Math.abs(x0), Math.abs(x1)), far2 = Math.max(Math.abs(z0), Math.abs(z1));
                // The test uses the cell's farthest corner against 97% of the radius, so the whole
                // cell stays under the shell.
                if (far * far + far2 * far2 > limit * limit) continue;
                // floorMod keeps negative indices in range. For example, gx -1 maps to 3, i.e. the
                // last quarter of the frame.
                float u0 = fu + du * (Math.floorMod(gx, perTile) / (float) perTile), u1 = u0 + du / perTile;
                float v0 = fv + dv * (Math.floorMod(gz, perTile) / (float) perTile), v1 = v0 + dv / perTile;
                cloudVertex(vc, m, x0, z0, u0, v0, radius, show, tc, ts, ox, oy, oz);
                cloudVertex(vc, m, x0, z1, u0, v1, radius, show, tc, ts, ox, oy, oz);
                cloudVertex(vc, m, x1, z1, u1, v1, radius, show, tc, ts, ox, oy, oz);
                cloudVertex(vc, m, x1, z0, u1, v0, radius, show, tc, ts, ox, oy, oz);
            }
        }

        // --- The lattice: bands of cells up from the floor, swept in by the wave front after the dome rises.
        SpriteFx.Def cell = SpriteFx.defs()[SpriteId.DOME_CELL.ordinal()];
        // With no lattice sprite, the buffer is still finished before returning.
        if (cell == null) { buf.m_173043_(); return; }
        RenderType wallType = vanilla ? RenderType.m_110488_(alt ? cell.texAlt : cell.tex)
                : GFRenderTypes.glow(alt ? cell.texAlt : cell.tex);
        vc = buf.m_6299_(wallType);
        int frame = (int) (time * cell.fps / 20f) % cell.frames;
        float fu = (float) (frame % cell.cols) / cell.cols, fv = (float) (frame / cell.cols) / cell.rows;
        float du = 1f / cell.cols, dv = 1f / cell.rows;
        // This gives about one cell per TILE of circumference, at least 8, doubled because each
        // quad shows half a frame. Radius 40 gives round(31.4)×2 = 62.
        int around = Math.max(8, Math.round(6.2831855f * radius / TILE)) * 2;
        // Each band spans half a tile of arc, in radians. Radius 40 gives 0.1 rad, i.e. 4 blocks.
        float eStep = TILE / radius * 0.5f;
        // The wall climbs to at most about 1.1 rad of elevation and never more than 10 bands.
        int bands = Math.min((int) (1.1f / eStep), 10);
        // The front climbs 1.3 blocks per tick. 1e6 is a marker that wallVertex reads as fully
        // drawn with no bright edge.
        float front = wave < 0f ? 1e6f : wave * 1.3f; // arc length up the wall reached so far, in blocks
        for (int j = 0; j < bands; j++) {
            float e0 = j * eStep, e1 = e0 + eStep;
            float vb = fv + dv * (j % 2 == 0 ? 1f : 0.5f), vt = vb - dv * 0.5f; // alternate rows use the other half
            for (int i = 0; i < around; i++) {
                float a0 = i * 6.2831855f / around, a1 = (i + 1) * 6.2831855f / around;
                float u0 = fu + du * (i % 2 == 0 ? 0f : 0.5f), u1 = u0 + du * 0.5f;
                wallVertex(vc, m, a0, e0, u0, vb, radius, show, front, ox, oy, oz);
                wallVertex(vc, m, a0, e1, u0, vt, radius, show, front, ox, oy, oz);
                wallVertex(vc, m, a1, e1, u1, vt, radius, show, front, ox, oy, oz);
                wallVertex(vc, m, a1, e0, u1, vb, radius, show, front, ox, oy, oz);
                if (vanilla) { // same quad with reversed winding, so both sides of the wall are drawn
                    wallVertex(vc, m, a0, e0, u0, vb, radius, show, front, ox, oy, oz);
                    wallVertex(vc, m, a1, e0, u1, vb, radius, show, front, ox, oy, oz);
                    wallVertex(vc, m, a1, e1, u1, vt, radius, show, front, ox, oy, oz);
                    wallVertex(vc, m, a0, e1, u0, vt, radius, show, front, ox, oy, oz);
                }
            }
        }
        buf.m_109912_(wallType);
    }

    private static void cloudVertex(VertexConsumer vc, Matrix4f m, float x, float z, float u, float v, float radius,
            float show, float tc, float ts, float ox, float oy, float oz) {
        float r2 = x * x + z * z;
        float y = Mth.m_14116_(Math.max(0f, radius * radius - r2)); // on the shell, lowered slightly below it
        float r = Mth.m_14116_(r2) / radius;
        // Alpha is full out to 0.6 of the radius and reaches zero at 0.9.
        float a = show * 0.9f * Mth.m_14036_((0.9f - r) / 0.3f, 0f, 1f); // fades out toward the rim
        // The cell is rotated about the dome's vertical axis by the slow turn angle.
        Quads.v(vc, m, ox + x * tc - z * ts, oy + y - 0.3f, oz + x * ts + z * tc, u, v, 1f, 1f, 1f, a);
    }

    private static void wallVertex(VertexConsumer vc, Matrix4f m, float az, float el, float u, float v, float radius,
            float show, float front, float ox, float oy, float oz) {
        float x = ox + Mth.m_14089_(el) * radius * Mth.m_14089_(az);
        float y = oy + Mth.m_14031_(el) * radius;
        float z = oz + Mth.m_14089_(el) * radius * Mth.m_14031_(az);
        // Coordinates are camera-relative, so this length is the distance to the camera. Vertices
        // within 13 blocks brighten.
        float near = Mth.m_14036_(1f - Mth.m_14116_(x * x + y * y + z * z) / 13f, 0f, 1f); // brighter near the camera
        // The lattice is full strength up to 0.55 rad and gone at 1.05 rad.
        float top = Mth.m_14036_((1.05f - el) / 0.5f, 0f, 1f); // fades out toward the apex
        float arc = el * radius; // arc length up the wall from the floor
        // Cells fade in over the 3 blocks of arc behind the front.
        float drawn = Mth.m_14036_((front - arc) / 3f, 0f, 1f);
        // A bright rim spans 5 blocks on each side of the front. It is absent for the 1e6 marker.
        float edge = front > 100000f ? 0f : Mth.m_14036_(1f - Math.abs(arc - front) / 5f, 0f, 1f) * top;
        // Brightness is carried in the colour channels and capped at 1. Alpha stays 1.
        float b = Math.min(1f, show * drawn * top * (0.10f + 0.90f * near * near) + edge * 0.9f);
        Quads.v(vc, m, x, y, z, u, v, b, b, b, 1f);
    }

    /** Over a live dome, the fog colour is pulled toward the dome's tone. */
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (sky < 0.01f) return;
        // At most 85% of the dome colour is blended in, so the original fog never fully
        // disappears.
        float k = sky * 0.85f;
        event.setRed(Mth.m_14179_(k, event.getRed(), Mth.m_14179_(skyTone, FOG[0][0], FOG[1][0])));
        event.setGreen(Mth.m_14179_(k, event.getGreen(), Mth.m_14179_(skyTone, FOG[0][1], FOG[1][1])));
        event.setBlue(Mth.m_14179_(k, event.getBlue(), Mth.m_14179_(skyTone, FOG[0][2], FOG[1][2])));
    }

    public static void fog(ViewportEvent.RenderFog event) {
        if (sky < 0.01f) return;
        // Only terrain fog with the camera in no fluid or powder is changed.
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN || event.getType() != FogType.NONE) return;
        float far = event.getFarPlaneDistance(), near = event.getNearPlaneDistance();
        // At full blend the far plane is pulled in to at most 128 and the near plane to at most
        // 40. Distances that are already shorter are kept.
        event.setFarPlaneDistance(Mth.m_14179_(sky, far, Math.min(far, 128f)));
        event.setNearPlaneDistance(Mth.m_14179_(sky, near, Math.min(near, 40f)));
        // Forge applies the changed fog distances only when this event is cancelled.
        event.setCanceled(true);
    }
}
