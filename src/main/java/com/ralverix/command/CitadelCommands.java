/*
 * Registers the citadel subcommands under a supplied root node and implements each of them:
 * placing a citadel at the player, finding the nearest generated one in the End, surveying End
 * chunks for usable sites, and driving the encounter at a loaded citadel heart. Most subcommands
 * first call nearest, which picks the closest loaded CitadelHeartBlockEntity and reports its own
 * failure. They then act on that heart or on its frame through CitadelStamper and
 * CitadelValidator. The threshold form of survey briefly overwrites static fields of
 * KuonCitadelStructure, so it shares state with world generation. Results go to the command source
 * and to the mod logger.
 */
package com.ralverix.command;

import com.ralverix.Ralverix;
import com.ralverix.arena.ArenaHeart;
import com.ralverix.arena.ArenaZones;
import com.ralverix.arena.CitadelHeartBlockEntity;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModWorldgen;
import com.ralverix.world.citadel.CitadelBlueprint;
import com.ralverix.world.citadel.CitadelLayout;
import com.ralverix.world.citadel.CitadelStamper;
import com.ralverix.world.citadel.CitadelValidator;
import com.ralverix.world.citadel.KuonCitadelStructure;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.phys.Vec3;

/**
 * /ralverix citadel: place, locate and test the Kuon Citadel.
 */
public final class CitadelCommands {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private CitadelCommands() {}

    /**
     * Builds the whole citadel subtree on the local builder c and attaches it to root only at the
     * end. Each subcommand returns 1 on success and 0 when it fails or finds no heart. survey is
     * the exception and returns its count of sites.
     */
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
        LiteralArgumentBuilder<CommandSourceStack> c = Commands.m_82127_("citadel");

        c.then(Commands.m_82127_("place")
                .executes(CitadelCommands::place));

        c.then(Commands.m_82127_("locate")
                .executes(ctx -> locate(ctx, false)));

        c.then(Commands.m_82127_("tp")
                .executes(ctx -> locate(ctx, true)));

        c.then(Commands.m_82127_("validate")
                .executes(CitadelCommands::validate));

        // Without an argument the survey spans 400 chunks on each side of the centre chunk, which
        // is 801 × 801 chunks.
        c.then(Commands.m_82127_("survey")
                .executes(ctx -> survey(ctx, 400))
                .then(Commands.m_82129_("chunks", IntegerArgumentType.integer(32, 2000))
                        .executes(ctx -> survey(ctx, IntegerArgumentType.getInteger(ctx, "chunks")))
                        // Try other site thresholds for one survey: minimum void share in percent,
                        // maximum rise and biome margin. The old values are put back afterwards.
                        .then(Commands.m_82129_("void", IntegerArgumentType.integer(0, 100))
                                .then(Commands.m_82129_("rise", IntegerArgumentType.integer(0, 32))
                                        .then(Commands.m_82129_("margin", IntegerArgumentType.integer(0, 96))
                                                .executes(ctx -> {
                                                    // The current thresholds are kept here so the
                                                    // finally block can put them back.
                                                    float keepShare = KuonCitadelStructure.MIN_VOID_SHARE;
                                                    int keepRise = KuonCitadelStructure.MAX_RISE;
                                                    int keepMargin = KuonCitadelStructure.BIOME_MARGIN;
                                                    // Converts the percent argument to a fraction, so a
                                                    // void argument of 35 becomes 0.35.
                                                    KuonCitadelStructure.MIN_VOID_SHARE =
                                                            IntegerArgumentType.getInteger(ctx, "void") / 100f;
                                                    KuonCitadelStructure.MAX_RISE =
                                                            IntegerArgumentType.getInteger(ctx, "rise");
                                                    KuonCitadelStructure.BIOME_MARGIN =
                                                            IntegerArgumentType.getInteger(ctx, "margin");
                                                    // Clear the cached samples so the new thresholds apply.
                                                    KuonCitadelStructure.resetSamples();
                                                    // The try/finally restores the thresholds and clears
                                                    // the samples again even if survey throws. This
                                                    // keeps samples taken under the temporary values
                                                    // from outliving this one command.
                                                    try {
                                                        return survey(ctx,
                                                                IntegerArgumentType.getInteger(ctx, "chunks"));
                                                    } finally {
                                                        KuonCitadelStructure.MIN_VOID_SHARE = keepShare;
                                                        KuonCitadelStructure.MAX_RISE = keepRise;
                                                        KuonCitadelStructure.BIOME_MARGIN = keepMargin;
                                                        KuonCitadelStructure.resetSamples();
                                                    }
                                                }))))));

