/*
 * Carries one cinematic command from server to client: a Kind, two strings, a position, a float
 * and two ints, whose meaning depends on the kind. The factory methods fill the slots for the
 * common kinds. encode and decode must keep the same field order. The handler passes the message
 * to ClientPackets.cine only on the client dist.
 */
package com.ralverix.network;

import com.ralverix.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Cinematic control: titles, dialogue, music, cutscene and dodge choreography. */
public record S2CCine(Kind kind, String s1, String s2,
		double x, double y, double z, float f1, int i1, int i2) {

	public enum Kind { CUTSCENE_START, CUTSCENE_STOP, TITLE, DIALOGUE, MUSIC, DODGE_RULES, DODGE_FX, SKIP_STATE, HINT }

	private static final Kind[] KINDS = Kind.values();

	/**
	 * Used for kinds that carry no payload; every string slot is empty and every number is zero.
	 */
	public static S2CCine of(Kind kind) { return new S2CCine(kind, "", "", 0, 0, 0, 0, 0, 0); }
	public static S2CCine title(String keyA, String keyB, int style, int fade) {
		return new S2CCine(Kind.TITLE, keyA, keyB, 0, 0, 0, 0, style, fade);
	}
	public static S2CCine dialogue(String lineKey, String speakerKey, int ticks) {
		return new S2CCine(Kind.DIALOGUE, lineKey, speakerKey, 0, 0, 0, 0, ticks, 0);
	}
	public static S2CCine music(String track, int fade) {
		return new S2CCine(Kind.MUSIC, track, "", 0, 0, 0, 0, fade, 0);
	}
	public static S2CCine hint(String key, int ticks) {
		return new S2CCine(Kind.HINT, key, "", 0, 0, 0, 0, ticks, 0);
	}

	public static void encode(S2CCine m, FriendlyByteBuf b) {
		b.writeByte(m.kind.ordinal());
		// The string limit of 256 must match the limit passed to the reads in decode.
		b.m_130072_(m.s1, 256);
		b.m_130072_(m.s2, 256);
		b.writeDouble(m.x);
		b.writeDouble(m.y);
		b.writeDouble(m.z);
		b.writeFloat(m.f1);
		b.m_130130_(m.i1);
		b.m_130130_(m.i2);
	}

	public static S2CCine decode(FriendlyByteBuf b) {
		int k = b.readUnsignedByte();
		// An unknown kind byte decodes as HINT, and the rest of the payload is still read.
		Kind kind = k < KINDS.length ? KINDS[k] : Kind.HINT;
		// Java evaluates arguments left to right, so these reads happen in the same order as the
		// writes in encode.
		return new S2CCine(kind, b.m_130136_(256), b.m_130136_(256),
			b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.m_130242_(), b.m_130242_());
	}

	public static void handle(S2CCine m, Supplier<NetworkEvent.Context> cx) {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.cine(m));
	}
}
