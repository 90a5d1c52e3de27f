/*
 * Registers the admin and creator command tree under one root literal that needs permission level
 * 2, and implements the handlers for its branches here: effect previews, cutscene playback and
 * skipping, manual control of the sanctum ritual, and tools to place, locate, teleport to, view,
 * validate and survey the sanctum structure. Other command classes attach their own branches to
 * the same root before it is registered. Most handlers work from the executing player or source
 * position, report in chat and the log, and return 1 on success or 0 on a handled failure; survey
 * returns its valid count instead.
 */
package com.ralverix.command;

import com.ralverix.Ralverix;
import com.ralverix.arena.SanctumZones;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.cinematic.Cutscene;
import com.ralverix.cinematic.CutsceneDirector;
import com.ralverix.dev.DevCommands;
import com.ralverix.network.Vfx;
import com.ralverix.world.sanctum.SanctumLayout;
import com.ralverix.world.sanctum.SanctumStamper;
import com.ralverix.world.sanctum.SanctumValidator;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /ralverix}: komendy dla adminow i tworcow (poziom uprawnien 2).
 *
 *   /ralverix fx <name> [blight]  /ralverix cutscene <id> | skip
 *   /ralverix ritual start|fight|reset
 *   /ralverix place|locate|tp|validate|survey|view
 */
