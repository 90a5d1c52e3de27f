/*
 * Wire form of one animated sprite request built by Sprites. It carries a sprite id, a position,
 * yaw, pitch and roll, a scale, a flags byte and three ints; the flags decide how the entity slot
 * is read, for example as a followed entity or as a flying speed. Decode mirrors encode and hands
 * the result to ClientPackets.sprite on the client.
 */
package com.ralverix.network;

import com.ralverix.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Spawns an animated sprite on the client. */
public record S2CSprite(SpriteId id, double x, double y, double z,
		float yaw, float pitch, float roll, float scale,
		int flags, int entity, int delay, int life) {

	public static void encode(S2CSprite m, FriendlyByteBuf b) {
		b.writeByte(m.id.ordinal());
		b.writeDouble(m.x);
		b.writeDouble(m.y);
		b.writeDouble(m.z);
		b.writeFloat(m.yaw);
		b.writeFloat(m.pitch);
		b.writeFloat(m.roll);
		b.writeFloat(m.scale);
		// flags travels as one byte. The largest combination of SpriteId modes and flags is
		// 3|4|8|16|32 = 63, which fits.
		b.writeByte(m.flags);
		b.m_130130_(m.entity);
		b.m_130130_(m.delay);
		b.m_130130_(m.life);
	}

	public static S2CSprite decode(FriendlyByteBuf b) {
		int k = b.readUnsignedByte();
		// An unknown ordinal falls back to SPARK_BURST.
		SpriteId id = k < SpriteId.VALUES.length ? SpriteId.VALUES[k] : SpriteId.SPARK_BURST;
		return new S2CSprite(id, b.readDouble(), b.readDouble(), b.readDouble(),
			b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
			b.readUnsignedByte(), b.m_130242_(), b.m_130242_(), b.m_130242_());
	}

	public static void handle(S2CSprite m, Supplier<NetworkEvent.Context> cx) {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.sprite(m));
	}
}
