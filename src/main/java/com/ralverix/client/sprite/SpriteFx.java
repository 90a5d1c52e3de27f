package com.ralverix.client.sprite;

import com.ralverix.Ralverix;
import com.ralverix.anim.Rig;
import com.ralverix.client.vfx.GFRenderTypes;
import com.ralverix.client.vfx.Quads;
import com.ralverix.config.GFConfig;
import com.ralverix.network.S2CSprite;
import com.ralverix.network.SpriteId;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The data-driven sprite director. One instance pool, frames chosen by a sheet
 * grid described in {@code sprite_fx.json}.
 */
public final class SpriteFx {
    private SpriteFx() {}

    /** A sheet's grid, read from {@code sprite_fx.json}. */
    public static final class Def {
        public String name;
        public ResourceLocation tex, texAlt;
        public int frames = 1, cols = 1, rows = 1;
        public float fps = 16f;
        public int fw = 16, fh = 16;
        /** Source pixels per block — one number turns any sheet into world size. */
        public float ppb = 16f;
        public boolean additive = true;   // default true; solid sheets = false.
        /** Anchor the sprite's bottom edge at its position instead of its center. */
        public boolean foot;
        public boolean loop;

        /**
         * Rounded up to whole ticks. For example, 12 frames at 16 fps gives 15 ticks.
         */
        public int lifeTicks() { return Mth.m_14167_(frames * 20f / fps); }
    }

    private static final class Inst {
        Def def;
        double x, y, z;
        float yaw, pitch, roll, scale;
        int mode;           // 0 camera-facing · 1 upright · 2 oriented · 3 ground decal
        boolean alt, mirror, follow, fly;
        float speed;        // blocks a tick, for flying sprites
        int entity;
        int age, delay, life;
    }

    /**
     * Hard ceiling on concurrent sprites. At the cap a new one evicts the oldest,
     * so the count can never grow without bound.
     */
    public static final int MAX = 192;
    /** Squared block distance past which a sprite stops rendering at all. */
    private static final double FAR_SQR = 176 * 176;
    /** Shorter cutoff for sheets with 16 or more pixels per block. */
    private static final double SMALL_FAR_SQR = 72 * 72;

    /**
     * Built lazily on first use and then cached. A slot stays null when its sheet has no entry in
     * the JSON.
     */
    private static Def[] defs;

    /** One active list per sprite, created once — play/tick allocate nothing. */
    private static final List<Inst>[] ACTIVE = new List[SpriteId.VALUES.length];

    /** Expired instances, parked for reuse instead of being dropped for the GC. */
    private static final List<Inst> POOL = new ArrayList<>();

    /** Live instances total, kept O(1). */
    private static int alive;

    static {
        // Each list stays in spawn order, because spawn only appends and removals never reorder.
        for (int i = 0; i < ACTIVE.length; i++) ACTIVE[i] = new ArrayList<>();
    }

    // Scratch buffers — one set, rebuilt per quad, so rendering allocates nothing.
    private static final Quaternionf rot = new Quaternionf();
    /**
     * Shared scratch state, so rendering must stay on one thread and must not be re-entered.
     */
    private static final Vector3f axisU = new Vector3f();
    private static final Vector3f axisV = new Vector3f();
    /** Minimum angle, in radians (24 degrees), between an oriented sheet and the view line. */
    private static final float LEAN = 0.41887903f;
    /** Sine of {@link #LEAN}. */
    private static final float LEAN_SIN = Mth.m_14031_(LEAN);
    private static final Vector3f normal = new Vector3f();
    private static final Vector3f axis = new Vector3f();

