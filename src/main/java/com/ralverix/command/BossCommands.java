/*
 * Registers debug subcommands under "boss" that find the closest AbstractGodBoss around the caller
 * and drive it: waking, posing, playing clips, forcing moves, setting health or phase, walking,
 * and spawning or removing it. Most subcommands go through with(), which calls nearest() and, when
 * no boss is found, reports an error and returns 0 instead of running the action. Clip names come
 * from the "maelthia" rig and move names from the boss itself, both feeding tab completion.
 * Commands that need an active boss first move a DORMANT one into CINEMATIC or start the fight.
 */
package com.ralverix.command;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Rig;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.dev.DuelDummy;
import com.ralverix.registry.ModEntities;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Debug subcommands that act on the nearest Ralverix boss. */
final class BossCommands {

	private BossCommands() {}

	/**
	 * Builds the whole "boss" branch and attaches it to root only at the end, so every subcommand
	 * must be added to boss before the final then call.
	 */
	static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
		LiteralArgumentBuilder<CommandSourceStack> boss = Commands.m_82127_("boss");

		boss.then(Commands.m_82127_("spawn").executes(BossCommands::spawn));
		boss.then(Commands.m_82127_("remove")
			.executes(ctx -> with(ctx, "removed", Entity::m_146870_)));
		boss.then(Commands.m_82127_("wake")
			.executes(ctx -> with(ctx, "is awake and waits for orders",
				b -> b.debugState(AbstractGodBoss.State.CINEMATIC))));
		boss.then(Commands.m_82127_("sleep")
			.executes(ctx -> with(ctx, "returned to her vigil", b -> b.debugState(AbstractGodBoss.State.DORMANT))));
		boss.then(Commands.m_82127_("clear")
			.executes(ctx -> with(ctx, "stopped her animation", AbstractGodBoss::clearClip)));
		boss.then(Commands.m_82127_("face").executes(ctx -> {
			ServerPlayer player = ctx.getSource().m_81375_();
			return with(ctx, "faces you", b -> face(b, player.m_20182_()));
		}));
		boss.then(Commands.m_82127_("form")
			.then(Commands.m_82129_("value", FloatArgumentType.floatArg(0f, 1f)).executes(ctx -> {
				float value = FloatArgumentType.getFloat(ctx, "value");
				return with(ctx, "form set to " + value, b -> b.setForm(value));
			})));
		boss.then(Commands.m_82127_("anim")
			.then(Commands.m_82129_("clip", StringArgumentType.word())
				.suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(clipNames(), builder))
				.executes(ctx -> anim(ctx, StringArgumentType.getString(ctx, "clip"), 1f))
				.then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.05f, 4f))
					.executes(ctx -> anim(ctx, StringArgumentType.getString(ctx, "clip"),
						FloatArgumentType.getFloat(ctx, "speed"))))));
		boss.then(Commands.m_82127_("engage").executes(ctx -> {
			// The viewer is null when the command comes from a non-player source, and creative is
			// then false.
			ServerPlayer viewer = ctx.getSource().m_81373_() instanceof ServerPlayer p ? p : null;
			boolean creative = viewer != null && viewer.m_7500_();
			return with(ctx, "takes up the duel", b -> {
				b.debugAllowCreative = creative;
				// A boss already in FIGHT is left alone; otherwise the fight starts sized by
				// validTargets().size(), floored at 1 so an empty target list still starts it (0
				// targets gives 1).
				if (b.getState() != AbstractGodBoss.State.FIGHT) b.beginFight(Math.max(1, b.validTargets().size()));
			});
		}));
		// Spawns a stand-in where you stand, facing the nearest boss.
		boss.then(Commands.m_82127_("dummy")
			.executes(ctx -> {
				ServerPlayer player = ctx.getSource().m_81375_();
				AbstractGodBoss near = nearest(ctx.getSource());
				// Without a nearby boss the caller's own yaw is kept; otherwise the yaw is derived
				// from the horizontal offset to the boss, with the x difference negated, as in
				// face().
				float yaw = near == null ? player.m_146908_() : (float) (Mth.m_14136_(
					-(near.m_20185_() - player.m_20185_()), near.m_20189_() - player.m_20189_()) * 57.2957763671875);
				DuelDummy.spawn(player.m_284548_(), player.m_20182_(), yaw);
				ctx.getSource().m_288197_(() -> Component.m_237113_(
					"A pilgrim takes your place. Step aside (spectator mode) and watch."), true);
				return 1;
			})
			.then(Commands.m_82127_("clear").executes(ctx -> {
				int n = DuelDummy.clear();
				ctx.getSource().m_288197_(() -> Component.m_237113_("Removed " + n + " stand-in(s)."), true);
				return n;
			})));
		boss.then(Commands.m_82127_("reset").executes(ctx -> with(ctx, "is whole again and waits", AbstractGodBoss::resetEncounter)));
		boss.then(Commands.m_82127_("break").executes(ctx -> with(ctx, "is struck down", AbstractGodBoss::debugBreak)));
		boss.then(Commands.m_82127_("phase")
			.then(Commands.m_82129_("number", IntegerArgumentType.integer(1, 2)).executes(ctx -> {
				int n = IntegerArgumentType.getInteger(ctx, "number");
				return with(ctx, "enters phase " + n, b -> {
					// A DORMANT boss is pulled into the fight with size 1 first, so enterPhase
					// never runs while she sleeps.
					if (b.getState() == AbstractGodBoss.State.DORMANT) b.beginFight(1);
					b.enterPhase(n);
				});
			})));
		boss.then(Commands.m_82127_("health")
			.then(Commands.m_82129_("percent", FloatArgumentType.floatArg(1f, 100f)).executes(ctx -> {
				float pct = FloatArgumentType.getFloat(ctx, "percent");
				// The value from m_21233_ is scaled by the percentage and floored at 1, so a
				// 50-point result at 1% (0.5) is raised to 1 and never reaches zero.
				return with(ctx, "is at " + pct + "% health",
					b -> b.m_21153_(Math.max(1f, b.m_21233_() * pct / 100f)));
			})));

		// Forces a named move on the nearest boss, starting the fight if needed.
		boss.then(Commands.m_82127_("attack")
			.then(Commands.m_82129_("move", StringArgumentType.word())
				.suggests((ctx, builder) -> {
					AbstractGodBoss near = nearest(ctx.getSource());
					// With no boss in range the suggestions are an empty set rather than an error.
					return SharedSuggestionProvider.m_82970_(near != null ? near.moveIds() : Set.of(), builder);
				})
				.executes(ctx -> {
					String id = StringArgumentType.getString(ctx, "move");
					ServerPlayer me = ctx.getSource().m_81373_() instanceof ServerPlayer p ? p : null;
					AbstractGodBoss near = nearest(ctx.getSource());
					if (near == null) {
						ctx.getSource().m_81352_(Component.m_237113_("No Ralverix boss within 96 blocks."));
						return 0;
					}
					// The move id is checked before beginFight, so a typo never starts the fight.
					if (near.move(id) == null) {
						ctx.getSource().m_81352_(Component.m_237113_("Unknown move: " + id));
						return 0;
					}
					if (near.getState() != AbstractGodBoss.State.FIGHT) near.beginFight(1);
					// Prefer a target other than the caller; fall back to the caller unless spectating.
					List<ServerPlayer> others = near.validTargets();
					// The caller is removed from the targets so another player is preferred; only
					// if no one else is left does the caller become the target, and then only when
					// m_5833_ is false.
					others.remove(me);
					if (!others.isEmpty()) near.forceTarget(others.get(0));
					else if (me != null && !me.m_5833_()) {
						near.debugAllowCreative = me.m_7500_();
						near.forceTarget(me);
					}
					// forceMove can still refuse, and its result picks both the feedback text and
					// the return value 1 or 0.
					boolean ok = near.forceMove(id);
					ctx.getSource().m_288197_(() -> Component.m_237113_(
						ok ? "Maelthia: " + id : "She cannot do that right now."), true);
					return ok ? 1 : 0;
				})));

		boss.then(Commands.m_82127_("pose")
			.then(Commands.m_82129_("clip", StringArgumentType.word())
				.suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(clipNames(), builder))
				.then(Commands.m_82129_("seconds", FloatArgumentType.floatArg(0f, 60f))
					.executes(ctx -> pose(ctx, StringArgumentType.getString(ctx, "clip"),
						FloatArgumentType.getFloat(ctx, "seconds"))))));

		// boss walk <forward> <left> <speed> <ticks> — walks the boss for the given number of ticks.
		boss.then(Commands.m_82127_("walk")
			.then(Commands.m_82129_("forward", FloatArgumentType.floatArg(-1f, 1f))
				.then(Commands.m_82129_("left", FloatArgumentType.floatArg(-1f, 1f))
					.then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.01f, 0.5f))
						.then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 2000))
							.executes(ctx -> {
								float forward = FloatArgumentType.getFloat(ctx, "forward");
								float left = FloatArgumentType.getFloat(ctx, "left");
								float speed = FloatArgumentType.getFloat(ctx, "speed");
								int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
								return with(ctx, "walks", b -> {
									// A DORMANT boss is first moved to CINEMATIC, as in anim and
									// pose, before debugWalk gets the four argument values.
									if (b.getState() == AbstractGodBoss.State.DORMANT)
										b.debugState(AbstractGodBoss.State.CINEMATIC);
									b.debugWalk(forward, left, speed, ticks);
								});
							})))))
			);
		root.then(boss);
	}

	/**
	 * Names are read from the "maelthia" rig for every suggestion request, whichever boss is
	 * nearest.
	 */
	private static List<String> clipNames() {
		List<String> names = new ArrayList<>();
		for (Clip c : Rig.get("maelthia").clips) names.add(c.name);
		return names;
	}

	/**
	 * Searches a box reaching 96 blocks from the source position along each axis and keeps the
	 * boss with the smallest m_20238_ value; ties keep the first found, and null means none was
	 * found.
	 */
	static AbstractGodBoss nearest(CommandSourceStack src) {
		Vec3 at = src.m_81371_();
		AbstractGodBoss best = null;
		double bestD = Double.MAX_VALUE;
		for (AbstractGodBoss b : src.m_81372_().m_45976_(AbstractGodBoss.class, new AABB(at, at).m_82400_(96))) {
			double d = b.m_20238_(at);
			if (d < bestD) { bestD = d; best = b; }
		}
		return best;
	}

	private interface BossAction {
		void run(AbstractGodBoss boss);
	}

	/**
	 * Shared wrapper: the action runs only when a boss was found, and done is appended to
	 * "Maelthia " for the success message.
	 */
	private static int with(CommandContext<CommandSourceStack> ctx, String done, BossAction action) {
		AbstractGodBoss b = nearest(ctx.getSource());
		if (b == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No Ralverix boss within 96 blocks."));
			return 0;
		}
		action.run(b);
		ctx.getSource().m_288197_(() -> Component.m_237113_("Maelthia " + done + "."), true);
		return 1;
	}

	/**
	 * The same yaw is written through four members so no stored rotation of the boss is left at an
	 * older angle.
	 */
	private static void face(AbstractGodBoss boss, Vec3 at) {
		float yaw = (float) (Mth.m_14136_(-(at.f_82479_ - boss.m_20185_()), at.f_82481_ - boss.m_20189_()) * 57.2957763671875);
		boss.m_146922_(yaw);
		boss.f_19859_ = yaw;
		boss.m_5618_(yaw);
		boss.m_5616_(yaw);
	}

	/** boss spawn — places Maelthia six blocks in front of the player, facing them. */
	private static int spawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().m_81375_();
		ServerLevel level = player.m_284548_();
		Vec3 look = player.m_20154_();
		// The look vector's vertical part is dropped so the spawn point stays level with the
		// player.
		Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
		// A flattened vector below 1.0E-4, as when looking straight up or down, falls back to
		// (0,0,1) so the offset never collapses to nothing.
		flat = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
		Vec3 at = player.m_20182_().m_82549_(flat.m_82490_(6.0));
		MaelthiaEntity boss = ModEntities.MAELTHIA.get().m_20615_(level);
		// Creating the entity can yield null; the command then reports it and returns 0 without
		// touching the level.
		if (boss == null) {
			ctx.getSource().m_81352_(Component.m_237113_("Could not create the entity."));
			return 0;
		}
		// The x and z come from the offset point but y is the player's own, so she stands at the
		// caller's height.
		boss.m_7678_(at.f_82479_, player.m_20186_(), at.f_82481_, 0f, 0f);
		face(boss, player.m_20182_());
		// m_6518_ runs with MobSpawnType.COMMAND before m_7967_, so the boss is set up before it
		// is added to the level.
		boss.m_6518_(level, level.m_6436_(boss.m_20183_()), MobSpawnType.COMMAND, null, null);
		level.m_7967_(boss);
		ctx.getSource().m_288197_(() -> Component.m_237113_(
			"Maelthia stands her vigil at " + boss.m_20183_().m_123344_() + "."), true);
		return 1;
	}

	private static int pose(CommandContext<CommandSourceStack> ctx, String clip, float seconds) {
		Rig rig = Rig.get("maelthia");
		// The clip is checked against the "maelthia" rig, but the id passed to startClip comes
		// from the found boss's own rig.
		if (!rig.hasClip(clip)) {
			ctx.getSource().m_81352_(Component.m_237113_("Unknown clip: " + clip));
			return 0;
		}
		return with(ctx, "holds " + clip + " at " + seconds + " s", b -> {
			if (b.getState() == AbstractGodBoss.State.DORMANT) b.debugState(AbstractGodBoss.State.CINEMATIC);
			// Unlike anim, this passes 0 where anim passes its speed and passes seconds where anim
			// passes 0, so a posed clip is held rather than played.
			b.startClip(b.rig().clipId(clip), 0f, seconds);
		});
	}

	/** boss anim <clip> [speed] — plays the clip on the nearest boss. */
	private static int anim(CommandContext<CommandSourceStack> ctx, String clip, float speed) {
		Rig rig = Rig.get("maelthia");
		if (!rig.hasClip(clip)) {
			ctx.getSource().m_81352_(Component.m_237113_("Unknown clip: " + clip));
			return 0;
		}
		return with(ctx, "plays " + clip, b -> {
			if (b.getState() == AbstractGodBoss.State.DORMANT) b.debugState(AbstractGodBoss.State.CINEMATIC);
			// Speed comes from the optional argument, defaulting to 1 when omitted; the third
			// startClip argument is always 0 here.
			b.startClip(b.rig().clipId(clip), speed, 0f);
		});
	}
}