@Mod.EventBusSubscriber(modid = "ralverix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GFCommands {
    /**
     * Only static members are used, so instances are never created.
     */
    private GFCommands() {}

    /** Nazwane efekty wizualne do ogladania z dystansu. */
    private static final String[] FX_NAMES = {
        "ring", "pillar", "arc", "flare", "burst", "decal", "circle", "sector",
        "beam", "lotus", "light", "shaft", "gather", "shake", "flash", "all" };

    /**
     * Forge posts the command registration event on its FORGE bus, which is the bus named in the
     * class annotation, so this runs every time commands are rebuilt.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds every branch on a single root and registers it once at the end. Brigadier builds the
     * node tree when register is called, so any branch added to root after that call would not be
     * reachable.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root, so every child branch, including those added by
        // the attach calls below, needs the same level 2 permission.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands
                .<CommandSourceStack>m_82127_("ralverix")
                .requires(s -> s.m_6761_(2));

        // Galeria efektow: emituje nazwany uklad przed graczem.
        // /ralverix fx all odpala wszystkie poza shake i flash.
        root.then(Commands.m_82127_("fx")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                    .m_82967_(FX_NAMES, b))
                .executes(c -> fx(c, StringArgumentType.getString(c, "name"), false))
                .then(Commands.m_82127_("blight")
                    .executes(c -> fx(c, StringArgumentType.getString(c, "name"), true)))));

        // Odtwarzanie i pomijanie cutscen.
        root.then(Commands.m_82127_("cutscene")
            .then(Commands.m_82129_("id", StringArgumentType.word())
                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                    .m_82970_(Cutscene.ids(), b))
                .executes(c -> cutscene(c, StringArgumentType.getString(c, "id"))))
            .then(Commands.m_82127_("skip")
                .executes(c -> {
                    // Skips only the cutscene of the executing player, and the command fails with
                    // an error if the source is not a player.
                    net.minecraft.server.level.ServerPlayer p =
                        c.getSource().m_81375_();
                    boolean ok = CutsceneDirector.forceSkip(p);
                    c.getSource().m_288197_(
                        () -> Component.m_237113_(ok ? "Cutscene skipped."
                            : "No cutscene is running for you."), false);
                    // The numeric result lets command blocks or functions tell a real skip (1)
                    // from a no-op (0).
                    return ok ? 1 : 0;
                })));

        // Each attach call adds its own subcommands to this root, so they share the permission
        // check and the single registration below.
        BossCommands.attach(root);
        GearCommands.attach(root);
        DevCommands.attach(root);
        CitadelCommands.attach(root);
        RaikoCommands.attach(root);

        // ===== Sanktum =====
        root.then(Commands.m_82127_("ritual")
            .then(Commands.m_82127_("start").executes(c -> ritual(c, false)))
            .then(Commands.m_82127_("fight").executes(c -> ritual(c, true))) // pomija intro
            .then(Commands.m_82127_("reset").executes(c -> {
                // Looks only within 400 blocks of the player, in the player's own level, so a
                // sanctum farther away is reported as missing.
                net.minecraft.server.level.ServerPlayer p =
                    c.getSource().m_81375_();
                var heart = SanctumZones.nearest(p.m_284548_(), p.m_20182_(), 400);
                if (heart == null) {
                    c.getSource().m_81352_(
                        Component.m_237113_("No Dawnless Sanctum within 400 blocks."));
                    return 0;
                }
                // The fight is reset first and the altar second, and the boolean passed to
                // resetAltar is true, so the arena and altar both end up ready for a new ritual.
                heart.resetFight(p.m_284548_());
                heart.resetAltar(p.m_284548_(), true);
                c.getSource().m_288197_(
                    () -> Component.m_237113_("The arena is reset and the altar is ready."), true);
                return 1;
            })));

        // ===== Strukturka =====
        root.then(Commands.m_82127_("place").executes(GFCommands::place));
        // locate and tp share one handler, and the flag decides whether the player is moved or
        // only told the position.
        root.then(Commands.m_82127_("locate").executes(c -> locate(c, false)));
        root.then(Commands.m_82127_("tp").executes(c -> locate(c, true)));
        root.then(Commands.m_82127_("validate").executes(GFCommands::validate));
        // The radius is counted in chunks. The default 250 scans a square of 501 by 501 chunks,
        // which is 251,001 chunks, and the argument accepts only values from 32 to 1000.
        root.then(Commands.m_82127_("survey")
            .executes(c -> survey(c, 250))
            .then(Commands.m_82129_("chunks", IntegerArgumentType.integer(32, 1000))
                .executes(c -> survey(c, IntegerArgumentType.getInteger(c, "chunks")))));

        // The coordinates are local to the sanctum frame and yaw is an offset from the frame's
        // facing, so a fixed viewpoint stays the same whatever rotation the structure was placed
        // with.
        root.then(Commands.m_82127_("view")
            .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                    .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                        .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg())
                            .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg())
                                .executes(GFCommands::view)))))));

        // This must come after all branches above are attached.
        dispatcher.register(root);
    }

    /**
     * Spawns the effects 9 blocks ahead of the player along the horizontal part of the look
     * direction. For example, a look vector of (0.6, -0.5, 0.8) flattens to (0.6, 0, 0.8), whose
     * length is already 1, so the center becomes the player position plus (5.4, 0, 7.2) at the
     * player's feet height.
     */
    private static int fx(CommandContext<CommandSourceStack> ctx, String name, boolean blight)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        net.minecraft.server.level.ServerPlayer p = ctx.getSource().m_81375_();
        net.minecraft.server.level.ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        Vec3 at = new Vec3(p.m_20185_() + flat.f_82479_ * 9, p.m_20186_(), p.m_20189_() + flat.f_82481_ * 9);
        // Blight mode swaps the base ARGB color and sets the petal argument to 3 instead of 0, and
        // several calls below also pick alternate colors from the same flag.
        int col = blight ? 0xFFE83A7A : 0xFFFF8A2B;
        int petal = blight ? 3 : 0;
        // An unknown name matches no branch, so nothing is emitted, yet the reply is still sent
        // and 1 is returned.
        boolean all = name.equals("all");
        if (all || name.equals("ring")) Vfx.ring(level, at, 0.5f, 9f, 24, 1.4f, col);
        if (all || name.equals("pillar")) Vfx.pillar(level, at.m_82520_(3, 0, 0), 1.4f, 7f, 22, 16, col);
        if (all || name.equals("arc")) Vfx.arc(level, at.m_82520_(0, 1.6, 0), p.m_146908_() + 180, 20f, 3.6f, 150f, col);
        if (all || name.equals("flare")) Vfx.flare(level, at.m_82520_(0, 2, 0), 3f, 14, blight ? 0xFFFF7FB0 : 0xFFFFD27A);
        if (all || name.equals("burst")) Vfx.burst(level, at.m_82520_(0, 1.5, 0), 60, 0.4f, petal, 0.6f);
        if (all || name.equals("decal")) {
            // The four decals sit at fixed offsets around the center and differ in their fifth
            // argument (0 to 3), so each variant can be compared side by side.
            Vfx.decal(level, at.m_82520_(-4, 0, 0), 2.5f, 120, 0, col);
            Vfx.decal(level, at.m_82520_(-4, 0, 4), 2.5f, 120, 1, col);
            Vfx.decal(level, at.m_82520_(-4, 0, -4), 2.5f, 120, 2, 0xFFFFFFFF);
            Vfx.decal(level, at.m_82520_(4, 0, -4), 3.5f, 120, 3, 0xFFFFD27A);
        }
        if (all || name.equals("circle")) Vfx.circle(level, at.m_82520_(4, 0, 4), 3f, 40, blight ? 1 : 0);
        if (all || name.equals("sector")) Vfx.sector(level, at, 10f, 40, p.m_146908_() + 180, 30f, col);
        // The beam runs from the player's eye position to a point 2 blocks above the center, so it
        // always starts at the viewer.
        if (all || name.equals("beam")) Vfx.beam(level, p.m_146892_(), at.m_82520_(0, 2, 0), 20, col);
        if (all || name.equals("lotus")) Vfx.lotus(level, at, 5f, 7f, 120, 9, blight ? 0xFFFF7FB0 : 0xFFFF8A2B);
        if (all || name.equals("light")) Vfx.light(level, at, 8f, 60, col);
        if (all || name.equals("shaft")) Vfx.lightShaft(level, at.m_82520_(0, 0, 5), 1.6f, 14f, 100, 0xFFFFE9B0);
        if (all || name.equals("gather")) Vfx.gather(level, at.m_82520_(0, 2, 0), 7f, 60, petal);
        if (name.equals("shake")) Vfx.shake(level, at, 0.8f, 0);
        if (name.equals("flash")) Vfx.flash(level, at, 0.8f, 12, 0xFFFFE9B0);
        // The reply echoes the requested name whether or not it matched an effect.
        ctx.getSource().m_288197_(() -> Component.m_237113_("Effect: " + name), false);
        return 1;
    }

    // ------ Sanktum ------

    private static int place(CommandContext<CommandSourceStack> ctx)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Requires a player source, and the sanctum is stamped in that player's current level with
        // its origin at the player's block position.
        net.minecraft.server.level.ServerPlayer p = ctx.getSource().m_81375_();
        net.minecraft.server.level.ServerLevel level = p.m_284548_();
        // The rotation follows the player's horizontal facing: east gives counterclockwise 90,
        // north 180, west clockwise 90, and south, through the default, no rotation.
        Rotation rot = switch (p.m_6350_()) {
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
        SanctumLayout.Frame frame = new SanctumLayout.Frame(p.m_20183_(), rot);
        // Only stamping is timed, and validation runs after the timer stops, so the reported
        // milliseconds exclude it.
        long t0 = System.nanoTime();
        SanctumStamper.stampAll(level, frame);
        long ms = (System.nanoTime() - t0) / 1_000_000;
        // Validation runs right after placement on the same frame, so the report describes exactly
        // what was just stamped.
        SanctumValidator.Report report = SanctumValidator.validate(level, frame);
        Ralverix.LOGGER.info("[sanctum] placed at {} rot {} in {} ms: {}",
            frame.origin(), rot, ms, report);
        // Each note is logged on its own line, while chat only gets the report's summary text.
        for (String n : report.notes) Ralverix.LOGGER.info("[sanctum]   {}", n);
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("Sanctum placed in " + ms + " ms. " + report), true);
        return 1;
    }

    /** Ramka strukturki odczytana z jej startu w chunku znalezionej pozycji;
     * null, gdy strukturki lub waznego startu brak. */
    public static SanctumLayout.Frame frameOfStart(net.minecraft.server.level.ServerLevel nether,
                                                   BlockPos found) {
        // Looks up the sanctum structure in the level's structure registry, and returns null if it
        // is absent.
        net.minecraft.world.level.levelgen.structure.Structure structure =
            nether.m_9598_()
                .m_175515_(net.minecraft.core.registries.Registries.f_256944_)
                .m_6246_(com.ralverix.registry.ModWorldgen.DAWNLESS_SANCTUM);
        if (structure == null) return null;
        // The chunk holding the found position is fetched at the status given as the third
        // argument, and its structure start for the sanctum is read.
        net.minecraft.world.level.ChunkPos cp = new net.minecraft.world.level.ChunkPos(found);
        net.minecraft.world.level.chunk.ChunkAccess chunk =
            nether.m_46819_(cp.f_45578_, cp.f_45579_, net.minecraft.world.level.chunk.ChunkStatus.f_62315_);
        net.minecraft.world.level.levelgen.structure.StructureStart start =
            chunk.m_213652_(structure);
        // A missing start or one that fails the validity check means no frame can be trusted, so
        // null is returned.
        if (start == null || !start.m_73603_()) return null;
        // The first piece of the sanctum piece type supplies the frame, and any other piece types
        // are skipped.
        for (var piece : start.m_73602_()) {
            if (piece instanceof com.ralverix.world.sanctum.DawnlessSanctumStructure.Piece sp)
                return sp.frame();
        }
        return null;
    }

    /**
     * Always searches the Nether, whatever dimension the source is in.
     */
    private static int locate(CommandContext<CommandSourceStack> ctx, boolean teleport)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        net.minecraft.server.level.ServerLevel nether =
            src.m_81377_().m_129880_(Level.f_46429_);
        if (nether == null) {
            src.m_81352_(Component.m_237113_("This world has no Nether."));
            return 0;
        }
        // Outside the Nether the source position is scaled down by 8 at a fixed Y of 64. For
        // example, x 800 and z -1600 give a search origin of (100, 64, -200).
        Vec3 at = src.m_81371_();
        boolean inNether = src.m_81372_() == nether;
        BlockPos from = inNether ? BlockPos.m_274446_(at)
            : BlockPos.m_274561_(at.f_82479_ / 8, 64, at.f_82481_ / 8);
        long t0 = System.nanoTime();
        // The search uses the sanctum structure tag, a radius argument of 100 and false as the
        // final flag, and returns null when nothing is found.
        BlockPos found = nether.m_215011_(
            com.ralverix.registry.ModWorldgen.SANCTUM_TAG, from, 100, false);
        long ms = (System.nanoTime() - t0) / 1_000_000;
        if (found == null) {
            src.m_81352_(Component.m_237113_(
                "No Dawnless Sanctum found (searched " + ms + " ms)."));
            return 0;
        }
        SanctumLayout.Frame frame = frameOfStart(nether, found);
        // Pokazywany punkt: (0, 0, 60) w ramce strukturki, a bez ramki
        // znaleziona pozycja na wysokosci Y 50.
        BlockPos shown = frame != null
            ? frame.toWorld(0, 0, 60)
            : found.m_175288_(50);
        // The shown point is given the origin's Y before measuring, so the distance is horizontal
        // only. From (100, 64, -200) to a shown point at x 400, z 200 this gives sqrt(300² + 400²)
        // = 500.
        int dist = (int) Math.sqrt(from.m_123331_(
            new BlockPos(shown.m_123341_(), from.m_123342_(), shown.m_123343_())));
        Ralverix.LOGGER.info("[sanctum] nearest at {} ({} blocks, search {} ms), frame {}",
            shown, dist, ms, frame);
        // The teleport happens only when the source entity is a server player, so tp run from the
        // console falls through to the plain report.
        if (teleport && src.m_81373_() instanceof net.minecraft.server.level.ServerPlayer p) {
            float yaw = frame != null ? frame.yaw() : 0;
            // Adding 0.5 to x and z centers the player on the block, and the extra 0.1 on Y lifts
            // them just above the floor. The player faces the frame's yaw, or 0 when there is no
            // frame.
            p.m_8999_(nether, shown.m_123341_() + 0.5, shown.m_123342_() + 0.1, shown.m_123343_() + 0.5,
                yaw, 0);
            src.m_288197_(() -> Component.m_237113_(
                "Teleported to the Dawnless Sanctum at " + shown.m_123344_() + "."), true);
        } else {
            src.m_288197_(() -> Component.m_237113_(
                "Nearest Dawnless Sanctum (Nether): " + shown.m_123344_()
                    + ", " + dist + " blocks away."), false);
        }
        return 1;
    }

    /**
     * Przeglada chunki Netheru w promieniu {@code radius} wokol pozycji zrodla
     * (przeliczonej na skale Netheru) i liczy kandydatow rozmieszczenia Sanktum,
     * tych w dozwolonym biomie i tych z otwartym podejsciem. Zwraca liczbe
     * ostatnich.
     */
    private static int survey(CommandContext<CommandSourceStack> ctx, int radius) {
        // Needs no player, and like locate it always surveys the Nether, scaling coordinates from
        // other dimensions.
        CommandSourceStack src = ctx.getSource();
        net.minecraft.server.level.ServerLevel nether =
            src.m_81377_().m_129880_(Level.f_46429_);
        if (nether == null) {
            src.m_81352_(Component.m_237113_("This world has no Nether."));
            return 0;
        }
        Registry<net.minecraft.world.level.levelgen.structure.Structure> structures =
            nether.m_9598_().m_175515_(Registries.f_256944_);
        // Without a registry holder there are no placements or biome set to test, so the command
        // stops here.
        Holder<net.minecraft.world.level.levelgen.structure.Structure> holder =
            structures.m_203636_(com.ralverix.registry.ModWorldgen.DAWNLESS_SANCTUM).orElse(null);
        if (holder == null) {
            src.m_81352_(Component.m_237113_("The structure is not registered."));
            return 0;
        }
        net.minecraft.world.level.chunk.ChunkGenerator gen = nether.m_7726_().m_8481_();
        net.minecraft.world.level.chunk.ChunkGeneratorStructureState state =
            nether.m_7726_().m_255415_();
        List<net.minecraft.world.level.levelgen.structure.placement.StructurePlacement> placements =
            state.m_255260_(holder);

        Vec3 at = src.m_81371_();
        boolean inNether = src.m_81372_() == nether;
        // Converts the source position to a Nether chunk coordinate. Outside the Nether x is
        // divided by 8 and then by 16, and flooring keeps negative values correct: x = -100 gives
        // -0.78, which floors to chunk -1.
        int cx0 = (int) Math.floor(inNether ? at.f_82479_ / 16 : at.f_82479_ / 8 / 16);
        int cz0 = (int) Math.floor(inNether ? at.f_82481_ / 16 : at.f_82481_ / 8 / 16);

        long t0 = System.nanoTime();
        int candidates = 0;   // tylko rozmieszczenie
        int valid = 0;        // + otwarte podejscie
        int inBiome = 0;      // + pasujacy biom
        List<int[]> sites = new ArrayList<>();
        // Visits a square of (2 × radius + 1)² chunks centered on the start chunk.
        for (int cx = cx0 - radius; cx <= cx0 + radius; cx++) {
            for (int cz = cz0 - radius; cz <= cz0 + radius; cz++) {
                boolean hit = false;
                // A chunk counts as a candidate as soon as any one of the structure's placements
                // accepts it.
                for (var pl : placements) {
                    if (pl.m_255071_(state, cx, cz)) { hit = true; break; }
                }
                if (!hit) continue;
                candidates++;
                // Tests use the chunk's center block. For example, chunk 3 gives block 3 × 16 + 8
                // = 56.
                int bx = (cx << 4) + 8, bz = (cz << 4) + 8;
                // The biome is sampled at the chunk center at Y 50, converted to quart
                // coordinates, using the generator's biome source and the sampler from the
                // structure state.
                Holder<net.minecraft.world.level.biome.Biome> biome =
                    gen.m_62218_().m_203407_(
                        net.minecraft.core.QuartPos.m_175400_(bx),
                        net.minecraft.core.QuartPos.m_175400_(50),
                        net.minecraft.core.QuartPos.m_175400_(bz),
                        state.m_255046_().m_224579_());
                // Candidates whose sampled biome is not in the structure's allowed biome set are
                // dropped before the costlier approach check.
                if (!holder.m_203334_().m_226559_().m_203333_(biome)) continue;
                inBiome++;
                BlockPos site = new BlockPos(bx, 50, bz);
                // A non-null rotation from pickRotation marks the site as having an open approach.
                // It is given the level's random source and a site at Y 50.
                if (com.ralverix.world.sanctum.DawnlessSanctumStructure.pickRotation(
                        gen, nether, state.m_255046_(), site, nether.f_46441_) != null) {
                    valid++;
                    sites.add(new int[] { bx, bz });
                }
            }
        }
        long ms = (System.nanoTime() - t0) / 1_000_000;
        // The side length in blocks of the surveyed square. The default radius of 250 gives 501 ×
        // 16 = 8016.
        double side = (2 * radius + 1) * 16.0;

        // Dla losowego rozkladu o gestosci d miejsc na blok^2 oczekiwana
        // odleglosc do najblizszego wynosi 0.5 / sqrt(d), przy d ~= valid / side^2.
        double mean = valid == 0 ? Double.NaN
            : 0.5 / Math.sqrt((double) valid / (side * side));
        // Distances are measured from the corner block of the start chunk (cx0 × 16, cz0 × 16),
        // not from the exact source position.
        double nearest = Double.MAX_VALUE;
        for (int[] s : sites) {
            double d = Math.sqrt(Math.pow(s[0] - cx0 * 16.0, 2) + Math.pow(s[1] - cz0 * 16.0, 2));
            nearest = Math.min(nearest, d);
        }
        // The root locale keeps the decimal formatting the same on every server. Both the expected
        // and the nearest distance print as NaN when no valid site was found.
        String msg = String.format(java.util.Locale.ROOT,
            "Survey of %.0f x %.0f blocks: %d placement candidates, %d in a valid biome, "
                + "%d of those with an open approach. Expected distance to the nearest: "
                + "about %.0f blocks. Nearest here: %.0f blocks. (%d ms)",
            side, side, candidates, inBiome, valid, mean,
            valid == 0 ? Double.NaN : nearest, ms);
        Ralverix.LOGGER.info("[sanctum] {}", msg);
        src.m_288197_(() -> Component.m_237113_(msg), false);
        // Returns the number of sites with an open approach as the command result, so a function
        // can read the count.
        return valid;
    }

    /** Recznie uruchamia rytual najblizszego Sanktum w promieniu 400 blokow. */
    private static int ritual(CommandContext<CommandSourceStack> ctx, boolean skipIntro)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Searches within 400 blocks of the player, in the player's level, for the nearest
        // sanctum.
        net.minecraft.server.level.ServerPlayer p = ctx.getSource().m_81375_();
        var heart = SanctumZones.nearest(p.m_284548_(), p.m_20182_(), 400);
        if (heart == null) {
            ctx.getSource().m_81352_(
                Component.m_237113_("No Dawnless Sanctum within 400 blocks."));
            return 0;
        }
        // The altar is primed before the fight is begun, so the fight can start without going
        // through the altar step first.
        heart.primeAltar();
        // beginFight returns false when the sanctum refuses to start, and the message below
        // suggests a reset in that case.
        boolean ok = heart.beginFight(p.m_284548_(), p, skipIntro);
        if (ok) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                skipIntro ? "The duel begins." : "The ritual begins."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_(
                "The sanctum is busy (a fight is running or its reward stage is not over). "
                    + "Try /ralverix ritual reset."));
        }
        return ok ? 1 : 0;
    }

    /**
     * Requires a player, and only sanctums that SanctumZones returns within 400 blocks of the
     * player are considered.
     */
    private static int view(CommandContext<CommandSourceStack> ctx)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        net.minecraft.server.level.ServerPlayer p = ctx.getSource().m_81375_();
        net.minecraft.server.level.ServerLevel level = p.m_284548_();
        var heart = SanctumZones.nearest(level, p.m_20182_(), 400);
        if (heart == null) {
            ctx.getSource().m_81352_(
                Component.m_237113_("No loaded sanctum within 400 blocks."));
            return 0;
        }
        SanctumLayout.Frame f = heart.frame();
        // The three local coordinates are mapped through the sanctum's frame, so its rotation and
        // origin are applied before teleporting.
        Vec3 w = f.toWorld(DoubleArgumentType.getDouble(ctx, "x"),
                DoubleArgumentType.getDouble(ctx, "y"),
                DoubleArgumentType.getDouble(ctx, "z"));
        // The requested yaw is added to the frame's yaw and wrapped, while pitch is passed through
        // unchanged.
        p.m_8999_(level, w.f_82479_, w.f_82480_, w.f_82481_,
            SanctumLayout.wrapYaw(f.yaw() + FloatArgumentType.getFloat(ctx, "yaw")),
            FloatArgumentType.getFloat(ctx, "pitch"));
        return 1;
    }

    private static int validate(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // Uses the source's own level and position, so it also works from the console or a command
        // block, with a 320-block radius.
        net.minecraft.server.level.ServerLevel level = src.m_81372_();
        var heart = SanctumZones.nearest(level, src.m_81371_(), 320);
        if (heart == null) {
            src.m_81352_(Component.m_237113_("No loaded sanctum within 320 blocks."));
            return 0;
        }
        SanctumValidator.Report report = SanctumValidator.validate(level, heart.frame());
        Ralverix.LOGGER.info("[sanctum] validate {} rot {}: {}",
            heart.frame().origin(), heart.frame().rotation(), report);
        for (String n : report.notes) Ralverix.LOGGER.info("[sanctum]   {}", n);
        // The worldgen counters are read only when at least one pass was recorded. This guard also
        // keeps the mean from dividing by zero.
        long calls = com.ralverix.world.sanctum.SanctumStamper.GEN_CALLS.get();
        if (calls > 0) {
            Ralverix.LOGGER.info(
                "[sanctum]   worldgen cost so far: {} chunk passes, {} ms total, "
                    + "{} ms mean, {} ms slowest",
                calls,
                com.ralverix.world.sanctum.SanctumStamper.GEN_NANOS.get() / 1_000_000,
                String.format(java.util.Locale.ROOT, "%.2f",
                    com.ralverix.world.sanctum.SanctumStamper.GEN_NANOS.get() / 1e6 / calls),
                String.format(java.util.Locale.ROOT, "%.2f",
                    com.ralverix.world.sanctum.SanctumStamper.GEN_MAX.get() / 1e6));
        }
        src.m_288197_(() -> Component.m_237113_("Sanctum check: " + report), false);
        // The command succeeds only when the report is ok, so a failed check returns 0.
        return report.ok() ? 1 : 0;
    }

    private static int cutscene(CommandContext<CommandSourceStack> ctx, String id)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        net.minecraft.server.level.ServerPlayer p = ctx.getSource().m_81375_();
        // Unknown ids are rejected before any search for a boss.
        Cutscene cs = Cutscene.get(id);
        if (cs == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown cutscene: " + id));
            return 0;
        }
        // Najblizszy boss w promieniu 96 blokow wyznacza srodek i kierunek sceny.
        net.minecraft.server.level.ServerLevel level = p.m_284548_();
        // The best distance starts at 96² = 9216 in squared units, so only a boss strictly closer
        // than 96 blocks is chosen. For example, a boss 50 blocks away gives 2500 and wins.
        AbstractGodBoss boss = null;
        double best = 96 * 96;
        for (AbstractGodBoss b : level.m_45976_(AbstractGodBoss.class,
                p.m_20191_().m_82400_(96))) {
            double d = b.m_20280_(p);
            if (d < best) { best = d; boss = b; }
        }
        // The scene centers on the chosen boss's arena center when both exist, and otherwise on
        // the player's position.
        Vec3 origin = boss != null && boss.arenaCenter() != null
            ? boss.arenaCenter() : p.m_20182_();
        // With a boss, the scene yaw is the boss yaw turned by 180 degrees, and without one it is
        // the player's own yaw.
        float yaw = boss != null ? boss.m_146908_() + 180 : p.m_146908_();
        // The scene plays for this player only, with 0 as the next argument and a completion
        // callback that does nothing.
        com.ralverix.cinematic.CutsceneDirector.play(cs, level, origin, yaw, boss,
            java.util.List.of(p), 0, skipped -> { });
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("Playing cutscene " + id), false);
        return 1;
    }
}
