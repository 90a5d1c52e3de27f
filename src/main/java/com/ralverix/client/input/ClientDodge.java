/*
 * Turns a press of the dodge key, or a double-tap of a movement key, into a short horizontal dash
 * of the local player that plays out over the following ticks. tick must run once per client tick:
 * it counts down the cooldown, collects presses and, while a dash is active, overwrites horizontal
 * velocity. tryDodge applies the rules given by setRules, blocking player states and the zone
 * check, then turns input into a world-space heading. It starts the dash and cooldown, kicks the
 * FOV through ScreenFx and sends a DODGE action with the heading to the server. onDodgeFx draws a
 * spark trail behind any entity by id.
 */
package com.ralverix.client.input;

import com.ralverix.arena.SanctumZones;
import com.ralverix.client.cine.ClientCutscene;
import com.ralverix.client.hud.ScreenFx;
import com.ralverix.client.particle.GFParticles;
import com.ralverix.config.GFConfig;
import com.ralverix.network.C2SAction;
import com.ralverix.network.GFNet;
import com.ralverix.registry.ModParticles;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Dodge: a short burst in the movement direction (WASD, or a backstep when
 * standing still). The velocity burst is applied client-side and the server
 * is notified; visuals are particles + FOV punch.
 */
public final class ClientDodge {
    private ClientDodge() {}

    public static final KeyMapping KEY = new KeyMapping(
            "key.ralverix.dodge", InputConstants.Type.KEYSYM, InputConstants.KEY_V,
            "key.categories.ralverix");

    private static final int DASH_TICKS = 5;
    private static final double DASH_SPEED = 0.66;

    /**
     * Defaults used until setRules replaces them; mode holds a DodgeMode ordinal.
     */
    private static int mode = GFConfig.DodgeMode.ALWAYS.ordinal();
    private static int ruleCooldown = 14;
    private static int cooldown;
    private static int dash;
    /**
     * Unit heading fixed at dodge start and reused on every dash tick.
     */
    private static double dirX, dirZ;

    // double-tap detection: 0..3 forward/back/left/right
    private static final boolean[] wasDown = new boolean[4];
    /**
     * Ticks left in which a second press of that key counts as a double-tap.
     */
    private static final int[] tapTimer = new int[4];

    public static void setRules(int modeOrdinal, int cooldownTicks) {
        mode = modeOrdinal;
        ruleCooldown = cooldownTicks;
    }

    public static float readiness() {
        // Example: a 14-tick rule with 7 ticks left gives 0.5; a zero or negative rule always
        // reads as ready.
        return ruleCooldown <= 0 ? 1f : 1f - Mth.clamp((float) cooldown / ruleCooldown, 0f, 1f);
    }

    public static void reset() {
        cooldown = 0;
        dash = 0;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return;
        if (cooldown > 0) cooldown--;

        boolean pressed = false;
        while (KEY.consumeClick()) pressed = true;
        float fwd = p.input.forwardImpulse;
        float left = p.input.leftImpulse;

        if (GFConfig.CLIENT.doubleTapDodge.get() && mc.screen == null) {
            boolean[] down = {mc.options.keyUp.isDown(), mc.options.keyDown.isDown(),
                    mc.options.keyLeft.isDown(), mc.options.keyRight.isDown()};
            for (int i = 0; i < 4; i++) {
                if (tapTimer[i] > 0) tapTimer[i]--;
                // Only the moment a key goes down counts, so holding a key never retriggers.
                if (down[i] && !wasDown[i]) {
                    if (tapTimer[i] > 0) {
                        pressed = true; // double-tap dodge: the tapped direction is the heading
                        // The double-tapped key replaces the real input with a single axis.
                        fwd = i == 0 ? 1f : i == 1 ? -1f : 0f;
                        left = i == 2 ? 1f : i == 3 ? -1f : 0f;
                        tapTimer[i] = 0;
                    } else {
                        tapTimer[i] = 6; // ~300ms double-tap window
                    }
                }
                wasDown[i] = down[i];
            }
        }
        if (pressed) tryDodge(p, fwd, left);

        if (dash > 0) {
            dash--;
            Vec3 v = p.getDeltaMovement();
            // Example: the first following tick uses 0.66 × 0.91 ≈ 0.60 and the last 0.66 × 0.55 ≈
            // 0.36; vertical velocity is left alone.
            double k = DASH_SPEED * (0.55 + 0.45 * dash / (double) DASH_TICKS); // ease out
            p.setDeltaMovement(dirX * k, v.y, dirZ * k);
        }
    }

    private static void tryDodge(LocalPlayer p, float fwd, float left) {
        // The cooldown starts only when a dodge goes through, so rejected attempts cost nothing.
        if (cooldown > 0 || mode == GFConfig.DodgeMode.DISABLED.ordinal()) return;
        if (ClientCutscene.controlling() || !p.isAlive() || p.isSpectator() || p.isPassenger() || p.isSleeping()
                || p.isFallFlying() || p.isSwimming()) return;
        // SANCTUM_ONLY needs a sanctum zone found within 230 blocks of the player.
        if (mode == GFConfig.DodgeMode.SANCTUM_ONLY.ordinal()
                && SanctumZones.nearest(p.level(), p.position(), 230.0) == null) return;

        // heading = movement input rotated into world space; backstep when neutral
        if (Math.abs(fwd) < 0.01f && Math.abs(left) < 0.01f) fwd = -1f;
        float yaw = p.getYRot() * (Mth.PI / 180f);
        // At yaw 0, forward is +Z and left is +X.
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);   // forward
        double lx = Mth.cos(yaw), lz = Mth.sin(yaw);    // left
        double dx = fx * fwd + lx * left;
        double dz = fz * fwd + lz * left;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Opposite keys can cancel to zero length; normalising makes diagonal dodges no faster
        // than straight ones.
        if (len < 1e-4) return;
        dirX = dx / len;
        dirZ = dz / len;

        dash = DASH_TICKS;
        cooldown = ruleCooldown;
        Vec3 v = p.getDeltaMovement();
        // On the ground a 0.12 upward push gives a small hop; in the air the current vertical
        // velocity is kept.
        p.setDeltaMovement(dirX * DASH_SPEED, p.onGround() ? 0.12 : v.y, dirZ * DASH_SPEED);

        ScreenFx.punchFov(2.5f);
        GFNet.CHANNEL.sendToServer(new C2SAction(C2SAction.Kind.DODGE, (float) dirX, (float) dirZ));
    }

    /** A slipstream of sparks behind the dodging entity. */
    public static void onDodgeFx(int entityId, double dx, double dz) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity e = mc.level.getEntity(entityId);
        if (e == null) return;
        for (int i = 0; i < 10; i++) {
            // Ten particles spread over 1.6 blocks behind the entity against the dash direction,
            // every third one a glow, drifting slowly backward.
            double t = i / 10.0;
            GFParticles.spawn(
                    i % 3 == 0 ? ModParticles.GLOW.get() : ModParticles.EMBER.get(),
                    e.getX() - dx * t * 1.6 + (mc.level.random.nextDouble() - 0.5) * 0.4,
                    e.getY() + 0.3 + mc.level.random.nextDouble() * 1.2,
                    e.getZ() - dz * t * 1.6 + (mc.level.random.nextDouble() - 0.5) * 0.4,
                    -dx * 0.05, 0.02, -dz * 0.05);
        }
    }
}
