package com.ralverix.client.cine;

import com.ralverix.anim.Ease;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.cinematic.Cutscene;
import com.ralverix.cinematic.Shot;
import com.ralverix.client.anim.BossAnimator;
import com.ralverix.client.anim.ClientBossAnimators;
import com.ralverix.config.GFConfig;
import com.ralverix.network.C2SAction;
import com.ralverix.network.GFNet;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;

/**
 * Client-side cutscene player. Advances on the client tick and interpolates the active shot with the partial tick.
 *
 * <p>Shot keys are anchored to the boss (body, head or blade), the local player or the arena origin and are re-resolved every frame; shots may add a handheld sway and scripted fades.
 */
public final class ClientCutscene {
    private ClientCutscene() {}

    private static final int GRACE_TICKS = 40;
    private static final int SKIP_HOLD_TICKS = 16;
    //--- playback state
    @Nullable private static Cutscene scene;
    private static boolean camera;
    private static int tick;
    private static Vec3 origin = Vec3.f_82478_;

    private static float arenaYaw;
    private static int bossId;
    @Nullable private static ResourceKey<Level> dimension;
    //--- view lock
    private static float lockYaw;
    private static float lockPitch;
    //--- letterbox
    private static float bars;
    private static float barsPrev;
    //--- skip hold-to-pass
    private static int skipHeld;
    private static boolean skipSent;
    public static int skipVotes;
    public static int skipNeeded;
    //--- per-frame camera solution
    private static final double[] POS = new double[3];
    private static final double[] LOOK = new double[3];
    private static float fov;
    private static float roll;
    private static float fade;
    private static boolean valid;

    public static boolean active() {return scene != null;}

    /** Whether a world point sits close to the cutscene camera or along its line of sight to the look target. */
    public static boolean blocksView(double x, double y, double z) {
        if(scene == null || !camera || !valid) return false;

        //anything right next to the lens blocks the view
        double ox = x - POS[0], oy = y - POS[1], oz = z - POS[2];
        // Any point within 3.2 blocks of the camera counts as blocking, whatever its direction.
        if(ox * ox + oy * oy + oz * oz < 3.2 * 3.2) return true;

        double dx = LOOK[0] - POS[0], dy = LOOK[1] - POS[1], dz = LOOK[2] - POS[2];
        double len2 = dx * dx + dy * dy + dz * dz;
        // When the camera and target coincide there is no sight line, so only the lens radius
        // applies.
        if(len2 < 1.0E-6) return false;
        // This is the point's position along the camera-to-target segment, where 0 is the lens and
        // 1 is the look target.
        double t = (ox * dx + oy * dy + oz * dz) / len2;
        // Points behind the lens or more than 5% past the target do not block. For a target 20
        // blocks away, that limit is 21 blocks.
        if(t <= 0 || t >= 1.05) return false;
        double cx = ox - dx * t, cy = oy - dy * t, cz = oz - dz * t;
        // A point blocks only when it lies within 1.7 blocks of the sight line.
        return cx * cx + cy * cy + cz * cz < 1.7 * 1.7;
    }

    /** True while a cutscene owns the camera. */
    public static boolean controlling() {return scene != null && camera;}

    /** Letterbox 0..1 for the given partial tick. */
    public static float bars(float partial) {return Mth.m_14179_(partial, barsPrev, bars);}

    /** Scripted fade overlay 0..1. */
    public static float fade() {return controlling() ? fade : 0.0F;}

    /** Skip-hold progress 0..1. */
    public static float skipProgress() {return scene == null ? 0.0F : Mth.m_14036_(skipHeld / (float)SKIP_HOLD_TICKS, 0.0F, 1.0F);}

