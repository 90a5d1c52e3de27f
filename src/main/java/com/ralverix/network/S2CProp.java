/*
 * Wire form of a prop command built by Props. The op code and prop id select the action, and the
 * other fields are filled in or left neutral depending on the op. encode and decode list the
 * fields in the same order, and the client handler forwards the message to ClientPackets.prop.
 */
package com.ralverix.network;

import com.ralverix.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Spawns, animates, moves or removes a client-side prop; op is one of the Props.OP_* values. */
public record S2CProp(int op, int prop, String rig, String clip,
		double x, double y, double z, float yaw, float scale,
		int ticks, int flags, float speed) {

	public static void encode(S2CProp m, FriendlyByteBuf b) {
		// op is written as a single byte and read back unsigned, so only values 0 to 255 come back
		// unchanged.
		b.writeByte(m.op);
		b.m_130130_(m.prop);
		// rig and clip share a limit of 64 that must match the reads in decode.
		b.m_130072_(m.rig, 64);
		b.m_130072_(m.clip, 64);
		b.writeDouble(m.x);
		b.writeDouble(m.y);
		b.writeDouble(m.z);
		b.writeFloat(m.yaw);
		b.writeFloat(m.scale);
		b.m_130130_(m.ticks);
		b.m_130130_(m.flags);
		b.writeFloat(m.speed);
	}

	public static S2CProp decode(FriendlyByteBuf b) {
		return new S2CProp(b.readUnsignedByte(), b.m_130242_(), b.m_130136_(64), b.m_130136_(64),
			b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat(),
			b.m_130242_(), b.m_130242_(), b.readFloat());
	}

	public static void handle(S2CProp m, Supplier<NetworkEvent.Context> cx) {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.prop(m));
	}
}
