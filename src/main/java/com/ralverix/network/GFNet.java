/*
 * Creates one Forge SimpleChannel, registers the six message types on it, and offers three ways to
 * send: to one player, to everyone tracking an entity, or to players near a point. init has to run
 * before any send, because a message class can only be encoded once it is registered. The
 * registration order fixes each message's discriminator, so client and server must register in the
 * same order.
 */
package com.ralverix.network;

import com.ralverix.Ralverix;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Packet channel registration and send helpers. */
public final class GFNet {

	/**
	 * Client and server accept each other only when both report exactly this string, so changing
	 * it locks out peers that still use the old value.
	 */
	private static final String PROTOCOL = "2";

	private GFNet() {}

	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		Ralverix.id("main"), () -> PROTOCOL,
		PROTOCOL::equals, PROTOCOL::equals);

	public static void init() {
		// Discriminators are handed out as 0 to 5 in call order. Appending a message keeps the
		// existing ids, but removing or reordering a registration changes them.
		int id = 0;
		CHANNEL.messageBuilder(S2CFx.class, id++, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(S2CFx::encode).decoder(S2CFx::decode)
			.consumerMainThread(S2CFx::handle).add();
		CHANNEL.messageBuilder(S2CCine.class, id++, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(S2CCine::encode).decoder(S2CCine::decode)
			.consumerMainThread(S2CCine::handle).add();
		// This is the only client-to-server message. consumerMainThread makes its handler run on
		// the server thread, not the network thread.
		CHANNEL.messageBuilder(C2SAction.class, id++, NetworkDirection.PLAY_TO_SERVER)
			.encoder(C2SAction::encode).decoder(C2SAction::decode)
			.consumerMainThread(C2SAction::handle).add();
		CHANNEL.messageBuilder(S2CSprite.class, id++, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(S2CSprite::encode).decoder(S2CSprite::decode)
			.consumerMainThread(S2CSprite::handle).add();
		CHANNEL.messageBuilder(S2CTelegraph.class, id++, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(S2CTelegraph::encode).decoder(S2CTelegraph::decode)
			.consumerMainThread(S2CTelegraph::handle).add();
		CHANNEL.messageBuilder(S2CProp.class, id++, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(S2CProp::encode).decoder(S2CProp::decode)
			.consumerMainThread(S2CProp::handle).add();
	}

	public static void toPlayer(ServerPlayer player, Object msg) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
	}

	public static void toTracking(Entity entity, Object msg) {
		CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), msg);
	}

	/**
	 * Forge's NEAR distributor compares against a squared distance, so range is squared here; a
	 * range of 96 becomes 9216. Only players in level's dimension receive the message.
	 */
	public static void toNear(ServerLevel level, Vec3 pos, double range, Object msg) {
		CHANNEL.send(PacketDistributor.NEAR.with(
			() -> new PacketDistributor.TargetPoint(pos.f_82479_, pos.f_82480_, pos.f_82481_, range * range,
				level.m_46472_())), msg);
	}
}
