package com.ralverix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client start of README, run once for all client jobs: {@code net.minecraft.client.main.Main}
 * in its own JVM (one mod load per JVM, and the client's dist) on this JVM's class path, in a
 * temp game directory, with {@code -Dralverix.autotest=<script>}. The tests read what it prints:
 * the script's {@code fps} lines count particles and effects and time the effect and boss passes.
 */
class ClientRunTest {
    private static final String SCRIPT = """
            world flat 4242
            # comments and blank lines are not ops

            log begin
            bogus op
            fps start
            wait 40
            fps waited
            walk forward on
            wait 1
            walk forward off
            wait 8
            fps single
            walk forward on
            wait 1
            walk forward off
            wait 1
            walk forward on
            wait 4
            walk forward off
            fps dodge
            cmd ralverix fx ring
            wait 1
            fps ring
            cmd ralverix dev props
            wait 2
            cmd ralverix dev sprites
            wait 2
            cmd ralverix dev telegraphs
            wait 26
            fps ring-gone
            cmd ralverix dev stop
            shot pic
            cmd ralverix cutscene test
            jump on
            wait 24
            jump off
            wait 30
            fps skipped
            cmd ralverix cutscene test
            wait 55
            fps watched
            cmd ralverix boss spawn
            wait 10
            fps boss
            cmd ralverix boss remove
            log end
            """;
    private static final Pattern FPS = Pattern.compile("\\[autoscript] fps (\\S+): \\d+ fps, (\\d+) particles, (\\d+) effects; "
            + "effects [\\d.]+ ms/frame \\(worst [\\d.]+\\), boss ([\\d.]+) ms/frame \\(worst [\\d.]+\\), over (\\d+) frames");

    private static Path dir;
    private static int exit;
    private static String out;
    /** Per fps label: particles, effects, boss ms per frame, frames. */
    private static final Map<String, double[]> fps = new HashMap<>();

    @BeforeAll
    static void runTheClient() throws Exception {
        dir = Files.createTempDirectory("ralverix-client");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ralverix-client.toml"), "[controls]\n\tdoubleTapDodge = true\n");
        Files.writeString(dir.resolve("run.txt"), SCRIPT);
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dralverix.autotest=run.txt", "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        if (!p.waitFor(180, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("the client did not quit");
        }
        exit = p.exitValue();
        out = Files.readString(dir.resolve("out.txt"));
        Matcher m = FPS.matcher(out);
        while (m.find()) {
            fps.put(m.group(1), new double[]{Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)),
                    Double.parseDouble(m.group(4)), Double.parseDouble(m.group(5))});
        }
    }

    @AfterAll
    static void removeTheGameDirectory() throws IOException {
        try (Stream<Path> all = Files.walk(dir)) {
            all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    private static double[] fps(String label) {
        assertTrue(fps.containsKey(label), "no fps line " + label + " in:\n" + out);
        return fps.get(label);
    }

    /** J29: the script's world is made, its ops run in order, and the game quits at its end. */
    @Test
    void theAutoScriptMakesItsWorldRunsItsOpsAndQuits() {
        assertEquals(0, exit, out);
        long ops = SCRIPT.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).count() - 1;
        assertTrue(out.contains("[autoscript] loaded " + ops + " lines from"), out);
        assertTrue(out.contains("(world flat seed 4242)") && out.contains("Creating world gf_auto (seed 4242, CREATIVE)"), out);
        List<String> steps = List.of("[autoscript] world ready, running script", "[autoscript] begin",
                "[autoscript] unknown line: bogus op", "[CHAT] Effect: ring", "[autoscript] screenshot pic",
                "[CHAT] Playing cutscene test", "[autoscript] end", "[autoscript] done, closing the game");
        int at = -1;
        for (String step : steps) {
            int next = out.indexOf(step, at + 1);
            assertTrue(next > at, "missing or out of order: " + step + "\n" + out);
            at = next;
        }
        assertEquals(41, fps("waited")[3], "wait 40 holds the next line for 40 ticks");
        assertTrue(Files.isRegularFile(dir.resolve("screenshots/pic.png")), "shot writes into the game directory");
    }

    /** J18, the client half: a single tap does nothing; a double tap sends the C2S dodge, whose effect comes back. */
    @Test
    void aDoubleTapDodges() {
        assertEquals(0, fps("single")[0], "one tap is no dodge");
        assertTrue(fps("dodge")[0] > 0, "the dodge's sparks (S2CCine DODGE_FX from PilgrimStep)");
    }

    /** J25: client presentation runs from its packets and events. */
    @Test
    void presentationRunsFromItsPacketsAndEvents() {
        assertFalse(out.contains("ERROR") || out.contains("Exception"), out);
        assertEquals(0, fps("waited")[1]);
        assertEquals(1, fps("ring")[1], "S2CFx RING fills the effect list");
        assertEquals(0, fps("ring-gone")[1], "and the ring leaves it after its life");
        assertTrue(out.contains("Loaded geometry for rig puppet_hand"), "S2CProp reaches the prop manager, which loads its rig");
        // The test scene's lotus comes at tick 40: skipped (jump held) it never comes, watched it does.
        assertEquals(0, fps("skipped")[1], "holding jump in the cutscene votes the skip (C2S) and the scene ends");
        assertEquals(1, fps("watched")[1], "the scene's beats play when not skipped");
        assertEquals(0, fps("watched")[2]);
        assertTrue(fps("boss")[2] > 0, "the boss renderer draws Maelthia");
    }
}
