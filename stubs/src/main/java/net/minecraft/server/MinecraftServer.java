// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the host is not served here).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

// Holds its levels, player list and data managers, and runs them: start, 20 ticks a second, stop.
// Networking and saving are not modelled.
public abstract class MinecraftServer implements Executor, CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final RegistryAccess registryAccess;
    private final PlayerList playerList;
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final LootDataManager lootData = new LootDataManager();
    private final Commands commands = new Commands();
    protected long worldSeed = new java.util.Random().nextLong();
    /** Nanoseconds per tick; 0 ticks as fast as the work allows. */
    protected long tickNanos = TimeUnit.MILLISECONDS.toNanos(50);
    /** Forge's removeErroringEntities / removeErroringBlockEntities: log and remove instead of crashing. */
    public boolean removeErroringEntities;
    private int tickCount;
    private volatile boolean running = true;
    private volatile Thread serverThread;

    protected MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
        this.playerList = new PlayerList(this);
        // The data packs' load (the host's ReloadableServerResources): the built-in registries'
        // tags, then the recipes and advancements from data/<ns>/ on the class path.
        net.minecraft.server.packs.resources.MultiPackResourceManager data =
                new net.minecraft.server.packs.resources.MultiPackResourceManager("data");
        net.minecraft.tags.TagLoader.bindBuiltIn();
        recipeManager.apply(RegistryDataLoader.json(data, "recipes"));
        advancements.apply(RegistryDataLoader.json(data, "advancements"), lootData);
    }

    // Queued for the server thread, as the host does from other threads; on it, run at once.
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else pendingTasks.add(task);
    }

    // tell: queued for the next time the server runs its tasks, even when handed over on its thread.
    public void m_6937_(TickTask task) {
        pendingTasks.add(task);
    }

    // ---- the server's life

    // The data-pack registries a world reads (damage types, biomes, structures, structure sets,
    // world presets), from the data on the class path.
    public static RegistryAccess loadRegistries() {
        return RegistryDataLoader.load();
    }

    // getTickCount: the one game clock every level reads.
    public int m_129921_() {
        return tickCount;
    }

    // isRunning
    public boolean m_130010_() {
        return running;
    }

    // halt: the loop ends after the tick that runs now.
    public void m_7570_(boolean waitForShutdown) {
        running = false;
    }

    // overworld
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    // initServer: commands (of the host's own only "stop"), then the levels.
    protected boolean m_7038_() {
        commands.m_82094_().register(Commands.m_82127_("stop").requires(s -> s.m_6761_(4)).executes(c -> {
            c.getSource().m_288197_(() -> Component.m_237113_("Stopping the server"), true);
            c.getSource().m_81377_().m_7570_(false);
            return 1;
        }));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        m_129815_();
        return true;
    }

    // createLevels: one level for each stem of the world's dimensions (RegistryDataLoader's
    // normal preset: the flat overworld, the Nether, the End), each posted as loaded.
    protected void m_129815_() {
        m_129815_(WorldPresets.m_246552_(registryAccess));
    }

    protected void m_129815_(WorldDimensions dimensions) {
        dimensions.dimensions().forEach((stem, def) -> addLevel(
                ResourceKey.m_135785_(Registries.f_256858_, stem.m_135782_()), def.generator(),
                def.type().minY(), def.type().height()));
    }

    private void addLevel(ResourceKey<Level> dimension, ChunkGenerator generator, int minY, int height) {
        ServerLevel level = new ServerLevel(this, dimension, generator, RandomState.create(worldSeed),
                worldSeed, minY, height);
        levels.put(dimension, level);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    // runServer: start, tick until halted (paced to tickNanos), stop. False when it crashed.
    public boolean m_130011_() {
        serverThread = Thread.currentThread();
        net.minecraftforge.server.ServerLifecycleHooks.handleServerAboutToStart(this);
        boolean clean = true;
        try {
            if (!m_7038_()) return false;
            long next = System.nanoTime();
            while (running) {
                long deadline = next + tickNanos;
                m_5705_(() -> System.nanoTime() < deadline);
                next = deadline;
                long now = System.nanoTime();
                if (tickNanos > 0 && now - next > TimeUnit.SECONDS.toNanos(2)) {
                    LOGGER.warn("Can't keep up! Running {} ms behind", TimeUnit.NANOSECONDS.toMillis(now - next));
                    next = now;
                }
                while (running && System.nanoTime() < next) LockSupport.parkNanos(next - System.nanoTime());
            }
        } catch (Throwable t) {
            LOGGER.error("Encountered an unexpected exception", t);
            clean = false;
        } finally {
            m_7041_();
            net.minecraftforge.server.ServerLifecycleHooks.handleServerStopped(this);
        }
        return clean;
    }

    // tickServer: Forge's ServerTickEvent around the tick.
    public void m_5705_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        tickCount++;
        m_5703_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    // runAllTasks: what other threads handed the server (commands, packets from a client).
    protected void m_18699_() {
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
    }

    // tickChildren: the queued tasks, then each level with Forge's LevelTickEvent around it.
    public void m_5703_(BooleanSupplier haveTime) {
        m_18699_();
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level, haveTime));
            level.m_8793_(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level, haveTime));
        }
    }

    // stopServer: stopping, each level unloaded, stopped.
    public void m_7041_() {
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            level.close();
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    // createCommandSourceStack: the console, permission 4, in the overworld.
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, Vec3.f_82478_, m_129783_(), 4, "Server", Component.m_237113_("Server"), this, null);
    }

    // sendSystemMessage: the console prints what it is told.
    @Override
    public void m_213846_(Component message) {
        System.out.println(message.getString());
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    // getProfilePermissions: an operator's level, else 0.
    public int m_129944_(com.mojang.authlib.GameProfile profile) {
        Integer level = playerList.opLevel(profile);
        return level == null ? 0 : level;
    }

    // getOperatorUserPermissionLevel (server.properties' op-permission-level, 4 by default).
    public int m_7022_() {
        return 4;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    // getStructureManager
    public StructureTemplateManager m_236738_() {
        return structureTemplateManager;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    // getLootData
    public LootDataManager m_278653_() {
        return lootData;
    }

    public Commands m_129892_() {
        return commands;
    }
}