        // Teleports the player to a point given in the nearest citadel's own frame; yaw is
        // relative to the frame's yaw.
        c.then(Commands.m_82127_("view")
                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg())
                .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg())
                        .executes(CitadelCommands::view)))))));

        // Sets the Dial's mask and mode on the nearest citadel.
        c.then(Commands.m_82127_("dial")
                .then(Commands.m_82129_("mask", IntegerArgumentType.integer(0, 255))
                .then(Commands.m_82129_("mode", IntegerArgumentType.integer(0, 2))
                        .executes(ctx -> {
                            // nearest has already told the source why it failed, so a null heart
                            // just ends the command with 0.
                            CitadelHeartBlockEntity heart = nearest(ctx.getSource());
                            if (heart == null) return 0;
                            // The dial is set in the source's level, using the frame of the heart
                            // that was found there.
                            CitadelStamper.setDial(ctx.getSource().m_81372_(), heart.frame(),
                                    IntegerArgumentType.getInteger(ctx, "mask"),
                                    IntegerArgumentType.getInteger(ctx, "mode"));
                            return 1;
                        }))));

        // Sets the door of the nearest citadel to state 0, 1 or 2.
        c.then(Commands.m_82127_("door")
                .then(Commands.m_82129_("open", IntegerArgumentType.integer(0, 2))
                        .executes(ctx -> {
                            CitadelHeartBlockEntity heart = nearest(ctx.getSource());
                            if (heart == null) return 0;
                            CitadelStamper.setDoor(ctx.getSource().m_81372_(), heart.frame(),
                                    IntegerArgumentType.getInteger(ctx, "open"));
                            return 1;
                        })));

        c.then(Commands.m_82127_("attune")
                .executes(ctx -> {
                    CitadelHeartBlockEntity heart = nearest(ctx.getSource());
                    if (heart == null) return 0;
                    // Attunes the heart directly and does not start anything else.
                    heart.debugAttune(true);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("The Hour Altar is attuned."), true);
                    return 1;
                }));

        c.then(Commands.m_82127_("ritual")
                .executes(ctx -> {
                    CitadelHeartBlockEntity heart = nearest(ctx.getSource());
                    if (heart == null) return 0;
                    // A ritual may start only from the IDLE stage with no ritual ticks left.
                    // Otherwise the source is pointed to the reset subcommand.
                    if (heart.stage() != ArenaHeart.Stage.IDLE || heart.ritualTicks() > 0) {
                        ctx.getSource().m_81352_(Component.m_237113_("The encounter is already under way. Try /ralverix citadel reset."));
                        return 0;
                    }
                    // The heart is attuned before beginRitual, as the attune subcommand does, so
                    // one command covers both steps.
                    heart.debugAttune(true);
                    ServerLevel level = ctx.getSource().m_81372_();
                    Entity who = ctx.getSource().m_81373_();
                    // Only a player executor is passed on. Any other executor gives null.
                    heart.beginRitual(level, who instanceof ServerPlayer p ? p : null);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("The Hour Altar strikes."), true);
                    return 1;
                }));

        // begin starts the fight at the nearest citadel; `skip` passes over the intro.
        c.then(Commands.m_82127_("begin")
                .executes(ctx -> begin(ctx, false))
                .then(Commands.m_82127_("skip")
                        .executes(ctx -> begin(ctx, true))));

        c.then(Commands.m_82127_("reset")
                .executes(ctx -> {
                    CitadelHeartBlockEntity heart = nearest(ctx.getSource());
                    if (heart == null) return 0;
                    heart.resetFight(ctx.getSource().m_81372_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_("The encounter is reset and the Dial is as built."), true);
                    return 1;
                }));

        c.then(Commands.m_82127_("restore")
                .executes(ctx -> {
                    CitadelHeartBlockEntity heart = nearest(ctx.getSource());
                    if (heart == null) return 0;
                    int fixed = CitadelStamper.restoreCore(ctx.getSource().m_81372_(), heart.frame());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "The core of the citadel is as built again (" + fixed + " blocks corrected)."), true);
                    return 1;
                }));

        root.then(c);
    }

    /**
     * Starts the fight at the nearest heart for the executing player. skipIntro is passed straight
     * to beginFight.
     */
    @Nullable
    private static int begin(CommandContext<CommandSourceStack> ctx, boolean skipIntro)
            throws CommandSyntaxException {
        CitadelHeartBlockEntity heart = nearest(ctx.getSource());
        if (heart == null) return 0;
        // Uses the source as a player; this method declares CommandSyntaxException for that call.
        ServerPlayer p = ctx.getSource().m_81375_();
        // beginFight reports failure as false, and that case becomes an error message and a result
        // of 0.
        if (!heart.beginFight(ctx.getSource().m_81372_(), p, skipIntro)) {
            ctx.getSource().m_81352_(Component.m_237113_("The encounter could not begin (already running, or nobody to fight)."));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("The Dial is sealed."), true);
        return 1;
    }

    /**
     * Scans the hearts that ArenaZones lists for the source's level and keeps the closest
     * CitadelHeartBlockEntity. Distance runs from its arena centre to the source position, and
     * hearts for which m_58901_ is true are skipped. Squared distances are compared against 600²,
     * which is 360000. A heart 500 blocks away (250000) qualifies, and one 601 blocks away does
     * not. Because the test is strict, the first of two equally near hearts wins. On no match it
     * sends the error itself and returns null.
     */
    private static CitadelHeartBlockEntity nearest(CommandSourceStack src) {
        CitadelHeartBlockEntity best = null;
        double bestD = 600.0 * 600.0;
        for (ArenaHeart h : ArenaZones.loaded(src.m_81372_())) {
            if (h instanceof CitadelHeartBlockEntity c && !c.m_58901_()) {
                double d = c.arenaCenter().m_82557_(src.m_81371_());
                if (d < bestD) { bestD = d; best = c; }
            }
        }
        if (best == null) src.m_81352_(Component.m_237113_("No loaded Kuon Citadel within 600 blocks."));
        return best;
    }

    private static int place(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        // The citadel is rotated to follow the player's horizontal facing. Any facing other than
        // west, north or east, south included, uses Rotation.NONE.
        Rotation rot = switch (p.m_6350_()) {
            case WEST -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
        // The origin sits 12 blocks above the player, clamped so the citadel fits the build height.
        int y = Mth.m_14045_(p.m_146904_() + 12, level.m_141937_() + 1 + 62, level.m_151558_() - 1 - 66);
        CitadelLayout.Frame frame = new CitadelLayout.Frame(new BlockPos(p.m_146903_(), y, p.m_146907_()), rot);
        // Only the stamping is timed; the validation that follows is not included in ms.
        long t0 = System.nanoTime();
        CitadelStamper.stampAll(level, frame);
        long ms = (System.nanoTime() - t0) / 1_000_000;
        // The placed blocks are checked at once against the same frame. The design notes and the
        // placement notes are logged separately.
        CitadelValidator.Report report = CitadelValidator.validate(level, frame);
        Ralverix.LOGGER.info("[citadel] placed at {} rot {} in {} ms: {}", frame.origin(), rot, ms, report);
        for (String note : report.design.notes) Ralverix.LOGGER.info("[citadel]   design: {}", note);
        for (String note : report.notes) Ralverix.LOGGER.info("[citadel]   {}", note);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Citadel placed in " + ms + " ms. " + report), true);
        return 1;
    }

    /**
     * Recovers the frame that world generation gave to the citadel at found. It looks up the
     * registered structure, fetches the chunk holding found at the stated ChunkStatus, and returns
     * the frame of the first KuonCitadelStructure.Piece in its start. It returns null if the
     * structure is not registered, the chunk has no start, the start fails m_73603_, or no such
     * piece exists.
     */
    @Nullable
    public static CitadelLayout.Frame frameOfStart(ServerLevel end, BlockPos found) {
        Structure structure = end.m_9598_().m_175515_(Registries.f_256944_)
                .m_6246_(ModWorldgen.KUON_CITADEL);
        if (structure == null) return null;
        ChunkPos cp = new ChunkPos(found);
        ChunkAccess chunk = end.m_46819_(cp.f_45578_, cp.f_45579_, ChunkStatus.f_62315_);
        StructureStart start = chunk.m_213652_(structure);
        if (start == null || !start.m_73603_()) return null;
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof KuonCitadelStructure.Piece cp2) return cp2.frame();
        }
        return null;
    }

    /**
     * Searches the End for the nearest citadel-tagged structure. It reports it, or with teleport
     * set moves a player executor there. A non-player executor with teleport set gets the plain
     * report instead.
     */
    private static int locate(CommandContext<CommandSourceStack> ctx, boolean teleport) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel end = src.m_81377_().m_129880_(Level.f_46430_);
        if (end == null) { src.m_81352_(Component.m_237113_("This world has no End.")); return 0; }
        Vec3 at = src.m_81371_();
        BlockPos from = src.m_81372_() == end ? BlockPos.m_274446_(at)
                : BlockPos.m_274561_(Math.signum(at.f_82479_ == 0 ? 1 : at.f_82479_) * ((Integer) GFConfig.COMMON.citadelMinDistance.get()).intValue(), 64, 0);
        long t0 = System.nanoTime();
        // The search is timed so the failure message and the log can show its cost.
        BlockPos found = end.m_215011_(ModWorldgen.CITADEL_TAG, from, 100, false);
        long ms = (System.nanoTime() - t0) / 1_000_000;
        if (found == null) { src.m_81352_(Component.m_237113_("No Kuon Citadel found (searched " + ms + " ms).")); return 0; }
        // Report a point in the frame of the citadel that generated here; without a frame,
        // fall back to y 76 over the found position.
        CitadelLayout.Frame frame = frameOfStart(end, found);
        // With a frame the shown point is frame-local (0, −12, 24), which the teleport message
        // calls the Mooring.
        BlockPos shown = frame != null ? frame.toWorld(0, -12, 24) : found.m_175288_(76);
        // Distance is horizontal only, because the target is given from's own y before the squared
        // distance is taken.
        int dist = (int) Math.sqrt(from.m_123331_(new BlockPos(shown.m_123341_(), from.m_123342_(), shown.m_123343_())));
        Ralverix.LOGGER.info("[citadel] nearest at {} ({} blocks, search {} ms), frame {}", shown, dist, ms, frame);
        if (teleport && src.m_81373_() instanceof ServerPlayer p) {
            // Face along the citadel's frame on arrival.
            float yaw = frame != null ? frame.yaw() : 0f;
            // Adding 0.5 centres the player on the block, and 0.1 lifts them just above it. Pitch
            // is 0.
            p.m_8999_(end, shown.m_123341_() + 0.5, shown.m_123342_() + 0.1, shown.m_123343_() + 0.5, yaw, 0f);
            src.m_288197_(() -> Component.m_237113_("Teleported to the Mooring of the Kuon Citadel at "
                    + shown.m_123344_() + "."), true);
        } else {
            src.m_288197_(() -> Component.m_237113_("Nearest Kuon Citadel (the End): " + shown.m_123344_()
                    + ", " + dist + " blocks away."), false);
        }
        return 1;
    }

    /**
     * Counts, within radius chunks of a centre chunk, the chunks that any citadel placement
     * accepts. It runs pickSite on each such chunk and reports verdict counts, timings, an
     * expected spacing and the nearest valid site. The command result is the number of valid
     * sites.
     */
    private static int survey(CommandContext<CommandSourceStack> ctx, int radius) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel end = src.m_81377_().m_129880_(Level.f_46430_);
        if (end == null) { src.m_81352_(Component.m_237113_("This world has no End.")); return 0; }
        var structures = end.m_9598_().m_175515_(Registries.f_256944_);
        Holder<Structure> holder =
                structures.m_203636_(ModWorldgen.KUON_CITADEL).orElse(null);
        if (holder == null) { src.m_81352_(Component.m_237113_("The structure is not registered.")); return 0; }
        ChunkGenerator gen = end.m_7726_().m_8481_();
        ChunkGeneratorStructureState state =
                end.m_7726_().m_255415_();
        List<StructurePlacement> placements =
                state.m_255260_(holder);

        Vec3 at = src.m_81371_();
        boolean inEnd = src.m_81372_() == end;
        // The centre is the source's chunk inside the End and chunk (0, 0) elsewhere. Math.floor
        // maps x −1 to chunk −1 rather than 0.
        int cx0 = inEnd ? (int) Math.floor(at.f_82479_ / 16) : 0;
        int cz0 = inEnd ? (int) Math.floor(at.f_82481_ / 16) : 0;

        long t0 = System.nanoTime();
        int candidates = 0, valid = 0;
        // One counter per Verdict, indexed by ordinal.
        int[] verdicts = new int[KuonCitadelStructure.Verdict.values().length];
        long siteNanos = 0, siteMax = 0;
        List<int[]> sites = new ArrayList<>();
        StringBuilder shares = new StringBuilder();
        for (int cx = cx0 - radius; cx <= cx0 + radius; cx++) {
            for (int cz = cz0 - radius; cz <= cz0 + radius; cz++) {
                boolean hit = false;
                // A chunk is a candidate if any one placement accepts it, so the remaining
                // placements are skipped after a hit.
                for (StructurePlacement pl : placements) {
                    if (pl.m_255071_(state, cx, cz)) { hit = true; break; }
                }
                if (!hit) continue;
                candidates++;
                // Each candidate is tested at the centre block of its chunk at y 76. Chunk 2 gives
                // block x 40.
                int bx = (cx << 4) + 8, bz = (cz << 4) + 8;
                long s0 = System.nanoTime();
                // Each pickSite call is timed alone, for the mean and slowest figures.
                KuonCitadelStructure.Site site = KuonCitadelStructure.pickSite(end.m_9598_(),
                        end.m_7328_(), gen, gen.m_62218_(), state.m_255046_(), end.m_215082_(),
                        end, new BlockPos(bx, 76, bz), end.f_46441_);
                long dt = System.nanoTime() - s0;
                siteNanos += dt; siteMax = Math.max(siteMax, dt);
                verdicts[site.verdict().ordinal()]++;
                // A site counts as valid when pickSite gives it a rotation, whatever its verdict.
                if (site.rotation() != null) {
                    valid++;
                    sites.add(new int[] { bx, bz });
                    // At most the first 12 valid sites are listed. Each shows the first letter and
                    // the last two letters of its rotation name, so CLOCKWISE_180 shows as C80,
                    // along with its void share in percent.
                    if (valid <= 12) {
                        shares.append(String.format(Locale.ROOT, " %d,%d(%s %.0f%%)",
                                bx, bz, site.rotation().name().charAt(0)
                                        + site.rotation().name().substring(
                                        site.rotation().name().length() - 2), site.voidShare() * 100));
                    }
                }
            }
        }
        long ms = (System.nanoTime() - t0) / 1_000_000;
        // side is the surveyed width in blocks. At radius 400 that is 801 × 16 = 12816.
        double side = (2 * radius + 1) * 16.0;
        // This is the expected nearest-neighbour distance for points scattered at random with the
        // observed density, 0.5 / √(sites per block²). With 100 sites over 12816² blocks it gives
        // about 641. It is NaN when there are no sites.
        double mean = valid == 0 ? Double.NaN : 0.5 / Math.sqrt(valid / (side * side));
        double nearest = Double.MAX_VALUE; int[] nearestAt = null;
        for (int[] s : sites) {
            // Distances are measured from the corner block of the centre chunk to each site's
            // chunk-centre block.
            double d = Math.sqrt(Math.pow(s[0] - cx0 * 16.0, 2) + Math.pow(s[1] - cz0 * 16.0, 2));
            if (d < nearest) { nearest = d; nearestAt = s; }
        }
        StringBuilder why = new StringBuilder();
        for (KuonCitadelStructure.Verdict v : KuonCitadelStructure.Verdict.values()) {
            why.append(' ').append(v.name().toLowerCase(Locale.ROOT)).append('=').append(verdicts[v.ordinal()]);
        }
        // The thresholds shown are read at this point, so the threshold form of the command
        // reports its temporary values. The mean site time is 0 when there were no candidates.
        String msg = String.format(Locale.ROOT,
                "Survey of %.0f x %.0f blocks of the End (void share >= %.0f%%, rise <= %d): "
                        + "%d placement candidates, %d sites. Verdicts:%s. "
                        + "Expected distance to the nearest: about %.0f blocks. Nearest here: %s. "
                        + "Site test: %.2f ms mean, %.2f ms slowest. (%d ms) First sites:%s",
                side, side, KuonCitadelStructure.MIN_VOID_SHARE * 100, KuonCitadelStructure.MAX_RISE,
                candidates, valid, why, mean,
                nearestAt == null ? "none" : String.format(Locale.ROOT,
                        "%.0f blocks, at %d, %d", nearest, nearestAt[0], nearestAt[1]),
                candidates == 0 ? 0.0 : siteNanos / 1e6 / candidates, siteMax / 1e6, ms, shares);
        Ralverix.LOGGER.info("[citadel] {}", msg);
        src.m_288197_(() -> Component.m_237113_(msg), false);
        return valid;
    }

    /**
     * Teleports the executing player to frame-local coordinates of the nearest heart. The player
     * stays in their current level.
     */
    private static int view(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CitadelHeartBlockEntity heart = nearest(ctx.getSource());
        if (heart == null) return 0;
        CitadelLayout.Frame f = heart.frame();
        Vec3 w = f.toWorld(
                DoubleArgumentType.getDouble(ctx, "x"),
                DoubleArgumentType.getDouble(ctx, "y"),
                DoubleArgumentType.getDouble(ctx, "z"));
        // The result is wrapped with Mth, so a frame yaw of 270 plus an argument of 180 becomes
        // −90.
        float yaw = Mth.m_14177_(f.yaw()
                + FloatArgumentType.getFloat(ctx, "yaw"));
        p.m_8999_(p.m_284548_(), w.f_82479_, w.f_82480_, w.f_82481_, yaw,
                FloatArgumentType.getFloat(ctx, "pitch"));
        return 1;
    }

    /**
     * Validates the nearest heart's citadel against its frame and logs the details. It returns 1
     * only if the report is ok.
     */
    private static int validate(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        CitadelHeartBlockEntity heart = nearest(src);
        if (heart == null) return 0;
        CitadelValidator.Report report = CitadelValidator.validate(src.m_81372_(), heart.frame());
        Ralverix.LOGGER.info("[citadel] validate {} rot {}: {}", heart.frame().origin(), heart.frame().rotation(), report);
        for (String note : report.design.notes) Ralverix.LOGGER.info("[citadel]   design: {}", note);
        for (String note : report.notes) Ralverix.LOGGER.info("[citadel]   {}", note);
        // Worldgen-cost figures, logged only once the stamper has run during generation.
        long calls = CitadelStamper.GEN_CALLS.get();
        // A calls value of 0 also guards the division by calls in the mean below.
        if (calls > 0) {
            Ralverix.LOGGER.info("[citadel]   worldgen cost so far: {} chunk passes, {} ms total, {} ms mean, {} ms slowest",
                    calls, CitadelStamper.GEN_NANOS.get() / 1_000_000,
                    String.format(Locale.ROOT, "%.2f", CitadelStamper.GEN_NANOS.get() / 1e6 / calls),
                    String.format(Locale.ROOT, "%.2f", CitadelStamper.GEN_MAX.get() / 1e6));
        }
        // Block counts from the blueprint: the island body and the built part.
        Ralverix.LOGGER.info("[citadel]   blueprint: island {} blocks, built {}",
                CitadelBlueprint.get().bodyCount(),
                CitadelBlueprint.get().builtCount());
        src.m_288197_(() -> Component.m_237113_("Citadel check: " + report), false);
        return report.ok() ? 1 : 0;
    }
}
