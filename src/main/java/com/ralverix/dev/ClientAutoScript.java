package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.client.Perf;
import com.ralverix.client.vfx.VfxManager;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.client.gui.widget.ModListWidget;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Dev-only client script (gated by {@code -Dgodforged.autotest=<file>}): a fresh
 * world on the {@code flat}/{@code normal} preset (seed overridable with {@code -Dgodforged.autoseed}),
 * then a tiny opcode stream drives the real game — waits, commands, movement/input
 * via the same key mappings as the keyboard, screenshots, and a final {@code quit}.
 *
 * <p>Opcodes (one per line, {@code #} comments; the argument is the rest of the line):
 * world flat|normal [seed] (header) · wait N · cmd command · shot name · hud on|off ·
 * fly on|off · fov N · cam first|back|front · use on|off · jump on|off ·
 * walk forward|back|left|right|sprint on|off · attack · log text · fps label ·
 * mods · mod {@code <id>} · creative tab-id · close · quit.
 *
 * <p>{@code mod}: select a mod row in the Forge mod list (looked up by mod id)
 * (reflective, version-pinned). {@code creative}: open the creative
 * inventory pre-set to the named tab (reflective,
 * version-pinned — re-verify on ANY Forge/MC bump; failures only log). {@code close}:
 * shut the current screen (e.g. the inventory) at a chosen beat.
 */
public final class ClientAutoScript {
    private ClientAutoScript() {
        // Static utility — no instances.
    }

    /**
     * Read once when the class loads; an empty value means disabled.
     */
    private static final String PROP = System.getProperty("ralverix.autotest", "");
    private static final String WORLD = "gf_auto";
    private static final List<String> LINES = new ArrayList<>();
    private static int pc;
    private static int wait;
    private static int stage; // 0 title -> 1 loading -> 2 running script
    private static int stageTicks;
    private static int totalTicks;
    private static String worldKind = "flat";
    private static long seed = 0L;
    private static boolean fly;
    private static boolean quitting;
    private static boolean keepCreative;

    public static boolean enabled() {
        return !PROP.isEmpty();
    }

    public static void init() {
        try {
            File f = new File(PROP);
            if (!f.isAbsolute()) {
                // A relative path is resolved against the directory in mc.f_91069_.
                f = new File(Minecraft.m_91087_().f_91069_, PROP);
            }
            for (String raw : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                LINES.add(line);
            }
            // The header counts only as the first kept line; after trim a "world " prefix always
            // has a word after it, so p[1] exists. A bad seed number throws into the catch below,
            // and the listener is never added.
            if (!LINES.isEmpty() && LINES.get(0).startsWith("world ")) {
                String[] p = LINES.remove(0).split("\\s+");
                worldKind = p[1];
                if (p.length > 2) seed = Long.parseLong(p[2]);
            }
            // An explicit seed overrides the script's header.
            String seedProp = System.getProperty("ralverix.autoseed", "");
            // The property wins over a seed given in the script header.
            if (!seedProp.isEmpty()) {
                seed = Long.parseLong(seedProp);
            }
            Ralverix.LOGGER.info("[autoscript] loaded {} lines from {} (world {} seed {})",
                    LINES.size(), f, worldKind, seed);
            // Registered only after a full load, so any load failure leaves the game untouched.
            MinecraftForge.EVENT_BUS.addListener(ClientAutoScript::onTick);
        } catch (Exception ex) {
            Ralverix.LOGGER.error("[autoscript] could not load script {}", PROP, ex);
        }
    }

    private static void onTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, and once quitting is set nothing more runs during the 2.5 s
        // before shutdown.
        if (event.phase != TickEvent.Phase.END || quitting) return;
        Minecraft mc = Minecraft.m_91087_();
        totalTicks++;
        stageTicks++;
        try {
            // Hard cap of 30000 ticks, about 25 minutes at 20 ticks per second, counted from the
            // first tick, including title and loading.
            if (totalTicks > 30000) {
                Ralverix.LOGGER.error("[autoscript] timed out");
                quit(mc);
                return;
            }
            switch (stage) {
                case 0 -> {
                    // Runs once: next() moves on to stage 1, and world creation waits more than 60
                    // ticks (3 s) on the title screen.
                    if (mc.m_91265_() == null && mc.f_91073_ == null && mc.f_91080_ != null && stageTicks > 60) {
                        mc.f_91066_.f_92126_ = false;
                        createWorld(mc);
                        next();
                    }
                }
                case 1 -> {
                    // Hold here while the level/player isn't joined yet.
                    if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91092_() == null) {
                        // Resetting here makes the 60-tick settle count start only once all three
                        // are present.
                        stageTicks = 0;
                    } else {
                        // Close any lingering screen once a second; start once
                        // the world has settled and no screen is open.
                        if (mc.f_91080_ != null && stageTicks % 20 == 0) {
                            mc.m_91152_(null);
                        }
                        if (stageTicks > 60 && mc.f_91080_ == null) {
                            Ralverix.LOGGER.info("[autoscript] world ready, running script");
                            next();
                        }
                    }
                }
                case 2 -> runScript(mc);
            }
        } catch (Exception ex) {
            // pc was already advanced past the failing line, so the logged value is that line's
            // 1-based position among kept lines (header, blanks and # lines removed), not its file
            // line; before the script starts it is 0.
            Ralverix.LOGGER.error("[autoscript] failed at line {}", pc, ex);
            quit(mc);
        }
    }

    /**
     * Each stage counts its ticks from zero.
     */
    private static void next() {
        stage++;
        stageTicks = 0;
    }

    private static void createWorld(Minecraft mc) throws Exception {
        LevelStorageSource source = mc.m_91392_();
        if (source.m_78255_(WORLD)) {
            try (LevelStorageSource.LevelStorageAccess access = source.m_78260_(WORLD)) {
                access.m_78311_();
            }
        }
        GameRules rules = new GameRules();
        rules.m_46170_(GameRules.f_46140_).m_46246_(false, null);
        rules.m_46170_(GameRules.f_46150_).m_46246_(false, null);
        rules.m_46170_(GameRules.f_46134_).m_46246_(false, null);
        LevelSettings settings = new LevelSettings(WORLD, GameType.CREATIVE, false, Difficulty.HARD, true,
                rules, WorldDataConfiguration.f_244649_);
        WorldOptions options = new WorldOptions(seed, true, false);
        // Any kind other than exactly "normal" gets the flat preset.
        if (worldKind.equals("normal")) {
            mc.m_231466_().m_233157_(WORLD, settings, options, WorldPresets::m_246552_);
        } else {
            // "flat": the built-in Flat world preset.
            mc.m_231466_().m_233157_(WORLD, settings, options, reg ->
                    reg.m_175515_(Registries.f_256729_)
                            .m_246971_(WorldPresets.f_226438_)
                            .m_203334_()
                            .m_247748_());
        }
    }

    private static void runScript(Minecraft mc) {
        if (mc.f_91074_ == null) return;
        if (mc.f_91080_ != null && !mc.f_91080_.m_7043_()) {
            // Keep the player's creative inventory open while a `creative`
            // opcode is in effect; only the `close` opcode shuts it (any other
            // non-pausing screen is closed right away).
            boolean creativeOpen = keepCreative && mc.f_91080_ instanceof CreativeModeInventoryScreen;
            if (!creativeOpen) mc.m_91152_(null);
        }
        // Reapplied every tick while fly is on, even during waits.
        if (fly) mc.f_91074_.m_150110_().f_35935_ = true;
        // Worked example: "wait 20" stops the loop on tick T, ticks T+1..T+20 only count down, and
        // the next line runs on tick T+21.
        if (wait > 0) {
            wait--;
            return;
        }
        // Every line up to the next one that sets a wait runs in this same tick; "wait 0" does not
        // pause.
        while (pc < LINES.size() && wait == 0 && !quitting) {
            String line = LINES.get(pc++);
            int sp = line.indexOf(' ');
            String op = sp < 0 ? line : line.substring(0, sp);
            String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
            switch (op) {
                // A non-number throws, the tick handler logs it and quits.
                case "wait" -> wait = Integer.parseInt(arg);
                case "cmd" -> command(mc, arg);
                case "shot" -> {
                    Ralverix.LOGGER.info("[autoscript] screenshot {}", arg);
                    // Saved as arg + ".png" under the same directory used for relative script
                    // paths; the callback ignores the result.
                    Screenshot.m_92295_(mc.f_91069_, arg + ".png", mc.m_91385_(), image -> { });
                    // Later lines run only after two idle ticks.
                    wait = 2;
                }
                // True only for "off"; any other argument turns the HUD back on.
                case "hud" -> mc.f_91066_.f_92062_ = arg.equals("off");
                case "fly" -> {
                    fly = arg.equals("on");
                    mc.f_91074_.m_150110_().f_35935_ = fly;
                }
                case "fov" -> mc.f_91066_.m_231837_().m_231514_(Integer.parseInt(arg));
                // Anything but "back" or "front" selects first person.
                case "cam" -> mc.f_91066_.m_92157_(arg.equals("back")
                        ? CameraType.THIRD_PERSON_BACK
                        : arg.equals("front")
                                ? CameraType.THIRD_PERSON_FRONT
                                : CameraType.FIRST_PERSON);
                // Stays held until a later line with any argument other than "on".
                case "use" -> mc.f_91066_.f_92095_.m_7249_(arg.equals("on"));
                case "jump" -> mc.f_91066_.f_92089_.m_7249_(arg.equals("on"));
                case "walk" -> {
                    String[] w = arg.split(" ");
                    // A missing second word or anything but "on" releases the key.
                    boolean on = w.length > 1 && w[1].equals("on");
                    switch (w[0]) {
                        case "forward" -> mc.f_91066_.f_92085_.m_7249_(on);
                        case "back" -> mc.f_91066_.f_92087_.m_7249_(on);
                        case "left" -> mc.f_91066_.f_92086_.m_7249_(on);
                        case "right" -> mc.f_91066_.f_92088_.m_7249_(on);
                        case "sprint" -> mc.f_91066_.f_92091_.m_7249_(on);
                        default -> Ralverix.LOGGER.warn("[autoscript] unknown walk key {}", w[0]);
                    }
                }
                case "attack" -> KeyMapping.m_90835_(mc.f_91066_.f_92096_.getKey());
                case "log" -> Ralverix.LOGGER.info("[autoscript] {}", arg);
                case "fps" -> Ralverix.LOGGER.info("[autoscript] fps {}: {} fps, {} particles, {} effects; {}",
                        arg, mc.m_260875_(), mc.f_91061_.m_107403_(),
                        VfxManager.count(), Perf.report());
                case "mods" -> mc.m_91152_(new ModListScreen(null));
                case "mod" -> selectMod(mc, arg);
                case "creative" -> openCreative(mc, arg);
                // Clears keepCreative first so the screen gate in runScript stops holding the
                // creative screen open.
                case "close" -> { keepCreative = false; mc.m_91152_(null); }
                case "quit" -> quit(mc);
                default -> Ralverix.LOGGER.warn("[autoscript] unknown line: {}", line);
            }
        }
        // Reaching the end of the lines quits once the last wait has run out, so a quit line is
        // optional.
        if (pc >= LINES.size() && wait == 0 && !quitting) {
            quit(mc);
        }
    }

    /**
     * Open the creative inventory on the named tab (a {@code namespace:path} id).
     * Reflectively seeds the screen's static selected-tab fields, opens a fresh
     * inventory, then selects the tab through the screen's void (CreativeModeTab)
     * method. Failures only log. Re-verify this reflection on ANY Forge/MC bump.
     */
    private static void openCreative(Minecraft mc, String tabId) {
        if (mc.f_91074_ == null) return;
        // Keep the creative screen open across the following script lines so
        // the tab set sticks (see the screen gate in runScript).
        keepCreative = true;
        ResourceLocation tabKey = ResourceLocation.m_135820_(tabId);
        CreativeModeTab tab = tabKey == null ? null
                : BuiltInRegistries.f_279662_.m_7745_(tabKey);
        if (tab == null) {
            Ralverix.LOGGER.warn("[autoscript] no creative tab {}", tabId);
            return;
        }
        try {
            // Every static field of this type is overwritten, not just one.
            for (var f : CreativeModeInventoryScreen.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())
                        && f.getType() == CreativeModeTab.class) {
                    f.setAccessible(true);
                    f.set(null, tab);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Ralverix.LOGGER.warn("[autoscript] could not preset the creative tab", ex);
        }
        mc.m_91152_(new InventoryScreen(mc.f_91074_));
        // Later steps need the screen now current to be the creative one; otherwise this only logs
        // and returns.
        if (!(mc.f_91080_ instanceof CreativeModeInventoryScreen screen)) {
            Ralverix.LOGGER.warn("[autoscript] the creative inventory did not open (not in creative?)");
            return;
        }
        try {
            // Takes the first match; Java does not fix the order of getDeclaredMethods, so several
            // matching methods would make the choice unstable.
            for (var m : CreativeModeInventoryScreen.class.getDeclaredMethods()) {
                if (m.getReturnType() == void.class && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == CreativeModeTab.class) {
                    m.setAccessible(true);
                    m.invoke(screen, tab);
                    Ralverix.LOGGER.info("[autoscript] creative tab {}: {} items shown",
                            tabId, tab.m_260957_().size());
                    return;
                }
            }
            Ralverix.LOGGER.warn("[autoscript] could not find how to select a creative tab");
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Ralverix.LOGGER.warn("[autoscript] could not select the creative tab", ex);
        }
    }

    /**
     * Select a mod row in the open Forge mod list by mod id, through the screen's
     * {@code setSelected} and the list's selection. Reflective / version-pinned
     * — re-verify on any Forge bump; only acts while the mod-list screen is open.
     */
    private static void selectMod(Minecraft mc, String modId) {
        if (!(mc.f_91080_ instanceof ModListScreen screen)) {
            Ralverix.LOGGER.warn("[autoscript] the mod list is not open");
            return;
        }
        try {
            // Looked up by exact name; a missing field lands in the catch and only logs.
            var f = ModListScreen.class.getDeclaredField("modList");
            f.setAccessible(true);
            var list = (ModListWidget) f.get(screen);
            for (var e : list.m_6702_()) {
                // Exact, case-sensitive mod-id match; the first matching row wins.
                if (e.getInfo().getModId().equals(modId)) {
                    screen.setSelected(e);
                    list.m_6987_(e);
                    return;
                }
            }
            Ralverix.LOGGER.warn("[autoscript] no mod {} in the list", modId);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Ralverix.LOGGER.warn("[autoscript] could not reach the mod list", ex);
        }
    }

    private static void command(Minecraft mc, String command) {
        IntegratedServer server = mc.m_91092_();
        // Silently skipped with no integrated server or no player.
        if (server == null || mc.f_91074_ == null) return;
        UUID id = mc.f_91074_.m_20148_();
        // Runs on the server thread; the player is found again there by UUID, and the command is
        // dropped if that player is gone.
        server.execute(() -> {
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            if (sp != null) {
                server.m_129892_().m_230957_(sp.m_20203_().m_81325_(4), command);
            }
        });
    }

    private static void quit(Minecraft mc) {
        quitting = true;
        Ralverix.LOGGER.info("[autoscript] done, closing the game");
        // quitting is set before this thread starts so ticks stop at once; the shutdown call is
        // handed back through mc.execute, and an interrupt just ends the sleep early.
        new Thread(() -> {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
            mc.execute(mc::m_91395_);
        }, "ralverix-autoscript-quit").start();
    }

    @SuppressWarnings("unused")
    private static boolean isBlocking(Screen s) {
        return s != null;
    }
}
