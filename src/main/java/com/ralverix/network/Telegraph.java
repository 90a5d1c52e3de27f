/*
 * Packs ground-telegraph parameters into an S2CTelegraph packet and sends it through GFNet.toNear
 * to clients within Vfx.RANGE of the point, on server worlds only. The shape helpers fill fixed
 * values into send: hold 4 and id 0, meaning not cancellable. haven instead takes an id from newId
 * and returns it. A later cancel with that id and a nearby point sends the CANCEL shape so clients
 * can remove it.
 */
package com.ralverix.network;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Ground-telegraph sender. */
public final class Telegraph {

    private Telegraph() {}

    public static final int CIRCLE = 0, RING = 1, CONE = 2, LANE = 3, WIDEN_LANE = 4, SPOT = 5, HAVEN = 6, CANCEL = 15;
    public static final int STYLE_WARN = 0, STYLE_THUNDER = 1, STYLE_INK = 2, STYLE_SAFE = 3;

    // A telegraph that can be cancelled needs an id both sides name. Minted server-side; 0 means "not cancellable".
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /**
     * The counter starts at 1 and increments before use, so the first id is 2. Once an id passes
     * 1,000,000 (that is, 1,000,001), the counter resets to 1 and the next id is 2 again, so an id
     * is never 0.
     */
    public static int newId() {
        int id = NEXT_ID.incrementAndGet();
        if (id > 1_000_000) NEXT_ID.set(1);
        return id;
    }

    public static void send(Level level, int shape, Vec3 p, float a, float b, float c, float yaw, int fill, int hold, int style, int id) {
        if (level instanceof ServerLevel sl) {
            // fill is clamped to at least 1, so a fill of 0 or a negative fill reaches clients as
            // 1. hold is sent unchanged.
            GFNet.toNear(sl, p, Vfx.RANGE, new S2CTelegraph(shape, p.f_82479_, p.f_82480_, p.f_82481_, a, b, c, yaw, Math.max(1, fill), hold, style, id));
        }
    }

    /**
     * The shape helpers differ only in the shape code and in how a, b, c and yaw are used. For
     * example, ring puts the inner radius in a and the outer radius in b.
     */
    public static void circle(Level level, Vec3 p, float radius, int fill, int style) {
        send(level, CIRCLE, p, radius, 0, 0, 0, fill, 4, style, 0);
    }

    public static void ring(Level level, Vec3 p, float inner, float outer, int fill, int style) {
        send(level, RING, p, inner, outer, 0, 0, fill, 4, style, 0);
    }

    public static void cone(Level level, Vec3 p, float radius, float halfAngle, float yaw, int fill, int style) {
        send(level, CONE, p, radius, halfAngle, 0, yaw, fill, 4, style, 0);
    }

    public static void lane(Level level, Vec3 p, float length, float halfWidth, float yaw, int fill, int style) {
        send(level, LANE, p, length, halfWidth, 0, yaw, fill, 4, style, 0);
    }

    public static void widenLane(Level level, Vec3 p, float length, float halfStart, float halfEnd, float yaw, int fill, int style) {
        send(level, WIDEN_LANE, p, length, halfStart, halfEnd, yaw, fill, 4, style, 0);
    }

    public static void spot(Level level, Vec3 p, float radius, int fill, int style) {
        send(level, SPOT, p, radius, 0, 0, 0, fill, 4, style, 0);
    }

    /** Safe zone on the client. Returns the id so it can be cancelled. */
    public static int haven(Level level, Vec3 p, float radius, int ticks) {
        int id = newId();
        // Here ticks goes in the fill slot and hold is 0, so the zone's length is set by ticks.
        send(level, HAVEN, p, radius, 0, 0, 0, ticks, 0, STYLE_SAFE, id);
        return id;
    }

    /** Dissolve a cancellable telegraph/zone. Send it near where it stood. */
    public static void cancel(Level level, Vec3 near, int id) {
        // An id of 0 is skipped, so handing back the id of a non-cancellable telegraph sends
        // nothing.
        if (id != 0) send(level, CANCEL, near, 0, 0, 0, 0, 1, 0, 0, id);
    }
}
