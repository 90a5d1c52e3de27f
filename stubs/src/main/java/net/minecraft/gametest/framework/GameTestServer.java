// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestServer (the host is not served here).
package net.minecraft.gametest.framework;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.SidedClassLoader;
import net.minecraftforge.fml.loading.moddiscovery.Scanner;

// A dedicated server that runs the mods' @GameTest methods (from their @GameTestHolder classes)
// batch by batch, the tests of a batch side by side, each in its own empty area of the
// overworld; it ticks as fast as the work allows, prints a line per test and the totals, and
// exits 1 when one failed.
public class GameTestServer extends MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String HOLDER = "Lnet/minecraftforge/gametest/GameTestHolder;";
    private static final int AREA = 32, PER_ROW = 8;

    private final Deque<List<Method>> batches;
    private final int total;
    private final List<GameTestInfo> running = new ArrayList<>();
    private int placed, passed, failed;

    public GameTestServer(RegistryAccess registryAccess, Map<String, List<Method>> batches) {
        super(registryAccess);
        this.batches = new ArrayDeque<>(batches.values());
        this.total = batches.values().stream().mapToInt(List::size).sum();
        worldSeed = 0;
        tickNanos = 0;
        removeErroringEntities = true;
    }

    public static void main(String[] args) {
        if (SidedClassLoader.relaunch(GameTestServer.class, args)) return;
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        ModLoader.loadMods();
        GameTestServer server = new GameTestServer(MinecraftServer.loadRegistries(), tests());
        server.m_130011_();
        int notRun = server.total - server.passed - server.failed;
        if (notRun > 0) System.out.println(notRun + " tests did not run: the server stopped before them");
        System.out.println(server.passed + " passed, " + (server.failed + notRun) + " failed");
        System.exit(server.failed + notRun == 0 ? 0 : 1);
    }

    /** The @GameTest methods of the holder classes, by batch (first seen first), classes and methods by name. */
    private static Map<String, List<Method>> tests() {
        Map<String, List<Method>> batches = new LinkedHashMap<>();
        List<String> holders = ModLoader.scanData().stream().filter(a -> a.annotationType().equals(HOLDER))
                .map(Scanner.AnnotationData::clazz).sorted().toList();
        for (String holder : holders) {
            Class<?> cls;
            try {
                cls = Class.forName(holder, true, GameTestServer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load the game-test holder " + holder, e);
            }
            List<Method> methods = new ArrayList<>(List.of(cls.getDeclaredMethods()));
            methods.sort(Comparator.comparing(Method::getName));
            for (Method m : methods) {
                GameTest test = m.getAnnotation(GameTest.class);
                if (test == null || !Modifier.isStatic(m.getModifiers())) continue;
                // -Dgametest.filter=<text> keeps only the tests whose Class.method name holds it.
                String filter = System.getProperty("gametest.filter");
                if (filter != null && !(cls.getSimpleName() + "." + m.getName()).contains(filter)) continue;
                m.setAccessible(true);
                batches.computeIfAbsent(test.m_177043_(), k -> new ArrayList<>()).add(m);
            }
        }
        return batches;
    }

    @Override
    protected boolean m_7038_() {
        boolean ok = super.m_7038_();
        LOGGER.info("Running {} game tests in {} batches", total, batches.size());
        return ok;
    }

    // A throw out of the tick fails the tests that were running, and the run goes on.
    @Override
    public void m_5705_(BooleanSupplier haveTime) {
        try {
            super.m_5705_(haveTime);
        } catch (RuntimeException | LinkageError | AssertionError | StackOverflowError e) {
            LOGGER.error("The server tick threw", e);
            for (GameTestInfo t : running) {
                if (!t.isDone()) t.fail(e);
            }
            report();
        }
    }

    // After the levels: the running tests tick; when a batch is through, the next one starts.
    @Override
    public void m_5703_(BooleanSupplier haveTime) {
        super.m_5703_(haveTime);
        if (running.isEmpty()) {
            if (batches.isEmpty()) {
                m_7570_(false);
                return;
            }
            ServerLevel level = m_129783_();
            for (Method m : batches.poll()) {
                running.add(new GameTestInfo(m.getDeclaringClass().getSimpleName() + "." + m.getName(), m, level,
                        area(level, placed++), m.getAnnotation(GameTest.class).m_177042_()));
            }
        }
        for (GameTestInfo t : List.copyOf(running)) t.tick();
        report();
    }

    // The test's own empty area, in rows along x, its floor on the level's ground.
    private static BlockPos area(ServerLevel level, int index) {
        int x = index % PER_ROW * AREA, z = index / PER_ROW * AREA;
        int y = level.m_7726_().m_8481_().m_214096_(x, z, Heightmap.Types.WORLD_SURFACE, level, level.m_7726_().m_214994_());
        return new BlockPos(x, y, z);
    }

    private void report() {
        for (GameTestInfo t : List.copyOf(running)) {
            if (!t.isDone()) continue;
            running.remove(t);
            Throwable e = t.getError();
            if (e == null) {
                passed++;
                System.out.println(t.getTestName() + ": passed");
                continue;
            }
            failed++;
            if (!(e instanceof GameTestAssertException)) LOGGER.error("{} threw", t.getTestName(), e);
            System.out.println(t.getTestName() + ": failed: "
                    + (e instanceof GameTestAssertException ? e.getMessage() : e.toString()));
        }
    }
}
