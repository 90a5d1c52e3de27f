/*
 * Server-side helpers that choose a mode and flags for common sprite placements and send an
 * S2CSprite to players within 96 blocks. Every helper except follow goes through send, which
 * ignores client-side levels. follow sends an offset and an entity number instead of a world
 * position.
 */
package com.ralverix.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Typed helpers for common animated sprite placements. */
public final class Sprites {

	private Sprites() {}

	/**
	 * Does nothing unless level is a ServerLevel. at serves both as the sprite's position and as
	 * the centre of the send radius.
	 */
	public static void send(Level level, SpriteId id, Vec3 at,
			float yaw, float pitch, float roll, float scale, int flags, int followEntity,
			int delay, int life) {
		if (level instanceof ServerLevel sl)
			GFNet.toNear(sl, at, 96.0, new S2CSprite(id, at.f_82479_, at.f_82480_, at.f_82481_,
				yaw, pitch, roll, scale, flags, followEntity, delay, life));
	}

	public static void billboard(Level level, SpriteId id, Vec3 at,
			float scale, boolean alt) {
		// Roll is 0 or 180, depending on whether the value drawn from the level is below 0.5.
		send(level, id, at, 0, 0, level.f_46441_.m_188501_() < 0.5f ? 0 : 180,
			scale, SpriteId.MODE_BILLBOARD | (alt ? SpriteId.FLAG_ALT : 0), 0, 0, 0);
	}

	public static void facing(Level level, SpriteId id, Vec3 at,
			float scale, boolean alt, int delay) {
		// Like billboard, except the roll is fixed at 0 and a delay is passed through.
		send(level, id, at, 0, 0, 0, scale,
			SpriteId.MODE_BILLBOARD | (alt ? SpriteId.FLAG_ALT : 0), 0, delay, 0);
	}

	public static void upright(Level level, SpriteId id, Vec3 at,
			float scale, boolean alt, int delay) {
		send(level, id, at, 0, 0, 0, scale,
			SpriteId.MODE_UPRIGHT | (alt ? SpriteId.FLAG_ALT : 0), 0, delay, 0);
	}

	public static void slash(Level level, SpriteId id, Vec3 at,
			float yaw, float pitch, float roll, float scale, boolean alt, boolean mirror) {
		send(level, id, at, yaw, pitch, roll, scale,
			SpriteId.MODE_PLANE | (alt ? SpriteId.FLAG_ALT : 0)
				| (mirror ? SpriteId.FLAG_MIRROR : 0), 0, 0, 0);
	}

	public static void decal(Level level, SpriteId id, Vec3 at,
			float yaw, float scale, boolean alt, int delay, int life) {
		send(level, id, at, yaw, 0, 0, scale, SpriteId.MODE_DECAL
			| (alt ? SpriteId.FLAG_ALT : 0), 0, delay, life);
	}

	// the entity slot carries the speed in thousandths for flying sprites
	public static void fly(Level level, SpriteId id, Vec3 at,
			float yaw, float pitch, float roll, float scale, int mode, boolean alt,
			float speed, int life) {
		// Speed is rounded to thousandths, so 0.25 becomes 250 and any difference smaller than
		// 0.0005 is lost.
		send(level, id, at, yaw, pitch, roll, scale, mode | SpriteId.FLAG_FLY
			| (alt ? SpriteId.FLAG_ALT : 0), Math.round(speed * 1000.0f), 0, life);
	}

	public static void follow(Entity entity, SpriteId id,
			Vec3 offset, float scale, int mode, boolean alt, int life) {
		// Here the three position fields carry offset, not a world point. The entity number goes
		// in the entity slot with FLAG_FOLLOW set, and the send radius is centred on the entity.
		if (entity.m_9236_() instanceof ServerLevel sl)
			GFNet.toNear(sl, entity.m_20182_(), 96.0, new S2CSprite(id,
				offset.f_82479_, offset.f_82480_, offset.f_82481_, 0, 0, 0, scale,
				mode | SpriteId.FLAG_FOLLOW | (alt ? SpriteId.FLAG_ALT : 0),
				entity.m_19879_(), 0, life));
	}
}
