/*
 * Sends one telegraph shape to clients: a shape code, a position, three float parameters a, b, c,
 * a yaw, fill and hold ints, a style byte and an id. Decode reads them in the same order and
 * passes them to ClientPackets.telegraph on the client.
 */
package com.ralverix.network;

import com.ralverix.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Sends a telegraph shape to the client. */
public record S2CTelegraph(int shape, double x, double y, double z,
		float a, float b, float c, float yaw, int fill, int hold, int style, int id) {

	public static void encode(S2CTelegraph m, FriendlyByteBuf buf) {
		// shape and style are written as single bytes, so values above 255 lose their high bits;
		// 256, for example, arrives as 0.
		buf.writeByte(m.shape);
		buf.writeDouble(m.x);
		buf.writeDouble(m.y);
		buf.writeDouble(m.z);
		buf.writeFloat(m.a);
		buf.writeFloat(m.b);
		buf.writeFloat(m.c);
		buf.writeFloat(m.yaw);
		buf.m_130130_(m.fill);
		buf.m_130130_(m.hold);
		buf.writeByte(m.style);
		buf.m_130130_(m.id);
	}

	public static S2CTelegraph decode(FriendlyByteBuf buf) {
		// The two byte fields are read unsigned and are not range-checked, so any value from 0 to
		// 255 is passed on.
		return new S2CTelegraph(buf.readUnsignedByte(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
			buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
			buf.m_130242_(), buf.m_130242_(), buf.readUnsignedByte(), buf.m_130242_());
	}

	public static void handle(S2CTelegraph msg, Supplier<NetworkEvent.Context> cx) {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.telegraph(msg));
	}
}