    public static Def[] defs() {
        if (defs != null) return defs;
        Def[] out = new Def[SpriteId.VALUES.length];
        JsonObject root = Rig.readJson("/assets/ralverix/sprite_fx.json");
        JsonObject all = root != null && root.has("sprites")
                ? root.getAsJsonObject("sprites") : new JsonObject();
        for (SpriteId id : SpriteId.VALUES) {
            // A missing entry leaves a null slot, and spawn then ignores that sprite. So no
            // instance with a null Def ever reaches the lists.
            if (!all.has(id.file)) {
                Ralverix.LOGGER.warn("Sprite sheet data missing for {}", id.file);
                continue;
            }
            JsonObject o = all.getAsJsonObject(id.file);
            Def d = new Def();
            d.name = id.file;
            d.tex = Ralverix.id("textures/sprite/" + id.file + ".png");
            d.texAlt = o.has("alt") && o.get("alt").getAsBoolean()
                    ? Ralverix.id("textures/sprite/" + id.file + "_alt.png") : d.tex;
            // frames, cols, fps, fw, fh and ppb must all be present; only alt, additive, loop and
            // foot are optional.
            d.frames = o.get("frames").getAsInt();
            d.cols = o.get("cols").getAsInt();
            // Rows round up so a partial last row still counts. For example, 10 frames in 4
            // columns gives 3 rows.
            d.rows = Mth.m_14167_((float) d.frames / d.cols);
            d.fps = o.get("fps").getAsFloat();
            d.fw = o.get("fw").getAsInt();
            d.fh = o.get("fh").getAsInt();
            d.ppb = o.get("ppb").getAsFloat();
            d.additive = !o.has("additive") || o.get("additive").getAsBoolean();
            d.loop = o.has("loop") && o.get("loop").getAsBoolean();
            d.foot = o.has("foot") && o.get("foot").getAsBoolean();
            out[id.ordinal()] = d;
        }
        return defs = out;
    }

    /** Active instances. */
    public static int count() { return alive; }

    public static void play(S2CSprite m) {
        spawn(m.id(), m.x(), m.y(), m.z(), m.yaw(), m.pitch(), m.roll(),
                m.scale(), m.flags(), m.entity(), m.delay(), m.life());
    }

    public static void spawn(SpriteId id, double x, double y, double z,
                             float yaw, float pitch, float roll, float scale,
                             int flags, int entity, int delay, int life) {
        Def d = defs()[id.ordinal()];
        if (d == null) return;
        // Evicting first keeps alive at or below MAX.
        if (alive >= MAX) dropOldest();
        Inst v = POOL.isEmpty() ? new Inst() : POOL.remove(POOL.size() - 1);
        v.def = d;
        v.x = x; v.y = y; v.z = z;
        v.yaw = yaw; v.pitch = pitch; v.roll = roll;
        v.scale = scale <= 0 ? 1f : scale;
        // Flag bits: the low two pick the mode, 4 picks the alt texture, 8 mirrors, 0x10 follows
        // an entity, 0x20 flies.
        v.mode = flags & 3;
        v.alt = (flags & 4) != 0;
        v.mirror = (flags & 8) != 0;
        // A flying sprite moves along its yaw from its position; its speed is
        // carried in the entity field, in thousandths of a block per tick.
        v.fly = (flags & 0x20) != 0;
        // Flying takes precedence, because a flying sprite reuses the entity field for speed and
        // so cannot follow.
        v.follow = !v.fly && (flags & 0x10) != 0;
        // For example, 250 in the entity field gives 0.25 blocks per tick.
        v.speed = v.fly ? entity / 1000f : 0f;
        v.entity = entity;
        v.age = 0;
        v.delay = Math.max(0, delay);
        // A zero or negative life means play the sheet once.
        v.life = life > 0 ? life : d.lifeTicks();
        ACTIVE[id.ordinal()].add(v);
        alive++;
    }

    /** Make room by retiring the longest-running instance among the list heads. */
    private static void dropOldest() {
        Inst worst = null;
        List<Inst> from = null;
        for (List<Inst> l : ACTIVE) {
            if (l.isEmpty()) continue;
            Inst c = l.get(0);   // ACTIVE lists are spawn-ordered, so index 0 is oldest
            // Compares time actually shown, age minus delay. A sprite still waiting out its delay
            // scores negative, so it is evicted last.
            if (worst == null || c.age - c.delay > worst.age - worst.delay) {
                worst = c;
                from = l;
            }
        }
        if (from != null) {
            from.remove(0);
            POOL.add(worst);
            alive--;
        }
    }