    public static void start(String id, double x, double y, double z, float yaw, int boss, int flags) {
        Minecraft mc = Minecraft.m_91087_();
        Cutscene cs = Cutscene.get(id);
        if(cs == null || mc.f_91074_ == null || mc.f_91073_ == null) return;

        scene = cs;
        camera = (flags & 2) == 0; //flag 2: play without taking over the camera
        tick = 0;
        origin = new Vec3(x, y, z);
        arenaYaw = yaw;
        bossId = boss;
        dimension = mc.f_91073_.m_46472_();
        lockYaw = mc.f_91074_.m_146908_();
        lockPitch = mc.f_91074_.m_146909_();
        skipHeld = 0;
        skipSent = false;
        skipVotes = 0;
        skipNeeded = 0;
        // The camera stays invalid until the first camera-angle event evaluates a shot.
        valid = false;
    }

    public static void stop() {
        // A cast skip vote is withdrawn before the scene is dropped.
        if (scene != null && skipSent) GFNet.CHANNEL.sendToServer(new C2SAction(C2SAction.Kind.SKIP_VOTE, 0, 0));
        scene = null;
        camera = false;
        valid = false;
        skipHeld = 0;
        skipSent = false;
        //bars animate closed over a few frames
    }

    /** Hard reset - drops everything instantly. */
    public static void reset() {
        scene = null;
        camera = false;
        valid = false;
        bars = 0;
        barsPrev = 0;
    }

    //=== client tick =====================================================

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();

        //letterbox eases open while a cutscene owns the camera and closes otherwise
        barsPrev = bars;
        // The letterbox closes 22% of the remaining gap each tick. Opening from 0 gives 0.22, then
        // about 0.39, then 0.53.
        bars += ((controlling() ? 1 : 0) - bars) * 0.22F;
        // This snaps the tail to exactly 0 so the eased value does not trail on forever.
        if(bars < 0.004F) bars = 0;

        if(scene == null) return;

        LocalPlayer p = mc.f_91074_;
        if(p == null || mc.f_91073_ == null || !p.m_6084_() || mc.f_91073_.m_46472_() != dimension) {
            stop(); //player gone, dead or in another dimension
            return;
        }
        if (mc.m_91104_()) return; //paused - freeze playback

