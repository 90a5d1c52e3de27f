/*
 * Registers the dev subcommands under the given root and runs them for the sending player. The
 * anim branch checks that rig names exist on the classpath, then spawns or finds a preview dummy
 * near the player and passes playback, pose and display settings to it. The gallery branch turns
 * its arguments into a kind, a palette switch and an optional single index, and hands them to
 * DevShow, which plays the gallery over later server ticks. The rig-existence cache is shared by
 * tab completion, the anim commands and the prop gallery.
 */
package com.ralverix.dev;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Rig;
import com.ralverix.boss.aide.AnimDummyEntity;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Vfx;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The dev subcommands: animation preview on a stage dummy, and the sprite, telegraph and prop galleries.
 */
public final class DevCommands {
    private DevCommands() {}

    /** Candidate rigs and prop previews (rig, clip, scale); only those present in the resources are offered. */
    private static final String[] RIGS = {"maelthia", "raiko", "puppet_hand", "raiko_spear"};
    /**
     * Each entry is rig name, clip name and scale. The scale stays a string and is parsed with
     * Float.parseFloat when the prop gallery spawns it.
     */
    private static final String[][] PROPS = {{"puppet_hand", "slam", "1"}, {"puppet_hand", "clap", "1"},
            {"puppet_hand", "fold", "1"}, {"raiko_spear", "plant", "1"}, {"raiko_spear", "struck", "1"}};

    /**
     * Holds one entry per distinct name ever checked, whether present or not, so repeated tab
     * completion does no repeated classpath lookups.
     */
    private static final Map<String, Boolean> EXISTS = new HashMap<>();

    /** Cached check for a rig file on the classpath; names are limited to lowercase letters, digits and underscores. */
    static boolean rigExists(String name) {
        // The pattern is tested before the resource lookup, so a name containing a slash or a dot
        // is stored as false without touching the classpath. The lookup path is the name placed
        // between the rig folder and the .rig.json suffix.
        return EXISTS.computeIfAbsent(name, n -> n.matches("[a-z0-9_]+")
                && Rig.class.getResource("/ralverix_rig/" + n + ".rig.json") != null).booleanValue();
    }