    public static void tick() {
        if (alive == 0) return;
        for (List<Inst> l : ACTIVE) {
            // Walks backwards so remove(i) does not skip the next instance.
            for (int i = l.size() - 1; i >= 0; i--) {
                Inst v = l.get(i);
                v.age++;
                // The delay counts before the life starts. For example, delay 5 and life 15 expire
                // at age 20.
                if (v.age - v.delay >= v.life) {
                    l.remove(i);
                    POOL.add(v);   // keep the instance, drop the slot — no allocation churn
                    alive--;
                }
            }
        }
    }

    /** Drop everything. */
    public static void clear() {
        for (List<Inst> l : ACTIVE) {
            POOL.addAll(l);
            l.clear();
        }
        alive = 0;
    }

    /** Render type for a sheet: glow for additive sheets, cutout otherwise; vanilla types when configured. */
    private static RenderType type(Def d, ResourceLocation tex, boolean linear) {
        boolean vanilla = GFConfig.CLIENT.vanillaSpriteTypes();
        if (d.additive) return vanilla ? RenderType.m_110488_(tex)
                : linear ? GFRenderTypes.glowDecal(tex) : GFRenderTypes.glow(tex);
        return vanilla || !linear ? RenderType.m_234338_(tex)
                : GFRenderTypes.decal(tex);
    }

    /**
     * One axis-aligned quad in the XY plane through a sheet cell's UVs, centered
     * on {@code (cx, cy, cz)} with half-size {@code hw} by {@code hh}.
     */
    public static void quad(VertexConsumer vc, Matrix4f pose, Def d, int frame,
                            float cx, float cy, float cz,
                            float hw, float hh, float brightness) {
        float u0 = frame % d.cols / (float) d.cols;
        float u1 = u0 + 1f / d.cols;
        // The integer division picks the row before scaling. For example, frame 5 in 4 columns is
        // row 1, column 1, so u0 is 0.25.
        float v0 = frame / d.cols / (float) d.rows;
        float v1 = v0 + 1f / d.rows;
        // The bottom corners take v1 because texture rows count downward.
        Quads.v(vc, pose, cx - hw, cy - hh, cz, u0, v1, brightness, brightness, brightness, 1f);
        Quads.v(vc, pose, cx - hw, cy + hh, cz, u0, v0, brightness, brightness, brightness, 1f);
        Quads.v(vc, pose, cx + hw, cy + hh, cz, u1, v0, brightness, brightness, brightness, 1f);
        Quads.v(vc, pose, cx + hw, cy - hh, cz, u1, v1, brightness, brightness, brightness, 1f);
    }

    /**
     * Tilt the sheet's axes so the plane is seen at least {@link #LEAN} away from
     * edge-on. The arguments are the sprite's center relative to the camera.
     */
    private static void lean(float toCamX, float toCamY, float toCamZ) {
        float d = Mth.m_14116_(toCamX * toCamX + toCamY * toCamY + toCamZ * toCamZ);
        if (d < 1e-3f) return;
        // Now the unit direction from the camera toward the sprite.
        toCamX /= -d; toCamY /= -d; toCamZ /= -d;

        axisU.cross(axisV, normal);
        float nl = normal.length();
        if (nl < 1e-5f) return;     // the two axes are parallel
        normal.div(nl);

        // The absolute value of c is the sine of the angle between the plane and the view line.
        float c = normal.x * toCamX + normal.y * toCamY + normal.z * toCamZ;
        float ad = Math.abs(c);
        if (ad >= LEAN_SIN) return;

        axis.set(normal.y * toCamZ - normal.z * toCamY,
                normal.z * toCamX - normal.x * toCamZ,
                normal.x * toCamY - normal.y * toCamX);
        float al = axis.length();
        if (al < 1e-5f) return;
        axis.div(al);
        // Rotates just far enough to reach LEAN. For example, a plane seen 10 degrees from edge-on
        // turns a further 14 degrees. The sign of the rotation follows the side the normal faces.
        float excess = LEAN - (float) Math.asin(ad);
        rot.fromAxisAngleRad(axis.x, axis.y, axis.z, c < 0f ? -excess : excess);
        rot.transform(axisU);
        rot.transform(axisV);
    }