        tick++;
        // Playback runs 40 ticks past the scene length before stopping on its own.
        if (tick > scene.length + GRACE_TICKS) stop();
        else {
            //hold the player's view still while the cutscene owns the camera
            if(camera) {
                // Current and previous rotations are both set, so render interpolation cannot
                // drift between ticks.
                p.m_146922_(lockYaw);
                p.m_146926_(lockPitch);
                p.f_19859_ = lockYaw;
                p.f_19860_ = lockPitch;
                p.f_20885_ = lockYaw;
                p.f_20883_ = lockYaw;
            }

            //hold-to-pass: holding the key long enough casts a skip vote, releasing it withdraws the vote
            if(GFConfig.COMMON.skipMode.get() == GFConfig.SkipMode.NOBODY || mc.f_91080_ != null || !mc.f_91066_.f_92089_.m_90857_()) {skipHeld = 0; if(skipSent) {skipSent = false; GFNet.CHANNEL.sendToServer(new C2SAction(C2SAction.Kind.SKIP_VOTE, 0, 0));}}
            else {skipHeld++; if(skipHeld >= SKIP_HOLD_TICKS && !skipSent) {skipSent = true; GFNet.CHANNEL.sendToServer(new C2SAction(C2SAction.Kind.SKIP_VOTE, 1, 0));}}
        }
    }

    //=== per-frame camera solution =======================================

    /** Resolve a key anchor into a world point. Anchored keys ride the live entity so the shot keeps the boss in frame. */
    private static void resolve(int anchor, float x, float y, float z, float partial, double[] out) {
        Minecraft mc = Minecraft.m_91087_();
        Entity boss = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(bossId);

        switch (anchor) {
            case 1, 2, 3 -> { //1: boss body, 2: boss head, 3: boss blade
                if(boss instanceof AbstractGodBoss) {
                    AbstractGodBoss b = (AbstractGodBoss)boss;
                    BossAnimator anim = ClientBossAnimators.get(b);

                    // Previous and current positions are blended with the partial tick, so
                    // anchored keys move smoothly between ticks.
                    double bx = Mth.m_14139_(partial, b.f_19790_, b.m_20185_());
                    double by = Mth.m_14139_(partial, b.f_19791_, b.m_20186_());
                    double bz = Mth.m_14139_(partial, b.f_19792_, b.m_20189_());
                    float byaw = Mth.m_14189_(partial, b.f_19859_, b.m_146908_());

                    // Head and blade locators replace the body position once the animator has run,
                    // but the body yaw still rotates the offset.
                    if(anchor == 2 && anim.age > 1) {Vec3 h = anim.locatorWorld("head"); bx = h.f_82479_; by = h.f_82480_; bz = h.f_82481_;}
                    else if(anchor == 3 && anim.age > 1) {
                        Vec3 a = anim.locatorWorld("blade_base"); Vec3 c = anim.locatorWorld("blade_tip");
                        bx = (a.f_82479_ + c.f_82479_) * 0.5; by = (a.f_82480_ + c.f_82480_) * 0.5; bz = (a.f_82481_ + c.f_82481_) * 0.5;
                    }
                    else if (anchor == 2) by += b.m_20206_() * 0.92; //approximate head height until the animator has run

                    rotate(x, y, z, byaw, bx, by, bz, out);
                } else{rotate(x, y + 2.0F, z, arenaYaw + 180.0F, origin.f_82479_, origin.f_82480_, origin.f_82481_, out);} //boss missing: fall back to the arena origin
            }
            case 4 -> { //4: local player's eyes
                Entity p = mc.f_91074_;
                if(p != null) {
                    rotate(x, y, z, arenaYaw, Mth.m_14139_(partial, p.f_19790_, p.m_20185_()), Mth.m_14139_(partial, p.f_19791_, p.m_20186_()) + p.m_20192_(), Mth.m_14139_(partial, p.f_19792_, p.m_20189_()), out);
                }
                else{rotate(x, y, z, arenaYaw, origin.f_82479_, origin.f_82480_, origin.f_82481_, out);}
            }
            default -> rotate(x, y, z, arenaYaw, origin.f_82479_, origin.f_82480_, origin.f_82481_, out);
        }
    }

    /** Rotate a local offset by the given yaw and translate it to a base world point. */
    private static void rotate(float x, float y, float z, float yawDeg, double bx, double by, double bz, double[] out) {
        // Example: yaw 90 gives r = -pi/2, so the offset (x, z) lands at (bx - z, bz + x).
        float r = -yawDeg * 0.017453292F;
        float sin = Mth.m_14031_(r), cos = Mth.m_14089_(r);
        out[0] = bx + x * cos + z * sin;
        out[1] = by + y;
        out[2] = bz - x * sin + z * cos;
    }

    private static final double[] keyA = new double[3];
    private static final double[] keyB = new double[3];

    /** Interpolate the active shot at {@code t}. Returns true if the camera state is valid this frame. */
    private static boolean evaluate(float t, float partial) {
        if(scene == null) return false;

        Shot shot = null;
        // When shot windows overlap, the last matching shot in list order wins.
        for(Shot s : scene.shots) if(t >= s.start && t < s.end) shot = s;
        if(shot == null || shot.keys.isEmpty()) return false;

        List<Shot.Key> keys = shot.keys;
        Shot.Key k0 = keys.get(0), k1 = k0;
        for(int i = 0; i < keys.size(); i++) {
            Shot.Key k = keys.get(i);
            // k0 ends as the last key in list order whose tick is not after t, and k1 is the key
            // that follows it. Before the first key, both are the first key.
            if (k.tick() <= t) {k0 = k; k1 = (i + 1 < keys.size()) ? keys.get(i + 1) : k;}
        }
        float f = 0.0F;
        // The blend stays 0 on a single key or when tick spacing is not increasing. With keys at
        // 10 and 30 and t = 15, the raw fraction is 0.25 before easing.
        if(k1 != k0 && k1.tick() > k0.tick()) f = Ease.apply(k1.ease(), Mth.m_14036_((t - k0.tick()) / (k1.tick() - k0.tick()), 0.0F, 1.0F));

        resolve(k0.posAnchor(), k0.px(), k0.py(), k0.pz(), partial, keyA);
        resolve(k1.posAnchor(), k1.px(), k1.py(), k1.pz(), partial, keyB);
        for(int i = 0; i < 3; i++) POS[i] = keyA[i] + (keyB[i] - keyA[i]) * f;

        // keyA and keyB are shared scratch buffers. POS must be finished before the look keys
        // overwrite them.
        resolve(k0.lookAnchor(), k0.lx(), k0.ly(), k0.lz(), partial, keyA);
        resolve(k1.lookAnchor(), k1.lx(), k1.ly(), k1.lz(), partial, keyB);
        for (int i = 0; i < 3; i++) LOOK[i] = keyA[i] + (keyB[i] - keyA[i]) * f;

        fov = Mth.m_14179_(f, k0.fov(), k1.fov());
        // A FOV of 0 or below means unset. If both keys are unset the result stays at or below 0,
        // and onFov ignores it.
        if(k0.fov() <= 0 || k1.fov() <= 0) fov = Math.max(k0.fov(), k1.fov()); //no authored FOV, use whichever is set
        roll = Mth.m_14179_(f, k0.roll(), k1.roll());

        if(shot.sway > 0) {//gentle handheld sway
            float s = shot.sway;
            POS[0] += Mth.m_14031_(t * 0.071F) * 0.06 * s;
            POS[1] += Mth.m_14031_(t * 0.053F + 1.7F) * 0.05 * s;
            POS[2] += Mth.m_14089_(t * 0.063F + 0.4F) * 0.06 * s;
            roll += Mth.m_14031_(t * 0.047F) * 0.5F * s;
        }

        //scripted fades inside the shot window
        fade = 0.0F;
        // With fadeIn = 10 and t four ticks into the shot, fade is 0.6.
        if(shot.fadeIn > 0 && t - shot.start < shot.fadeIn) fade = 1.0F - (t - shot.start) / shot.fadeIn;
        // The fade-out takes the larger value, so overlapping fade-in and fade-out never lighten
        // the screen.
        if(shot.fadeOut > 0 && shot.end - t < shot.fadeOut) fade = Math.max(fade, 1.0F - (shot.end - t) / shot.fadeOut);
        return true;
    }

    //=== camera override =================================================

    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if(!controlling()) return;

        float partial = (float) event.getPartialTick();
        Minecraft mc = Minecraft.m_91087_();
        //while paused the shot stays on the current tick
        float t = tick + (mc.m_91104_() ? 0.0F : partial);
        
        valid = evaluate(t, partial);
        if(!valid) return;

        double dx = LOOK[0] - POS[0], dy = LOOK[1] - POS[1], dz = LOOK[2] - POS[2];
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Radians become degrees, and subtracting 90 turns the angle from +X into a Minecraft yaw,
        // where 0 faces +Z.
        float yaw = (float)(Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F;
        // The sign is negated because Minecraft pitch is positive when looking down.
        float pitch = (float)-(Mth.m_14136_(dy, horiz) * 57.2957763671875);

        Camera cam = event.getCamera();
        cam.m_90581_(new Vec3(POS[0], POS[1], POS[2]));
        cam.m_90572_(yaw, pitch);
        cam.f_90560_ = true;

        event.setYaw(yaw);
        event.setPitch(pitch);
        event.setRoll(roll);
    }

    public static void onFov(ViewportEvent.ComputeFov event) {
        // Values of 1 or below are treated as unset and leave the normal FOV alone.
        if(!controlling() || !valid || fov <= 1.0F || !GFConfig.CLIENT.cutsceneFov.get()) return;
        event.setFOV(fov);
    }
}
