/*
 * Sends one effect event: an Fx kind, a position, four generic float parameters, an ARGB colour
 * and an entity number. Decode reads them back in the same order and hands the message to
 * ClientPackets.fx, on the client dist only.
 */
package com.ralverix.network;

import com.ralverix.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Spawns one effect event on the client. */
public record S2CFx(Fx kind, double x, double y, double z,
		float a, float b, float c, float d, int color, int entity) {

	public static void encode(S2CFx m, FriendlyByteBuf buf) {
		buf.writeByte(m.kind.ordinal());
		buf.writeDouble(m.x);
		buf.writeDouble(m.y);
		buf.writeDouble(m.z);
		buf.writeFloat(m.a);
		buf.writeFloat(m.b);
		buf.writeFloat(m.c);
		buf.writeFloat(m.d);
		// The colour is written as a full four-byte int, so its alpha byte survives the trip.
		buf.writeInt(m.color);
		buf.m_130130_(m.entity);
	}

	public static S2CFx decode(FriendlyByteBuf buf) {
		int k = buf.readUnsignedByte();
		// Ordinals beyond the enum fall back to FLARE instead of throwing.
		Fx kind = k < Fx.VALUES.length ? Fx.VALUES[k] : Fx.FLARE;
		return new S2CFx(kind, buf.readDouble(), buf.readDouble(), buf.readDouble(),
			buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
			buf.readInt(), buf.m_130242_());
	}

	public static void handle(S2CFx msg, Supplier<NetworkEvent.Context> cx) {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.fx(msg));
	}
}