    /** Known rigs present in the resources, for tab completion. */
    private static List<String> rigs() {
        List<String> out = new ArrayList<>();
        // Keeps the fixed order of RIGS and leaves out any whose resource is missing.
        for (String r : RIGS) {
            if (rigExists(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Prop rigs present, with the clip and scale to preview each. */
    static String[][] propList() {
        List<String[]> out = new ArrayList<>();
        for (String[] p : PROPS) {
            // Both the rig file and the clip must exist.
            if (rigExists(p[0]) && Rig.get(p[0]).hasClip(p[1])) {
                out.add(p);
            }
        }
        // A fresh array is built on each call. The prop gallery calls this on every step, so a rig
        // or clip that appears or vanishes changes the list partway through a gallery.
        return out.toArray(new String[0][]);
    }

    /**
     * Builds the whole dev tree and adds it to root. Each executes handler returns the command
     * result: 1 or a count on success, 0 after a failure message.
     */
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
        LiteralArgumentBuilder<CommandSourceStack> dev = Commands.m_82127_("dev");

        // /ralverix dev anim ...: play and tune a clip on a preview dummy.
        LiteralArgumentBuilder<CommandSourceStack> anim = Commands.m_82127_("anim");
        // Play takes rig and clip, plus an optional speed. Without the speed argument the clip
        // runs at 1.
        anim.then(Commands.m_82127_("play")
                .then(Commands
                        .m_82129_("rig", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(rigs(), b))
                        .then(Commands.m_82129_("clip", StringArgumentType.word()).suggests((c, b) -> {
                            // The clip suggestions read the rig word already typed. An unknown rig
                            // gives an empty suggestion list and skips Rig.get.
                            String rig = StringArgumentType.getString(c, "rig");
                            if (!rigExists(rig)) {
                                return b.buildFuture();
                            }
                            return SharedSuggestionProvider.m_82981_(
                                    Arrays.stream(Rig.get(rig).clips).map(cl -> cl.name), b);
                        }).executes(c -> play(c, 1f))
                                // Optional playback speed.
                                .then(Commands
                                        .m_82129_("speed", FloatArgumentType
                                                .floatArg(0.05f, 4f))
                                        .executes(c -> play(c, FloatArgumentType.getFloat(c, "speed")))))));
        // List reports every clip name of a rig, in the order the rig stores them.
        anim.then(Commands.m_82127_("list")
                .then(Commands
                        .m_82129_("rig", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(rigs(), b)).executes(DevCommands::list)));
        // Controls acting on the nearest preview dummy: hold the pose, change speed, toggle overlay and alt texture, scale, and geometry groups.
        anim.then(Commands.m_82127_("hold")
                .then(Commands
                        .m_82129_("seconds", FloatArgumentType.floatArg(0f, 600f))
                        .executes(c -> dummy(c, "holds that moment", d -> d.hold(
                                FloatArgumentType.getFloat(c, "seconds"))))));
        // Uses the same 0.05 to 4 range as the play speed, so a speed set here matches one given
        // to play.
        anim.then(Commands.m_82127_("speed")
                .then(Commands
                        .m_82129_("speed", FloatArgumentType
                                .floatArg(0.05f, 4f))
                        .executes(c -> dummy(c, "plays at that speed",
                                d -> d.setSpeed(FloatArgumentType.getFloat(c, "speed"))))));
        // Overlay sets flag 1 and alt sets flag 2 on the dummy. The bool argument turns each one
        // on or off.
        anim.then(Commands.m_82127_("overlay").then(Commands.m_82129_("on", BoolArgumentType.bool()).executes(
                c -> dummy(c, "overlay set", d -> d.setFlag(1, BoolArgumentType.getBool(c, "on"))))));
        anim.then(Commands.m_82127_("alt").then(Commands.m_82129_("on", BoolArgumentType.bool()).executes(
                c -> dummy(c, "texture set", d -> d.setFlag(2, BoolArgumentType.getBool(c, "on"))))));
        anim.then(Commands.m_82127_("scale").then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.1f, 4f)).executes(
                c -> dummy(c, "scale set", d -> d.setModelScale(FloatArgumentType.getFloat(c, "scale"))))));
        // The mask is any int, negative values included. It is passed to the dummy unchanged.
        anim.then(Commands.m_82127_("groups").then(Commands.m_82129_("mask", IntegerArgumentType.integer()).executes(
                c -> dummy(c, "geometry groups set", d -> d.setGroups(IntegerArgumentType.getInteger(c, "mask"))))));
        // Clear removes every preview dummy in a box 96 blocks out from the player's bounds,
        // whatever its rig. The command result is how many were removed, and it is 0 when there
        // were none.
        anim.then(Commands.m_82127_("clear").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            List<AnimDummyEntity> all = p.m_284548_().m_45976_(AnimDummyEntity.class,
                    p.m_20191_().m_82400_(96.0));
            all.forEach(Entity::m_146870_);
            c.getSource().m_288197_(() -> Component.m_237113_("Removed " + all.size() + " preview dummy(ies)."), false);
            return all.size();
        }));
        dev.then(anim);

        // Galleries: sprites (all, or one by name; optional second palette), telegraphs (all, or one by number), props.
        dev.then(Commands.m_82127_("sprites").executes(c -> gallery(c, DevShow.KIND_SPRITES, false, -1))
                .then(Commands.m_82127_("alt").executes(c -> gallery(c, DevShow.KIND_SPRITES, true, -1)))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider
                                .m_82981_(Arrays.stream(SpriteId.VALUES).map(s -> s.file), b))
                        .executes(c -> gallery(c, DevShow.KIND_SPRITES, false, sprite(c)))
                        .then(Commands.m_82127_("alt").executes(c -> gallery(c, DevShow.KIND_SPRITES, true, sprite(c))))));
        // Telegraph numbers start at 1 and are capped at the gallery's length. Subtracting 1 gives
        // the index DevShow switches on; for example, 3 becomes index 2, the cone.
        dev.then(Commands.m_82127_("telegraphs").executes(c -> gallery(c, DevShow.KIND_TELEGRAPHS, false, -1))
                .then(Commands.m_82129_("number", IntegerArgumentType.integer(1, DevShow.telegraphCount()))
                        .executes(c -> gallery(c, DevShow.KIND_TELEGRAPHS, false, IntegerArgumentType.getInteger(c, "number") - 1))));
        // Props ignore any single index and always run the whole available list. Alt only changes
        // the spawn flags.
        dev.then(Commands.m_82127_("props").executes(c -> gallery(c, DevShow.KIND_PROPS, false, -1))
                .then(Commands.m_82127_("alt").executes(c -> gallery(c, DevShow.KIND_PROPS, true, -1))));
        // Fires one impact frame at the player's position. The values 2 and 32.0 are passed to the
        // vfx call as given.
        dev.then(Commands.m_82127_("impact").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            Vfx.impactFrame(p.m_284548_(), p.m_20182_(), 2, 32.0);
            c.getSource().m_288197_(() -> Component.m_237113_("Impact frame."), false);
            return 1;
        }));
        // The result is 1 only if a gallery for this player was actually removed.
        dev.then(Commands.m_82127_("stop").executes(c -> {
            boolean any = DevShow.stop(c.getSource().m_81375_());
            c.getSource().m_288197_(() -> Component.m_237113_(any ? "Gallery stopped." : "No gallery is running for you."), false);
            return any ? 1 : 0;
        }));
        root.then(dev);
    }

    /** Sprite name to enum ordinal, or -2 for an unknown name (a message-and-stop, not a gallery). */
    private static int sprite(CommandContext<CommandSourceStack> ctx) {
        // Returns -2 rather than -1 because gallery and DevShow treat -1 as "show every sprite".
        String name = StringArgumentType.getString(ctx, "name");
        for (SpriteId id : SpriteId.VALUES) {
            if (id.file.equals(name)) {
                return id.ordinal();
            }
        }
        return -2;
    }

    /**
     * The value -2 from sprite ends here with a failure message, so DevShow.start only ever sees
     * -1 or a real index. The player is fetched before that check.
     */
    private static int gallery(CommandContext<CommandSourceStack> ctx, int kind, boolean alt, int only)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        if (only == -2) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown sprite. Use tab completion for the list."));
            return 0;
        }
        DevShow.start(p, kind, alt, only);
        ctx.getSource().m_288197_(() -> Component
                .m_237113_("Gallery started in front of you. /ralverix dev stop ends it."), false);
        return 1;
    }

    /** Nearest preview dummy within 96 blocks, or null. */
    private static AnimDummyEntity nearest(ServerPlayer p) {
        // Checks every dummy in the same 96-block box that clear uses and keeps the closest. If
        // the box holds none, best stays null.
        AnimDummyEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (AnimDummyEntity d : p.m_284548_().m_45976_(AnimDummyEntity.class,
                p.m_20191_().m_82400_(96.0))) {
            double dist = d.m_20280_(p);
            if (dist < bestD) {
                bestD = dist;
                best = d;
            }
        }
        return best;
    }

    /** Runs the action on the nearest preview dummy, or reports that none is near. */
    private static int dummy(CommandContext<CommandSourceStack> ctx, String done, Consumer<AnimDummyEntity> action)
            throws CommandSyntaxException {
        // Every dummy control goes through here, so each one acts on the nearest dummy of any rig.
        // The done text becomes the success message.
        ServerPlayer p = ctx.getSource().m_81375_();
        AnimDummyEntity d = nearest(p);
        if (d == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "No preview dummy within 96 blocks. Start one with /ralverix dev anim play <rig> <clip>."));
            return 0;
        }
        action.accept(d);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Preview dummy: " + done + "."), false);
        return 1;
    }

    /** Plays a clip on the nearest dummy of the same rig, or spawns a new dummy in front of the player. */
    private static int play(CommandContext<CommandSourceStack> ctx, float speed)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        String rigName = StringArgumentType.getString(ctx, "rig");
        String clipName = StringArgumentType.getString(ctx, "clip");
        // Both the rig and the clip are checked before any dummy is touched, so a bad name leaves
        // the current preview as it is.
        if (!rigExists(rigName)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown rig: " + rigName));
            return 0;
        }
        var rig = Rig.get(rigName);
        if (!rig.hasClip(clipName)) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "Rig " + rigName + " has no clip named " + clipName
                            + ". See /ralverix dev anim list " + rigName));
            return 0;
        }
        // Re-issuing the same rig replays on the existing dummy; a different rig replaces it.
        AnimDummyEntity d = nearest(p);
        // A dummy of the same rig gets the new clip and speed. A nearer dummy of another rig is
        // discarded and replaced; farther dummies are left alone.
        if (d != null && d.rigName().equals(rigName)) {
            d.play(clipName, speed);
        } else {
            if (d != null) {
                d.m_146870_();
            }
            // Six blocks out along the look direction, turned to face the player.
            float yr = p.m_146908_() * ((float) Math.PI / 180f);
            Vec3 at = new Vec3(p.m_20185_() - Mth.m_14031_(yr) * 6.0, p.m_20186_(),
                    p.m_20189_() + Mth.m_14089_(yr) * 6.0);
            // The yaw is turned a further 180 degrees so the new dummy faces back toward the
            // player.
            AnimDummyEntity.spawn(level, at, p.m_146908_() + 180, rigName, clipName, speed, 1f,
                    1);
        }
        // The summary is read from the rig, so it shows the same thing whether the clip was
        // replayed or a dummy was spawned. Locale.ROOT keeps a decimal point in the length.
        Clip clip = rig.clip(clipName);
        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Preview: %s : %s (%.2f s, %d markers)%s", rigName, clipName, clip.length,
                clip.markers().size(), clip.loop ? ", looping" : "")), false);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        String rigName = StringArgumentType.getString(ctx, "rig");
        if (!rigExists(rigName)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown rig: " + rigName));
            return 0;
        }
        var rig = Rig.get(rigName);
        // The header gives the clip count, then the names follow, separated by commas with none
        // before the first.
        StringBuilder sb = new StringBuilder(rigName + ": " + rig.clips.length + " clips: ");
        for (int i = 0; i < rig.clips.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(rig.clips[i].name);
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
        // Returns the clip count as the command result, so a rig with no clips gives 0.
        return rig.clips.length;
    }
}
