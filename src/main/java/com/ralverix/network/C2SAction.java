/*
 * Carries a client's dodge input or cinematic skip vote to the server as a kind byte and two
 * floats. Once GFNet registers it, the handler runs on the server thread and routes each kind to
 * the combat or cutscene code.
 */
package com.ralverix.network;

import com.ralverix.cinematic.CutsceneDirector;
import com.ralverix.combat.PilgrimStep;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client-initiated actions: dodge inputs and the cinematic skip button. */
public record C2SAction(Kind kind, float f1, float f2) {

	public enum Kind { DODGE, SKIP_VOTE }

	private static final Kind[] KINDS = Kind.values();

	public static void encode(C2SAction m, FriendlyByteBuf b) {
		b.writeByte(m.kind.ordinal());
		b.writeFloat(m.f1);
		b.writeFloat(m.f2);
	}

	public static C2SAction decode(FriendlyByteBuf b) {
		int k = b.readUnsignedByte();
		// An ordinal outside the enum decodes as SKIP_VOTE instead of throwing, and both floats
		// are still read either way.
		return new C2SAction(k < KINDS.length ? KINDS[k] : Kind.SKIP_VOTE, b.readFloat(), b.readFloat());
	}

	public static void handle(C2SAction m, Supplier<NetworkEvent.Context> cx) {
		ServerPlayer p = cx.get().getSender();
		// A message with no sending player is dropped.
		if (p == null) return;
		switch (m.kind) {
			case DODGE -> PilgrimStep.tryDodge(p, m.f1, m.f2);
			// f1 acts as a boolean here: a value above 0.5 sets the player's vote, and anything
			// else, such as 0 or 0.5, clears it.
			case SKIP_VOTE -> CutsceneDirector.setSkipVote(p, m.f1 > 0.5f);
			default -> {}
		}
	}
}
