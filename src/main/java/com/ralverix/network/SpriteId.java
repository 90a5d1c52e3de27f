/*
 * Names each animated sprite. Its ordinal is the byte that S2CSprite sends, file is its lowercase
 * name, and the int constants pack into the S2CSprite flags byte.
 */
package com.ralverix.network;

import java.util.Locale;

/** Animated sprite ids; the ordinal is the wire format and the lowercase name is the file. */
public enum SpriteId {
	SPARK_BURST, IMPACT_STAR, DRAW_GLINT,

	SLASH_ARC, SLASH_SMEAR, SLASH_CROSS, SLASH_VERTICAL, CRESCENT_WAVE,

	BOLT_COLUMN, BOLT_SMALL, SHOCK_RING, EYE_SIGIL, SEED_FALL, SEED_BURST,

	ORB_IDLE, ORB_BURST, LANTERN_IDLE, REFUGE_RING, HAND_DUST, INK_PORTAL,

	WARD_FLASH, WARD_BREAK, DOME_CELL,

	DIAL_SIGIL, VERDICT_WAVE, TRANSFORM_BURST, RAIN_LIGHT, SPEED_LINES,
	NEEDLE_BOLT, FAN_SHARD, SHROUD_WEAVE, STORM_CEILING;

	public static final SpriteId[] VALUES = values();

	/**
	 * Locale.ROOT keeps the lowercasing independent of the system language, so SLASH_ARC always
	 * becomes slash_arc.
	 */
	public final String file = name().toLowerCase(Locale.ROOT);

	/**
	 * Modes take the low two bits (0 to 3) and exclude one another. The flags use higher bits, so
	 * any of them can be OR-ed onto any mode without a clash.
	 */
	public static final int MODE_BILLBOARD = 0;
	public static final int MODE_UPRIGHT = 1;
	public static final int MODE_PLANE = 2;
	public static final int MODE_DECAL = 3;
	public static final int FLAG_ALT = 4;
	public static final int FLAG_MIRROR = 8;
	public static final int FLAG_FOLLOW = 16;
	public static final int FLAG_FLY = 32;
}
