/*
 * Lists the client-side effect kinds, whose ordinal S2CFx sends as one byte, along with integer
 * sub-kind codes for BURST and shared ARGB colours. Inserting or reordering constants shifts every
 * later id on the wire, so client and server must agree on the order.
 */
package com.ralverix.network;

/** All particle effects, rendered client-side. Numeric ids are the wire format. */
public enum Fx {
	RING,
	PILLAR,
	ARC,
	FLARE,
	BURST,
	DECAL,
	TELEGRAPH_CIRCLE,
	TELEGRAPH_SECTOR,
	BEAM,
	LOTUS,
	LIGHT,
	SHAKE,
	FLASH,
	HITSTOP,
	TELL,
	AFTERIMAGE,
	LIGHT_SHAFT,
	GATHER,
	WAVE,
	IMPACT_FRAME;

	/**
	 * Cached once so that decoding indexes this array instead of calling values() for every
	 * packet.
	 */
	public static final Fx[] VALUES = values();

	// BURST sub-kinds
	public static final int BURST_EMBER = 0, BURST_SPARK = 1, BURST_ASH = 2,
		BURST_PETAL = 3, BURST_MOTH = 4, BURST_SPORE = 5, BURST_DAWN = 6, BURST_GUARD = 7,
		BURST_PIXEL = 8, BURST_PIXEL_INK = 9, BURST_PIXEL_GOLD = 10,
		BURST_SHARD = 11, BURST_SHARD_INK = 12, BURST_RAIN = 13;

	// shared colors (ARGB)
	public static final int COL_EMBER = 0xFFFF8A2B;
	public static final int COL_GOLD = 0xFFFFD27A;
	public static final int COL_WHITE = 0xFFFFF4DC;
	public static final int COL_DANGER = 0xFFFF2A1A;
	public static final int COL_BLIGHT = 0xFFE83A7A;
	public static final int COL_BLOOM = 0xFFFF7FB0;
	public static final int COL_SPORE = 0xFF7BE0A8;
	public static final int COL_DAWN = 0xFFFFE9B0;
}
