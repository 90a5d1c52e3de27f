package com.ralverix.client.particle;

import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModParticles;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

import org.joml.Vector3f;

/**
 * Client-side RalveRix particles: provider registration, a shared per-tick spawn budget, and spawn helpers
 * whose counts are scaled by the particle setting and the client density config.
 */
public final class GFParticles {
    private GFParticles() {}

    /** Hard cap on particles spawned per client tick across all RalveRix emitters. */
    public static final int BUDGET_PER_TICK = 420;

    private static final double MAX_DIST_SQR = 96.0 * 96.0;
    private static int budget = BUDGET_PER_TICK;
    private static final RandomSource RNG = RandomSource.m_216327_();

    /** Additive render mode with depth writes off; blend and depth state are restored afterwards. */
    public static final ParticleRenderType ADDITIVE = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder buffer, TextureManager textures) {
            // Depth writes are off so that overlapping additive quads do not hide each other.
            RenderSystem.depthMask(false);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.enableBlend();
            // Source alpha times ONE adds the colour scaled by alpha. An alpha of 0 contributes
            // nothing, and the spark tail fades that way.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            // The default blend function and depth writes are restored only after the tesselator
            // call. Everything begun under this type is finished with the additive state, and
            // later render types start from the defaults.
            tesselator.m_85914_();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return "RALVERIX_ADDITIVE";
        }
    };

    /** Registers the sprite-based providers for every RalveRix particle type. */
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.EMBER.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.ember(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.GLOW.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.glow(l, x, y, z, a, b, c, s, false));
        event.registerSpriteSet(ModParticles.BLIGHT_GLOW.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.glow(l, x, y, z, a, b, c, s, true));
        event.registerSpriteSet(ModParticles.ASH.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.ash(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.WISP.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.wisp(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.PETAL.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.petal(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.MOTH.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.moth(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.SPORE.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.spore(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.DAWN_MOTE.get(),
                s -> (t, l, x, y, z, a, b, c) -> Mote.dawn(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.SPARK.get(),
                s -> (t, l, x, y, z, a, b, c) -> new Spark(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.PIXEL_SPARK.get(),
                s -> (t, l, x, y, z, a, b, c) -> Pixel.spark(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.PIXEL_MOTE.get(),
                s -> (t, l, x, y, z, a, b, c) -> Pixel.mote(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.PIXEL_SHARD.get(),
                s -> (t, l, x, y, z, a, b, c) -> Pixel.shard(l, x, y, z, a, b, c, s));
        event.registerSpriteSet(ModParticles.PIXEL_RAIN.get(),
                s -> (t, l, x, y, z, a, b, c) -> Pixel.rain(l, x, y, z, a, b, c, s));
    }

    /** Call at the top of the client tick to refill the shared particle budget. */
    public static void resetBudget() {
        // The budget is only refilled here. If this is not called every tick, spawn() returns null
        // for everything once 420 particles have been spent.
        budget = BUDGET_PER_TICK;
    }

    private static float density() {
        Minecraft mc = Minecraft.m_91087_();
        ParticleStatus st = mc.f_91066_.m_231929_().m_231551_();
        // ALL maps to 1.0, DECREASED to 0.5, and any other status to 0.2. The lowest setting
        // therefore still lets some particles through. The config value then scales the result.
        float v = st == ParticleStatus.ALL ? 1.0f : st == ParticleStatus.DECREASED ? 0.5f : 0.2f;
        return v * GFConfig.CLIENT.particleDensity.get().floatValue();
    }

    /** Scales a particle count by the density setting, rounding the fractional part randomly. */
    public static int scaled(int count) {
        float f = count * density();
        int n = (int) f;
        // The fractional part becomes a probability, so the average count matches count × density.
        // Example: 3 at density 0.5 gives 1.5, which is 1 or 2 with equal odds. 1 at density 0.2
        // spawns 20% of the time instead of always rounding to zero.
        return RNG.m_188501_() < (f - n) ? n + 1 : n;
    }

    /** Spawns a particle if the budget allows and it is within range of the camera; null otherwise. */
    public static Particle spawn(SimpleParticleType type, double x, double y, double z, double vx, double vy, double vz) {
        Minecraft mc = Minecraft.m_91087_();
        // These early returns leave the budget untouched. Callers must accept a null result.
        if (budget <= 0 || mc.f_91073_ == null || mc.m_91104_()) return null;
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        double dx = x - cam.f_82479_, dy = y - cam.f_82480_, dz = z - cam.f_82481_;
        // The squared distance is compared against 96², so no square root is needed. The limit is
        // 96 units from the camera on any axis combination.
        if (dx * dx + dy * dy + dz * dz > MAX_DIST_SQR) return null;
        // The budget is spent before the engine call, so it counts every attempt that passes the
        // checks above.
        budget--;
        return mc.f_91061_.m_107370_(type, x, y, z, vx, vy, vz);
    }

    private static double gauss() {
        return RNG.m_188583_();
    }

    /**
     * Spawns a gaussian cloud of particles around a point, each moving outward with an upward bias.
     * preset: 1 sparks, 2 ash, 3 petals with blight glows, 4 moths, 5 spores, 6 dawn motes, 7 pale sparks,
     * 8-10 tinted pixel sparks and motes, 11-12 pixel shards, 13 pixel rain falling from above;
     * anything else a mix of embers, wisps, glows and sparks.
     */
    public static void burst(double x, double y, double z, int count, float speed, int preset, float spread) {
        int n = scaled(count);
        for (int i = 0; i < n; i++) {
            // Gaussian offset and velocity; the vertical velocity is always upward.
            double px = x + gauss() * spread * 0.5, py = y + gauss() * spread * 0.35, pz = z + gauss() * spread * 0.5;
            double vx = gauss() * speed * 0.6;
            // The absolute value keeps vertical velocity at or above 0.15 × speed for non-negative
            // speed. The position spread on the line above is flatter vertically (0.35 against
            // 0.5).
            double vy = Math.abs(gauss()) * speed * 0.5 + speed * 0.15;
            double vz = gauss() * speed * 0.6;
            switch (preset) {
                case 1 -> spawn(ModParticles.SPARK.get(), px, py, pz, vx * 1.8, vy * 1.4, vz * 1.8);
                case 2 -> spawn(ModParticles.ASH.get(), px, py, pz, vx * 0.3, vy * 0.2, vz * 0.3);
                // Every fifth particle, starting with the first (i = 0, 5, 10, …), is a blight
                // glow.
                case 3 -> spawn(i % 5 == 0 ? ModParticles.BLIGHT_GLOW.get() : ModParticles.PETAL.get(), px, py, pz,
                        vx, vy * 0.8, vz);
                case 4 -> spawn(ModParticles.MOTH.get(), px, py, pz, vx * 0.5, vy * 0.4, vz * 0.5);
                case 5 -> spawn(ModParticles.SPORE.get(), px, py, pz, vx * 0.3, vy * 0.15, vz * 0.3);
                case 6 -> spawn(ModParticles.DAWN_MOTE.get(), px, py, pz, vx * 0.25, vy * 0.5 + 0.02, vz * 0.25);
                case 7 -> {
                    Particle p = spawn(ModParticles.SPARK.get(), px, py, pz, vx * 2.2, vy * 1.2, vz * 2.2);
                    if (p != null) p.m_107253_(1.0f, 0.95f, 0.75f);
                }
                case 8, 9, 10 -> {
                    // One in four is a mote (i = 3, 7, …). One in three (i % 3 == 0) takes the
                    // bright colour.
                    boolean mote = i % 4 == 3;
                    Particle p = mote
                            ? spawn(ModParticles.PIXEL_MOTE.get(), px, py, pz, vx * 0.35, vy * 0.3 + 0.01, vz * 0.35)
                            : spawn(ModParticles.PIXEL_SPARK.get(), px, py, pz, vx * 1.5, vy * 1.2, vz * 1.5);
                    // A null result from a skipped spawn fails the instanceof test, so no separate
                    // null check is needed.
                    if (p instanceof Pixel pq) pq.tint(pixelColor(preset, i % 3 == 0));
                }
                case 11, 12 -> {
                    Particle p = spawn(ModParticles.PIXEL_SHARD.get(), px, py, pz, vx * 1.6, vy * 1.5 + 0.05, vz * 1.6);
                    if (p instanceof Pixel pq) pq.tint(preset == 11
                            ? (i % 3 == 0 ? 0xFFFFFF : 0xFFD36A)
                            : (i % 3 == 0 ? 0xFFD3DD : 0xB01848));
                }
                case 13 -> {
                    // The square root of a uniform value spreads the drops evenly over the disc of
                    // radius spread. Without it they would crowd towards the centre.
                    double ang = RNG.m_188500_() * Math.PI * 2, rr = Math.sqrt(RNG.m_188500_()) * spread;
                    // In this preset speed is a spawn height above y, not a velocity. Drops start
                    // between 0.55 and 1.0 × speed above the point.
                    double h = speed * (0.55 + RNG.m_188500_() * 0.45);
                    Particle p = spawn(ModParticles.PIXEL_RAIN.get(), x + Math.cos(ang) * rr, y + h, z + Math.sin(ang) * rr,
                            0.0, -0.55, 0.0);
                    // The fall takes ceil(h / 0.55) ticks at a constant 0.55 per tick, plus 2 for
                    // the held impact frame. For example, h = 2.4 gives ceil(4.36) + 2 = 7 ticks.
                    // life() also refreshes the frame for the new lifetime.
                    if (p instanceof Pixel pq) pq.life((int) Math.ceil(h / 0.55) + 2).tint(i % 4 == 0 ? 0xFFFFFF : 0xFFD36A);
                }
                default -> {
                    // Out of every ten: k 0–5 give embers (60%), 6–7 wisps (20%), 8 a glow and 9 a
                    // spark (10% each).
                    int k = i % 10;
                    SimpleParticleType type = k < 6 ? ModParticles.EMBER.get()
                            : k < 8 ? ModParticles.WISP.get()
                            : k < 9 ? ModParticles.GLOW.get() : ModParticles.SPARK.get();
                    spawn(type, px, py, pz, vx, vy, vz);
                }
            }
        }
    }

    private static int pixelColor(int preset, boolean bright) {
        return switch (preset) {
            case 9 -> bright ? 0xFFD3DD : 0xFF5C7C;
            case 10 -> bright ? 0xFFF2C2 : 0xFFD36A;
            default -> bright ? 0xF1E9FF : 0xC3A6FF;
        };
    }

    /**
     * Spawns particles on a ring around a point that fly straight to its centre over a short fixed lifetime.
     * preset picks the particle: 3 petals, 4 moths, 5 spores, 6 dawn motes, 8-10 tinted pixel motes,
     * anything else embers mixed with glows.
     */
    public static void converge(double x, double y, double z, float radius, int count, int preset) {
        int n = scaled(count);
        for (int i = 0; i < n; i++) {
            // The radius factor of 0.7–1.0 keeps spawn points on a ring rather than filling the
            // disc.
            double ang = RNG.m_188500_() * Math.PI * 2, r = radius * (0.7 + RNG.m_188500_() * 0.3);
            // The vertical offset ranges from −0.1 to +0.4 × radius, so most particles start above
            // the centre.
            double px = x + Math.cos(ang) * r, pz = z + Math.sin(ang) * r, py = y + (RNG.m_188500_() - 0.2) * radius * 0.5;
            // The lifetime is 16–23 ticks. It also sets the speed, since velocity is distance /
            // life.
            int life = 16 + RNG.m_188503_(8);
            SimpleParticleType type = switch (preset) {
                case 3 -> ModParticles.PETAL.get();
                case 4 -> ModParticles.MOTH.get();
                case 5 -> ModParticles.SPORE.get();
                case 6 -> ModParticles.DAWN_MOTE.get();
                case 8, 9, 10 -> ModParticles.PIXEL_MOTE.get();
                default -> RNG.m_188503_(4) == 0 ? ModParticles.GLOW.get() : ModParticles.EMBER.get();
            };
            // Straight line toward the centre, arriving at it when the lifetime runs out.
            Particle p = spawn(type, px, py, pz, (x - px) / life, (y - py) / life, (z - pz) / life);
            // straight() has to run after the factory, because every factory sets its own lifetime
            // and motion and straight() overrides them. It must get the same life that the
            // velocity above was divided by, or the particle stops short of the centre or
            // overshoots it.
            if (p instanceof Mote m) m.straight(life);
            else if (p instanceof Pixel q) { q.straight(life); q.tint(pixelColor(preset, i % 3 == 0)); }
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // Configurable mote particle. Each static factory sets its colours, motion, lifetime and sprite behaviour.
    // ---------------------------------------------------------------------------------------------------------
    public static final class Mote extends TextureSheetParticle {
        private final SpriteSet sprites;
        private boolean additive = true;
        private boolean animated;
        private int flapEvery;          // >0: pick a new sprite every N ticks
        private float turbulence, rise, spin, sway, swayPhase, baseSize, shrink = 1f;
        private float r1 = 1f, g1 = 1f, b1 = 1f, r0 = 1f, g0 = 1f, b0 = 1f;
        private float fadeIn = 0.1f;
        private boolean straight;
        private float wander;

        private Mote(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            this.f_107215_ = vx; this.f_107216_ = vy; this.f_107217_ = vz;
            this.f_107219_ = false;
            // This is a per-tick velocity multiplier. The tick multiplies all three velocity
            // components by it after moving.
            this.f_172258_ = 0.94f;
            // A random phase from 0 to 2π keeps neighbouring motes from swaying in step.
            this.swayPhase = this.f_107223_.m_188501_() * 6.28f;
            this.m_108335_(sprites);
        }

        private Mote colors(int rgb0, int rgb1) {
            this.r0 = ((rgb0 >> 16) & 0xFF) / 255f; this.g0 = ((rgb0 >> 8) & 0xFF) / 255f; this.b0 = (rgb0 & 0xFF) / 255f;
            this.r1 = ((rgb1 >> 16) & 0xFF) / 255f; this.g1 = ((rgb1 >> 8) & 0xFF) / 255f; this.b1 = (rgb1 & 0xFF) / 255f;
            // The current colour starts at rgb0, so the first frame drawn before any tick already
            // uses the start colour.
            this.m_107253_(r0, g0, b0);
            return this;
        }

        /**
         * Turns off every source of acceleration and sets the drag multiplier to 1, so the
         * velocity stays constant. After exactly life ticks the mote has moved life × velocity,
         * which is the whole offset to the centre.
         */
        void straight(int life) {
            this.straight = true; this.f_107225_ = life; this.turbulence = 0f; this.rise = 0f;
            this.f_107226_ = 0f; this.f_172258_ = 1f; this.sway = 0f; this.wander = 0f;
        }

        /** Ember: pale yellow cooling to deep orange-red, jittering sideways, rising slightly and shrinking. */
        static Mote ember(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Mote m = new Mote(l, x, y, z, a, b, c, s).colors(0xFFF2C0, 0xD8300A);
            m.f_107225_ = 22 + m.f_107223_.m_188503_(26);
            m.baseSize = 0.05f + m.f_107223_.m_188501_() * 0.07f;
            m.turbulence = 0.012f; m.rise = 0.004f; m.shrink = 0.3f;
            return m;
        }

        /** Large emissive bloom that fades in, shrinks and fades out; blight uses pink-purple tones. */
        static Mote glow(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s, boolean blight) {
            Mote m = new Mote(l, x, y, z, a, b, c, s).colors(blight ? 0xFFD0E6 : 0xFFE6B0, blight ? 0xD0206A : 0xFF6A14);
            m.f_107225_ = 14 + m.f_107223_.m_188503_(14);
            m.baseSize = 0.25f + m.f_107223_.m_188501_() * 0.3f;
            m.shrink = 0.2f; m.fadeIn = 0.25f;
            m.f_172258_ = 0.9f;
            return m;
        }

        /** Non-additive grey ash that sinks slowly with a gentle sway and spin. */
        static Mote ash(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Mote m = new Mote(l, x, y, z, a, b, c, s).colors(0x8A7F78, 0x4A423E);
            m.additive = false;
            m.f_107225_ = 70 + m.f_107223_.m_188503_(70);
            m.baseSize = 0.04f + m.f_107223_.m_188501_() * 0.05f;
            m.f_107226_ = 0.012f; m.sway = 0.004f; m.spin = (m.f_107223_.m_188501_() - 0.5f) * 0.2f;
            m.f_172258_ = 0.97f;
            return m;
        }

        /** Animated flame wisp that rises and shrinks, pale yellow to orange. */
        static Mote wisp(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Mote m = new Mote(l, x, y, z, a, b, c, s).colors(0xFFF0C8, 0xFF5A10);
            m.animated = true;
            m.f_107225_ = 12 + m.f_107223_.m_188503_(10);
            m.baseSize = 0.16f + m.f_107223_.m_188501_() * 0.16f;
            m.rise = 0.012f; m.shrink = 0.5f;
            m.f_172258_ = 0.9f;
            m.m_108339_(s);
            return m;
        }

        /** Petal that falls with a swaying, spinning tumble, then fades. */
        static Mote petal(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Mote m = new Mote(l, x, y, z, a, b, c, s).colors(0xFFFFFF, 0xFFFFFF);
            m.additive = false;
            m.f_107225_ = 50 + m.f_107223_.m_188503_(50);
            m.baseSize = 0.09f + m.f_107223_.m_188501_() * 0.08f;
            m.f_107226_ = 0.02f; m.sway = 0.012f; m.spin = (m.f_107223_.m_188501_() - 0.5f) * 0.5f;
            m.f_107231_ = m.f_107223_.m_188501_() * 6.28f; m.f_107204_ = m.f_107231_;
            m.f_172258_ = 0.95f; m.fadeIn = 0.05f;
            return m;
        }

        /** Moth: picks a new sprite every two ticks to flap, wandering in 3D with a slight upward drift. */
        static Mote moth(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Mote m = new Mote(l, x, y, z, a, b, c, s).colors(0xFFFFFF, 0xFFFFFF);
            m.additive = false;
            m.f_107225_ = 60 + m.f_107223_.m_188503_(60);
            m.baseSize = 0.11f + m.f_107223_.m_188501_() * 0.05f;
            m.flapEvery = 2; m.wander = 0.022f;
            m.f_172258_ = 0.92f; m.rise = 0.002f;
            return m;
        }

        /** Small drifting spore, pale green shading to teal, with a slow fade-in. */
        static Mote spore(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Mote m = new Mote(l, x, y, z, a, b, c, s).colors(0xD8FFE8, 0x4AC890);
            m.f_107225_ = 40 + m.f_107223_.m_188503_(50);
            m.baseSize = 0.035f + m.f_107223_.m_188501_() * 0.04f;
            m.turbulence = 0.004f; m.sway = 0.003f;
            m.f_172258_ = 0.96f; m.fadeIn = 0.3f;
            return m;
        }

        /** Slow pale-gold dawn mote: drifts up with a gentle sway, fading in and out. */
        static Mote dawn(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Mote m = new Mote(l, x, y, z, a, b, c, s).colors(0xFFFFFF, 0xFFE2A0);
            m.f_107225_ = 50 + m.f_107223_.m_188503_(50);
            m.baseSize = 0.05f + m.f_107223_.m_188501_() * 0.07f;
            m.rise = 0.003f; m.sway = 0.003f;
            m.f_172258_ = 0.97f; m.fadeIn = 0.3f;
            return m;
        }

        @Override
        public void m_5989_() {
            // Copy the current values into their previous slots before this tick changes them.
            this.f_107209_ = this.f_107212_; this.f_107210_ = this.f_107213_; this.f_107211_ = this.f_107214_; this.f_107204_ = this.f_107231_;
            // The age is incremented before t is computed, so t runs from 1/lifetime up to 1.
            if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
            float t = (float) this.f_107224_ / this.f_107225_;

            if (!straight) {
                if (turbulence > 0) { this.f_107215_ += (f_107223_.m_188501_() - 0.5f) * turbulence; this.f_107217_ += (f_107223_.m_188501_() - 0.5f) * turbulence; }
                if (wander > 0) {   // random 3D wander (moth)
                    this.f_107215_ += (f_107223_.m_188501_() - 0.5f) * wander;
                    this.f_107216_ += (f_107223_.m_188501_() - 0.5f) * wander * 0.7f;
                    this.f_107217_ += (f_107223_.m_188501_() - 0.5f) * wander;
                }
                if (sway > 0) {   // sinusoidal sideways sway
                    this.f_107215_ += Mth.m_14031_(this.f_107224_ * 0.21f + swayPhase) * sway;
                    this.f_107217_ += Mth.m_14089_(this.f_107224_ * 0.17f + swayPhase) * sway;
                }
                // This is the net vertical acceleration. Ash has rise 0 and sinks at 0.012 per
                // tick²; embers add 0.004 upwards.
                this.f_107216_ += rise - f_107226_;
            }
            this.f_107212_ += this.f_107215_; this.f_107213_ += this.f_107216_; this.f_107214_ += this.f_107217_;
            this.f_107215_ *= f_172258_; this.f_107216_ *= f_172258_; this.f_107217_ *= f_172258_;
            this.f_107231_ += spin;

            this.m_107253_(Mth.m_14179_(t, r0, r1), Mth.m_14179_(t, g0, g1), Mth.m_14179_(t, b0, b1));
            // The fadeIn ≤ 0 guard avoids division by zero. Example: fadeIn 0.25 at t = 0.1 gives
            // alpha 0.4.
            float in = fadeIn <= 0 ? 1f : Math.min(1f, t / fadeIn);
            // Alpha falls linearly from 1 at t = 0.6 to 0 at t = 1. For example, t = 0.8 gives
            // 0.5.
            float out = t > 0.6f ? (1f - t) / 0.4f : 1f;
            this.f_107230_ = in * out;

            // animated takes priority. flapEvery is only consulted when animated is false.
            if (animated) this.m_108339_(sprites);
            else if (flapEvery > 0 && this.f_107224_ % flapEvery == 0) this.m_108335_(sprites);
        }

        @Override
        public float m_5902_(float partialTick) {
            float t = (this.f_107224_ + partialTick) / this.f_107225_;
            // t is clamped to 1, so the size always lies between baseSize and baseSize × shrink.
            // With the default shrink of 1 the size stays constant.
            return baseSize * Mth.m_14179_(Math.min(1f, t), 1f, shrink);
        }

        @Override protected int m_6355_(float partialTick) { return 0xF000F0; }  // full-bright

        /**
         * Non-additive motes (ash, petal, moth) fall back to the vanilla render type.
         */
        @Override public ParticleRenderType m_7556_() {
            return additive ? ADDITIVE : ParticleRenderType.f_107431_;
        }
    }

    /**
     * Additive pixel-sprite particle without physics that steps through a fixed number of sprite frames,
     * either once over its life or looping. Behaviour is chosen by the static presets.
     */
    public static final class Pixel extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final int frames;
        private int loopTicks;   // 0 = play the frames once over the life; >0 = advance a frame every N ticks, looping
        private int outFrames;
        private boolean rain;

        private Pixel(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                      SpriteSet sprites, int frames) {
            super(level, x, y, z);
            this.sprites = sprites;
            this.frames = frames;
            this.f_107215_ = vx; this.f_107216_ = vy; this.f_107217_ = vz;
            this.f_107219_ = false;
            this.f_107663_ = 0.25f;
            this.f_107230_ = 1f;
            this.f_107226_ = 0f;
            // Sets the first frame before any preset runs. life() calls frame() again once the
            // real lifetime is known.
            frame();
        }

        /** Pixel spark: a short-lived burst that plays its 4 frames once. */
        static Pixel spark(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Pixel p = new Pixel(l, x, y, z, a, b, c, s, 4);
            p.f_107225_ = 6 + p.f_107223_.m_188503_(6);
            p.f_107226_ = 0.012f; p.f_172258_ = 0.86f;
            return p.tint(0xC3A6FF);
        }

        /** Pixel mote: a slowly rising mote that cycles its frames over its life. */
        static Pixel mote(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Pixel p = new Pixel(l, x, y, z, a, b, c, s, 4);
            p.f_107225_ = 18 + p.f_107223_.m_188503_(22);
            p.loopTicks = 3; p.outFrames = 2;   // cycle the frames, then settle into the last 2
            // The tick subtracts this value from vertical velocity, so a negative value makes the
            // mote rise.
            p.f_107226_ = -0.0012f; p.f_172258_ = 0.92f;
            return p.tint(0xC3A6FF);
        }

        /** Pixel shard: falls under gravity while cycling its four frames. */
        static Pixel shard(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Pixel p = new Pixel(l, x, y, z, a, b, c, s, 4);
            p.f_107225_ = 12 + p.f_107223_.m_188503_(12);
            p.loopTicks = 2;                  // flicker through the 4 frames
            p.f_107226_ = 0.035f; p.f_172258_ = 0.95f;
            return p.tint(0xFFD36A);          // gold
        }

        /** Pixel rain: a falling streak that stops and shows its bright frame for the last two ticks. */
        static Pixel rain(ClientLevel l, double x, double y, double z, double a, double b, double c, SpriteSet s) {
            Pixel p = new Pixel(l, x, y, z, a, b, c, s, 2);   // frame 0 streak, frame 1 impact
            p.rain = true;
            p.f_107225_ = 20;
            p.f_172258_ = 1f;                 // constant fall speed
            return p.tint(0xFFD36A);
        }

        /** Tints the white-base sprite to the given colour. */
        public Pixel tint(int rgb) {
            this.m_107253_(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
            return this;
        }

        /** Sets an exact lifetime in ticks (at least 2). */
        public Pixel life(int ticks) {
            // The minimum of 2 leaves room for the rain drop's two impact ticks.
            this.f_107225_ = Math.max(2, ticks);
            frame();
            return this;
        }

        /** Removes gravity and drag so the particle moves in a straight line for the given lifetime. */
        void straight(int life) {
            this.f_107225_ = Math.max(2, life);
            this.f_107226_ = 0f; this.f_172258_ = 1f;
        }

        /** Selects the sprite frame for the current age. */
        private void frame() {
            int f;
            if (rain) {
                f = f_107224_ >= f_107225_ - 1 ? 1 : 0;   // streak for most of the fall, then the impact frame
            } else if (loopTicks <= 0) {
                // Example with 4 frames and a lifetime of 8: ages 0–1 show frame 0, 2–3 frame 1,
                // 4–5 frame 2 and 6–8 frame 3. The min clamps the final age, where age equals the
                // lifetime.
                f = Math.min(frames - 1, f_107224_ * frames / Math.max(1, f_107225_));   // play once over the life
            } else {
                // outFrames must stay below frames, because loop is the modulus in the cycling
                // branch.
                int loop = frames - outFrames;
                int left = f_107225_ - f_107224_, out = outFrames * loopTicks;
                // Example for the mote preset (4 frames, outFrames 2, loopTicks 3): loop = 2 and
                // out = 6. Frames 0 and 1 alternate every 3 ticks until 6 ticks are left. Then
                // frame 2 shows for 3 ticks and frame 3 for the rest.
                f = outFrames > 0 && left <= out
                        ? Math.min(frames - 1, loop + (out - left) / loopTicks)   // settle into the last outFrames
                        : (f_107224_ / loopTicks) % loop;                         // cycle the first `loop` frames
            }
            this.m_108337_(sprites.m_5819_(f, frames - 1));
        }

        @Override
        public void m_5989_() {
            this.f_107209_ = this.f_107212_; this.f_107210_ = this.f_107213_; this.f_107211_ = this.f_107214_;
            if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
            // The rain drop stops moving from the tick its age reaches lifetime − 1. This is the
            // same threshold frame() uses to switch to frame 1.
            if (rain && f_107224_ >= f_107225_ - 1) { this.f_107215_ = 0; this.f_107216_ = 0; this.f_107217_ = 0; }   // hold still for the impact frame
            this.f_107216_ -= f_107226_;
            this.f_107212_ += this.f_107215_; this.f_107213_ += this.f_107216_; this.f_107214_ += this.f_107217_;
            this.f_107215_ *= f_172258_; this.f_107216_ *= f_172258_; this.f_107217_ *= f_172258_;
            // The frame is picked after the age increment, so it matches the age this tick ends
            // with.
            frame();
        }

        @Override protected int m_6355_(float partialTick) { return 0xF000F0; }

        @Override public ParticleRenderType m_7556_() { return ADDITIVE; }
    }

    // ---------------------------------------------------------------------------------------------------------
    // Spark streak: a quad stretched along the velocity, lengthened by speed, widened across the view direction,
    // and transparent at its tail.
    // ---------------------------------------------------------------------------------------------------------
    public static final class Spark extends TextureSheetParticle {
        private final Vector3f axis = new Vector3f();
        private final Vector3f side = new Vector3f();

        Spark(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
            super(level, x, y, z);
            this.f_107215_ = vx; this.f_107216_ = vy; this.f_107217_ = vz;
            this.f_107219_ = false;
            this.f_107225_ = 7 + f_107223_.m_188503_(9);
            this.f_107226_ = 0.03f;
            this.f_172258_ = 0.9f;
            this.f_107663_ = 0.035f + f_107223_.m_188501_() * 0.03f;
            this.m_107253_(1.0f, 0.82f, 0.45f);   // hot yellow-orange
            this.m_108335_(sprites);
        }

        @Override
        public void m_5989_() {
            this.f_107209_ = this.f_107212_; this.f_107210_ = this.f_107213_; this.f_107211_ = this.f_107214_;
            if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
            this.f_107216_ -= f_107226_;
            this.f_107212_ += this.f_107215_; this.f_107213_ += this.f_107216_; this.f_107214_ += this.f_107217_;
            this.f_107215_ *= f_172258_; this.f_107216_ *= f_172258_; this.f_107217_ *= f_172258_;
            // Alpha drops linearly to 0 at the end of the lifetime.
            this.f_107230_ = 1f - (float) this.f_107224_ / this.f_107225_;
        }

        @Override
        public void m_5744_(VertexConsumer vc, Camera cam, float partialTick) {
            Vec3 cp = cam.m_90583_();
            // Positions are made camera-relative in double before the cast to float, which keeps
            // precision at large world coordinates.
            float px = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cp.f_82479_);
            float py = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cp.f_82480_);
            float pz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cp.f_82481_);

            // The orientation uses the current velocity, not an interpolated one.
            axis.set((float) f_107215_, (float) f_107216_, (float) f_107217_);
            float speed = axis.length();
            if (speed < 1e-4f) return;   // stationary: nothing to orient along
            axis.div(speed);

            // This is the half-length applied on both sides of the centre. Example: speed 0.3
            // gives 0.6, so the streak is 1.2 long. From speed 0.675 upward it is capped at 1.2.
            float len = Math.min(1.2f, 0.12f + speed * 1.6f);
            // side = cross(axis, viewDir=(px,py,pz)), sized to the quad half-width
            side.set(px, py, pz);
            // Writes axis × side into side, giving a vector across both the motion and the view
            // direction.
            axis.cross(side, side);
            float sl = side.length();
            if (sl < 1e-5f) return;   // traveling straight at the camera
            // The width vector is normalised and scaled to the quad size, so the streak's
            // half-width does not depend on distance.
            side.mul(f_107663_ / sl);

            float ax = axis.x * len, ay = axis.y * len, az = axis.z * len;
            float u0 = m_5970_(), u1 = m_5952_(), v0 = m_5951_(), v1 = m_5950_();
            int light = 0xF000F0;

            // The two tail vertices (−axis) get alpha 0. Under additive blending this fades the
            // streak out towards its tail.
            vc.m_5483_(px - side.x - ax, py - side.y - ay, pz - side.z - az).m_7421_(u0, v1).m_85950_(f_107227_, f_107228_, f_107229_, 0f).m_85969_(light).m_5752_();
            vc.m_5483_(px + side.x - ax, py + side.y - ay, pz + side.z - az).m_7421_(u1, v1).m_85950_(f_107227_, f_107228_, f_107229_, 0f).m_85969_(light).m_5752_();
            // The head vertices carry the current alpha.
            vc.m_5483_(px + side.x + ax, py + side.y + ay, pz + side.z + az).m_7421_(u1, v0).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
            vc.m_5483_(px - side.x + ax, py - side.y + ay, pz - side.z + az).m_7421_(u0, v0).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }

        @Override public ParticleRenderType m_7556_() { return ADDITIVE; }
    }
}