    /**
     * Draws every live sprite relative to the camera. Sprites past {@link #FAR_SQR},
     * or past {@link #SMALL_FAR_SQR} for sheets of 16 or more pixels per block, are skipped.
     */
    public static void render(PoseStack stack, Camera cam, float pt) {
        if (alive == 0) return;
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Vec3 cp = cam.m_90583_();
        Vector3f camL = cam.m_252775_();
        Vector3f camU = cam.m_253028_();
        Matrix4f pose = stack.m_85850_().m_252922_();

        // Batch by sheet, then by texture variant and decal flag, so each render
        // type is fetched at most once per batch.
        for (int kind = 0; kind < ACTIVE.length; kind++) {
            List<Inst> list = ACTIVE[kind];
            if (list.isEmpty()) continue;
            Def d = defs()[kind];
            // With vanilla types, additive sheets also get a reverse-wound copy so both sides show.
            boolean doubleSided = d.additive && GFConfig.CLIENT.vanillaSpriteTypes() ;
            // Every instance matches exactly one variant, so each is drawn once even though the
            // list is walked four times.
            for (int variant = 0; variant < 4; variant++) {       // { main, alt texture } x { normal, decal }
                boolean night = (variant & 1) != 0;
                boolean linear = (variant & 2) != 0;
                VertexConsumer vc = null;
                for (int i = 0; i < list.size(); i++) {
                    Inst v = list.get(i);
                    if (v.alt != night || (v.mode == 3) != linear) continue;
                    // Includes the partial tick, so frames and flight advance smoothly between
                    // ticks.
                    float t = v.age + pt - v.delay;
                    if (t < 0) continue;
                    // For example, at 16 fps, 10 ticks in shows frame 8.
                    int f = (int) (t * d.fps / 20f);
                    // A flying one-shot spreads its frames over its whole life.
                    if (v.fly && !d.loop) {
                        // For example, halfway through its life a 12-frame sheet shows frame 6,
                        // whatever the sheet's fps.
                        f = Math.min(d.frames - 1,
                                (int) (t / Math.max(1, v.life) * d.frames));
                    }
                    if (f >= d.frames) {
                        // A one-shot past its last frame disappears, unless its life was
                        // set longer than the sheet, in which case it holds the last frame.
                        if (!d.loop && v.life <= d.lifeTicks()) continue;
                        f = d.loop ? f % d.frames : d.frames - 1;
                    }
                    double wx = v.x, wy = v.y, wz = v.z;
                    if (v.fly) {
                        float yr = v.yaw * 0.017453292f;
                        // The position is computed from spawn time rather than accumulated, so it
                        // depends only on t.
                        wx += -Mth.m_14031_(yr) * v.speed * t;
                        wz += Mth.m_14089_(yr) * v.speed * t;
                    }
                    if (v.follow) {
                        // x, y and z become an offset from the entity's interpolated position.
                        // While the entity is absent the sprite is not drawn, but it still ages
                        // and expires.
                        Entity flame = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(v.entity);
                        if (flame == null) continue;
                        wx += Mth.m_14139_(pt, flame.f_19854_, flame.m_20185_());
                        wy += Mth.m_14139_(pt, flame.f_19855_, flame.m_20186_());
                        wz += Mth.m_14139_(pt, flame.f_19856_, flame.m_20189_());
                    }
                    double ddx = wx - cp.f_82479_, ddy = wy - cp.f_82480_, ddz = wz - cp.f_82481_;
                    double dsq = ddx * ddx + ddy * ddy + ddz * ddz;
                    if (dsq > FAR_SQR) continue;       // too far for useful screen resolution
                    if (d.ppb >= 16f && dsq > SMALL_FAR_SQR) continue;

                    // Fetched only once a sprite survives culling, so a batch that is fully culled
                    // requests no buffer.
                    if (vc == null) vc = buffers.m_6299_(type(d, night ? d.texAlt : d.tex, linear));

                    // For example, fw 32 at 16 pixels per block and scale 1 makes a sheet 2 blocks
                    // wide, so hw is 1.
                    float hw = d.fw / d.ppb * v.scale * 0.5f;
                    float hh = d.fh / d.ppb * v.scale * 0.5f;
                    float u0 = f % d.cols / (float) d.cols;
                    float u1 = u0 + 1f / d.cols;
                    float v0 = f / d.cols / (float) d.rows;
                    float v1 = v0 + 1f / d.rows;
                    if (v.mirror) { float tmp = u0; u0 = u1; u1 = tmp; }

                    // Sprite center relative to the camera.
                    float cx = (float) ddx, cy = (float) ddy, cz = (float) ddz;
                    switch (v.mode) {
                        case 1 -> {     // upright: vertical, turns only about Y toward the camera
                            float lx = camL.x(), lz = camL.z();
                            float hl = Mth.m_14116_(lx * lx + lz * lz);
                            // The camera looks straight up or down, so fall back to the X axis
                            // instead of dividing by zero.
                            if (hl < 1e-4f) { lx = 1f; lz = 0f; hl = 1f; }
                            axisU.set(-lx / hl, 0f, -lz / hl);
                            axisV.set(0f, 1f, 0f);
                            if (d.foot) cy += hh;   // bottom edge on the anchor
                            break;
                        }
                        case 2 -> {     // oriented by yaw, roll and pitch
                            rot.rotationY(-v.yaw * 0.017453292f)
                               .rotateZ(v.roll * 0.017453292f)
                               .rotateX(-v.pitch * 0.017453292f);
                            axisU.set(-1f, 0f, 0f);
                            axisV.set(0f, 0f, 1f);
                            rot.transform(axisU);
                            rot.transform(axisV);
                            // Keep the plane from being seen edge-on.
                            lean(cx, cy, cz);
                        }
                        case 3 -> {     // ground decal: flat, turned by yaw, lifted slightly off the ground
                            rot.rotationY(-v.yaw * 0.017453292f);
                            axisU.set(-1f, 0f, 0f);
                            axisV.set(0f, 0f, 1f);
                            rot.transform(axisU);
                            rot.transform(axisV);
                            cy += 0.045f;
                        }
                        default -> {    // camera-facing, spun by roll
                            float sr = Mth.m_14089_(v.roll * 0.017453292f);
                            float sL = Mth.m_14031_(v.roll * 0.017453292f);
                            float rLx = -camL.x(), rLy = -camL.y(), rLz = -camL.z();
                            axisU.set(rLx * sr + camU.x() * sL,
                                    rLy * sr + camU.y() * sL, rLz * sr + camU.z() * sL);
                            axisV.set(camU.x() * sr - rLx * sL,
                                    camU.y() * sr - rLy * sL, camU.z() * sr - rLz * sL);
                            if (d.foot) cy += hh;   // bottom edge on the anchor
                        }
                    }
                    float ax = axisU.x * hw, ay = axisU.y * hw, az = axisU.z * hw;
                    float bx = axisV.x * hh, by = axisV.y * hh, bz = axisV.z * hh;
                    Quads.v(vc, pose, cx - ax - bx, cy - ay - by, cz - az - bz, u0, v1, 1f, 1f, 1f, 1f);
                    Quads.v(vc, pose, cx - ax + bx, cy - ay + by, cz - az + bz, u0, v0, 1f, 1f, 1f, 1f);
                    Quads.v(vc, pose, cx + ax + bx, cy + ay + by, cz + az + bz, u1, v0, 1f, 1f, 1f, 1f);
                    Quads.v(vc, pose, cx + ax - bx, cy + ay - by, cz + az - bz, u1, v1, 1f, 1f, 1f, 1f);
                    // The same corners in reverse order, so the opposite face is emitted too.
                    if (doubleSided) {
                        Quads.v(vc, pose, cx - ax - bx, cy - ay - by, cz - az - bz, u0, v1, 1f, 1f, 1f, 1f);
                        Quads.v(vc, pose, cx + ax - bx, cy + ay - by, cz + az - bz, u1, v1, 1f, 1f, 1f, 1f);
                        Quads.v(vc, pose, cx + ax + bx, cy + ay + by, cz + az + bz, u1, v0, 1f, 1f, 1f, 1f);
                        Quads.v(vc, pose, cx - ax + bx, cy - ay + by, cz - az + bz, u0, v0, 1f, 1f, 1f, 1f);
                    }

                }
            }
        }
        // Flush the batched sprite geometry.
        buffers.m_109911_();
    }
}
