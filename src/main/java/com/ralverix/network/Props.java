/*
 * Builds S2CProp messages that spawn, re-animate, move or remove props, and sends each one to
 * players within 96 blocks of a given point. Ids come from one shared counter, and callers keep
 * the id that spawn returns to pass to the later ops.
 */
package com.ralverix.network;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Server-side prop controller: id allocation and S2CProp sends. */
public final class Props {

	public static final int OP_SPAWN = 0;
	public static final int OP_CLIP = 1;
	public static final int OP_MOVE = 2;
	public static final int OP_REMOVE = 3;

	public static final int FLAG_ALT = 1;
	public static final int FLAG_LOOP = 2;
	public static final int FLAG_GHOST = 4;
	public static final int FLAG_GROW = 8;

	private Props() {}

	/**
	 * The counter starts at 1 and is incremented before use, so the first id handed out is 2.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private static void send(Level level, Vec3 near, S2CProp m) {
		// When called with a client-side level, nothing is sent.
		if (level instanceof ServerLevel sl)
			GFNet.toNear(sl, near, 96.0, m);
	}

	/** Spawn a prop at a fixed position. Returns its id. Ids wrap after a million. */
	public static int spawn(Level level, String rig, String clip, Vec3 at,
			float yaw, float scale, int life, int flags) {
		int id = NEXT_ID.incrementAndGet();
		// Once the counter passes 1,000,000 it is reset to 1. This call still returns 1,000,001,
		// and the next call returns 2.
		if (id > 1_000_000) NEXT_ID.set(1);
		send(level, at, new S2CProp(OP_SPAWN, id, rig, clip,
			at.f_82479_, at.f_82480_, at.f_82481_, yaw, scale, life, flags, 1.0f));
		return id;
	}

	public static void clip(Level level, Vec3 near, int prop, String clip,
			float speed, boolean loop) {
		// This op uses only the prop id, clip name, speed and loop flag; every other slot gets a
		// neutral value.
		send(level, near, new S2CProp(OP_CLIP, prop, "", clip,
			0, 0, 0, 0, 1, 0, loop ? FLAG_LOOP : 0, speed));
	}

	public static void move(Level level, int prop, Vec3 to,
			float yaw, int ticks) {
		// The target position is both the message position and the centre of the send radius.
		// ticks goes in the message's ticks slot.
		send(level, to, new S2CProp(OP_MOVE, prop, "", "",
			to.f_82479_, to.f_82480_, to.f_82481_, yaw, 1, ticks, 0, 1.0f));
	}

	/**
	 * The fade length travels in the same ticks slot that spawn uses for life.
	 */
	public static void remove(Level level, Vec3 near, int prop, int fadeTicks) {
		send(level, near, new S2CProp(OP_REMOVE, prop, "", "",
			0, 0, 0, 0, 1, fadeTicks, 0, 1.0f));
	}
}
