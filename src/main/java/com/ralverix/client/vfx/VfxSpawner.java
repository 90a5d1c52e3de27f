/*
 * Turns one server effect packet into a local effect, choosing what to do from the packet's kind
 * and reading its generic fields a to d, color and entity as that kind's parameters. Most kinds
 * queue a world-space effect in VfxManager at the packet's position. Bursts go to GFParticles,
 * while shake, flash and impact frame go to the screen overlays. Hitstop, tell and afterimage look
 * up a boss by entity id and drive its client animator. Nothing happens while no client level is
 * loaded.
 */
package com.ralverix.client.vfx;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.client.anim.ClientBossAnimators;
import com.ralverix.client.hud.ImpactFrame;
import com.ralverix.client.hud.ScreenFx;
import com.ralverix.client.particle.GFParticles;
import com.ralverix.config.GFConfig;
import com.ralverix.network.S2CFx;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Plays a server-described effect in the local world or on screen. */
public final class VfxSpawner {

    private VfxSpawner() {}

    /**
     * Runs on the client for each received packet, and each call starts at most one effect.
     */
    public static void spawn(S2CFx pkt) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level there is nothing to place effects in and no entities to look up, so the
        // packet is dropped.
        if (mc.f_91073_ == null) return;
        double x = pkt.x(), y = pkt.y(), z = pkt.z();
        switch (pkt.kind()) {
            // Float fields that carry whole counts are rounded half up, so a c of 12.6 becomes 13
            // and 12.4 becomes 12.
            case RING -> VfxManager.add(new Effects.Ring(pkt.a(), pkt.b(), Math.round(pkt.c()), pkt.d(), pkt.color()), x, y, z);
            case PILLAR -> VfxManager.add(new Effects.Pillar(pkt.a(), pkt.b(), Math.round(pkt.c()),
                    Math.round(pkt.d()), pkt.color()), x, y, z);
            case ARC -> VfxManager.add(new Effects.Arc(pkt.a(), pkt.b(), pkt.c(), pkt.d(), pkt.color()), x, y, z);
            case FLARE -> VfxManager.add(new Effects.Flare(pkt.a(), Math.round(pkt.b()), pkt.color()), x, y, z);
            case BURST -> GFParticles.burst(x, y, z, Math.round(pkt.a()), pkt.b(), Math.round(pkt.c()), pkt.d());
            case DECAL -> VfxManager.add(new Effects.Decal(pkt.a(), Math.round(pkt.b()),
                    Math.round(pkt.c()), pkt.d(), pkt.color()), x, y, z);
            case TELEGRAPH_CIRCLE -> VfxManager.add(new Effects.TelegraphCircle(pkt.a(), Math.round(pkt.b()),
                    Math.round(pkt.c())), x, y, z);
            case TELEGRAPH_SECTOR -> VfxManager.add(new Effects.TelegraphSector(pkt.a(), Math.round(pkt.b()),
                    pkt.c(), pkt.d(), pkt.color()), x, y, z);
            case BEAM -> VfxManager.add(new Effects.Beam(pkt.a(), pkt.b(), pkt.c(), Math.round(pkt.d()), pkt.color()), x, y, z);
            case LOTUS -> VfxManager.add(new Effects.Lotus(pkt.a(), pkt.b(), Math.round(pkt.c()),
                    Math.round(pkt.d()), pkt.color()), x, y, z);
            case LIGHT -> VfxManager.add(new Effects.LightPool(pkt.a(), Math.round(pkt.b()), pkt.color()), x, y, z);
            case LIGHT_SHAFT -> VfxManager.add(new Effects.LightShaft(pkt.a(), pkt.b(),
                    Math.round(pkt.c()), pkt.color()), x, y, z);
            case GATHER -> VfxManager.add(new Effects.Gather(pkt.a(), Math.round(pkt.b()), Math.round(pkt.c())), x, y, z);
            // The entity field doubles as a flag here: exactly 1 means true and any other value
            // means false.
            case WAVE -> VfxManager.add(new Effects.Wave(pkt.a(), pkt.b(), Math.round(pkt.c()),
                    pkt.d(), pkt.entity() == 1, pkt.color()), x, y, z);
            case SHAKE -> {
                float mag = pkt.a();
                // A positive b is a falloff radius, and zero or less shakes at full strength
                // everywhere. With no local player the magnitude is left unscaled.
                if (pkt.b() > 0 && mc.f_91074_ != null) {
                    double dist = mc.f_91063_.m_109153_().m_90583_().m_82554_(new Vec3(x, y, z));
                    // With a of 2, b of 20 and a distance of 5, the shake is 2 × 0.75 = 1.5. At 20
                    // blocks or beyond, the factor clamps to 0.
                    mag *= (float) Math.max(0, 1.0 - dist / pkt.b());   // falls off with distance
                }
                ScreenFx.shake(mag);
            }
            case FLASH -> ScreenFx.flash(pkt.a(), Math.round(pkt.b()), pkt.color());
            case IMPACT_FRAME -> ImpactFrame.trigger(Math.round(pkt.a()));
            case HITSTOP -> {
                if (GFConfig.CLIENT.hitStop.get() && boss(mc, pkt.entity()) instanceof AbstractGodBoss b) {
                    // The larger freeze wins, so a short hitstop arriving during a longer one does
                    // not cut it short.
                    ClientBossAnimators.get(b).freeze = Math.max(ClientBossAnimators.get(b).freeze, Math.round(pkt.a()));
                }
            }
            case TELL -> {
                if (boss(mc, pkt.entity()) instanceof AbstractGodBoss b) {
                    ClientBossAnimators.get(b).startTell(Math.round(pkt.a()));
                }
            }
            case AFTERIMAGE -> {
                if (boss(mc, pkt.entity()) instanceof AbstractGodBoss b) {
                    ClientBossAnimators.get(b).startAfterimages(
                            Math.round(pkt.a()), Math.max(1, Math.round(pkt.b())), pkt.color());
                }
            }
        }
    }

    /**
     * Returns null when the level is gone or no entity has that id. The instanceof checks above
     * then fail, so those packets are ignored.
     */
    private static Entity boss(Minecraft mc, int id) {
        return mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(id);
    }
}
