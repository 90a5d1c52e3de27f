// Stand-in for Minecraft's net.minecraft.client.Minecraft (the host is not served here).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.slf4j.Logger;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoader;

/**
 * The client, headless: it loads the mods with their client registrations, keeps the client state
 * (level, player, screen, options), ticks 20 times a second on its own thread and renders a frame after
 * each tick through the renderers and events, on a drawing stand-in that draws nothing.
 */
public class Minecraft implements Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static Minecraft instance;

    public final File f_91069_;
    public final Options options = new Options();
    public final Options f_91066_ = options;
    // Each of these is one field under both its names; whoever sets one sets the other.
    @Nullable public ClientLevel level;
    @Nullable public ClientLevel f_91073_;
    @Nullable public LocalPlayer player;
    @Nullable public LocalPlayer f_91074_;
    @Nullable public Screen screen;
    @Nullable public Screen f_91080_;
    /** What the crosshair is on, picked each tick. */
    @Nullable public HitResult f_91077_;
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer(this);
    public final ForgeGui f_91065_ = new ForgeGui(this);
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final ResourceManager resourceManager;
    private final LevelStorageSource levelSource;
    /** The player this client plays as (offline: the UUID comes from the name, as the host's offline mode makes it). */
    private final GameProfile user;
    // What the mods registered on their buses while loading.
    private final List<IEventBus> modBuses = new ArrayList<>();
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRendererProvider<?>> entityRendererProviders = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRendererProviders = new HashMap<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    @Nullable private IntegratedServer singleplayerServer;
    @Nullable private ClientPacketListener connection;
    @Nullable private Overlay overlay;
    private volatile boolean pause;
    private float partialTick;
    private int fps;
    private int framesThisSecond;
    private long fpsSecondStart = System.nanoTime();
    private int rightClickDelay;
    private int missTime;
    private volatile boolean running = true;
    @Nullable private volatile RuntimeException delayedCrash;
    private final Thread gameThread;
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory, ResourceManager resourceManager, LevelStorageSource levelSource, String userName) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.resourceManager = resourceManager;
        this.levelSource = levelSource;
        this.user = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + userName).getBytes(StandardCharsets.UTF_8)), userName);
        this.gameThread = Thread.currentThread();
        layerDefinitions.put(ModelLayers.f_171162_, () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0f), 64, 64));
        layerDefinitions.put(ModelLayers.f_171166_, () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0f), 64, 64));
        layerDefinitions.put(ModelLayers.f_171164_, () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5f), 0f), 64, 32));
        layerDefinitions.put(ModelLayers.f_171165_, () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0f), 0f), 64, 32));
        ModLoader.clientRegistration = this::registerClient;
        ModLoader.loadMods();
        reloadResources();
        m_91152_(new TitleScreen());
    }

    /** The client registration events, fired on each mod's bus after its client setup. */
    private void registerClient(String modId, IEventBus bus) {
        modBuses.add(bus);
        bus.post(new RegisterKeyMappingsEvent(options::addKeyMapping));
        bus.post(new RegisterParticleProvidersEvent(f_91061_));
        bus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layerDefinitions::put));
        bus.post(new EntityRenderersEvent.RegisterRenderers(entityRendererProviders, blockEntityRendererProviders));
        f_91065_.registerOverlays(bus, modId);
        bus.post(new RegisterClientReloadListenersEvent(reloadListeners::add));
    }

    /** The first resource load: the reload listeners run, models are baked and the renderers made. */
    private void reloadResources() {
        for (PreparableReloadListener l : reloadListeners) {
            // Only ResourceManagerReloadListener instances run, and only once; other
            // PreparableReloadListener kinds are skipped, whereas the host runs every registered
            // listener through its prepare and apply stages on each reload.
            if (l instanceof ResourceManagerReloadListener r) r.m_6213_(resourceManager);
        }
        Map<ModelLayerLocation, LayerDefinition> baked = new HashMap<>();
        layerDefinitions.forEach((layer, def) -> baked.put(layer, def.get()));
        entityModels.m_171104_(baked);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, entityModels, f_91062_);
        EntityRenderersEvent.AddLayers layers = entityRenderDispatcher.createRenderers(entityRendererProviders, context);
        for (IEventBus bus : modBuses) bus.post(layers);
        blockEntityRenderDispatcher.createRenderers(blockEntityRendererProviders, new BlockEntityRendererProvider.Context(entityModels, f_91062_));
        LOGGER.info("Client resources loaded: {} reload listeners, {} model layers, {} entity and {} block entity renderers",
                reloadListeners.size(), baked.size(), entityRendererProviders.size(), blockEntityRendererProviders.size());
    }

    public static Minecraft m_91087_() { return instance; }

    public static Minecraft getInstance() { return m_91087_(); }

    /** On the game thread the task runs at once; from another thread it waits for the game loop. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run();
        else pendingRunnables.add(task);
    }

    private void runAllTasks() {
        for (Runnable task; (task = pendingRunnables.poll()) != null; ) task.run();
    }

    // ---- the game loop

    /** run: a tick, then a frame, 20 times a second, until stopped; then the world is left. */
    public void m_91374_() {
        long next = System.nanoTime();
        while (running) {
            if (delayedCrash != null) throw delayedCrash;
            runAllTasks();
            m_91398_();
            runAllTasks();
            // Here this is the time since this tick's 50 ms slot began, capped at 1: 20 ms into
            // the slot gives 0.4, and a late slot gives 1, while the host's timer keeps it below
            // 1.
            partialTick = Math.min(1f, (float) (System.nanoTime() - next) / TICK_NANOS);
            f_91063_.m_109093_(partialTick);
            countFrame();
            next += TICK_NANOS;
            long now = System.nanoTime();
            // More than 2 s behind, the schedule restarts and missed ticks are dropped; otherwise
            // ticks run back to back, one frame each, until caught up, while the host runs at most
            // 10 ticks per frame.
            if (now - next > TimeUnit.SECONDS.toNanos(2)) next = now;
            while (running && System.nanoTime() < next) LockSupport.parkNanos(next - System.nanoTime());
        }
        m_91399_();
        soundManager.m_120407_();
    }

    private void countFrame() {
        framesThisSecond++;
        long now = System.nanoTime();
        if (now - fpsSecondStart >= TimeUnit.SECONDS.toNanos(1)) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            fpsSecondStart = now;
        }
    }

    /** tick: Forge's ClientTickEvent around the input, the level, particles and sounds. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (rightClickDelay > 0) rightClickDelay--;
        // The host also pauses for a pausing overlay and does not pause while the integrated
        // server is open to LAN; here only a pausing screen counts.
        pause = screen != null && screen.m_7043_() && singleplayerServer != null;
        f_91063_.m_109087_(1.0f);
        if (overlay == null && screen == null && player != null) {
            handleKeybinds();
            if (missTime > 0) missTime--;
        }
        if (!pause) {
            f_91065_.m_193832_();
            f_91063_.m_109148_();
        }
        musicManager.m_120183_();
        soundManager.m_120389_(pause);
        if (level != null && !pause) {
            level.m_104804_();
            f_91061_.m_107388_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    // handleKeybinds: attack and use as the host handles them (the player's movement keys are read by its input).
    private void handleKeybinds() {
        LocalPlayer p = player;
        if (p.m_6117_()) {
            if (!options.keyUse.m_90857_()) {
                connection.m_104955_(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM));
                p.m_21253_();
            }
            while (options.keyAttack.consumeClick()) { }
            while (options.keyUse.consumeClick()) { }
        } else {
            while (options.keyAttack.consumeClick()) startAttack();
            while (options.keyUse.consumeClick()) startUseItem();
        }
        if (options.keyUse.m_90857_() && rightClickDelay == 0 && !p.m_6117_()) startUseItem();
    }

    private void startAttack() {
        // The host checks the player's busy hands here rather than item use, and with no hit
        // result it also sets the 10-tick miss time.
        if (missTime > 0 || f_91077_ == null || player.m_6117_()) return;
        InputEvent.InteractionKeyMappingTriggered event =
                new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand()) player.m_6674_(InteractionHand.MAIN_HAND);
            return;
        }
        if (f_91077_ instanceof EntityHitResult hit) {
            // MultiPlayerGameMode.attack: the server is told, and the client's player attacks too.
            connection.m_104955_(ServerboundInteractPacket.m_179605_(hit.m_82443_().m_19879_(), false));
            player.m_5706_(hit.m_82443_());
        } else if (f_91077_.m_6662_() == HitResult.Type.MISS) {
            // Breaking blocks is not modelled; a blow at nothing resets the attack charge.
            player.m_36334_();
            // The host sets this only in game modes that have a miss time (not creative) and fires
            // Forge's LeftClickEmpty event; here neither happens.
            missTime = 10;
        }
        if (event.shouldSwingHand()) player.m_6674_(InteractionHand.MAIN_HAND);
    }

    // startUseItem: for each hand, the block under the crosshair, then the item; the client runs the
    // same use on its own player (as the host's client predicts it) and the server is told.
    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shouldSwingHand()) player.m_6674_(hand);
                return;
            }
            ItemStack stack = player.m_21120_(hand);
            // Entities under the crosshair get no use here, and for blocks only the block's own
            // use runs; the host's game mode also fires Forge's RightClickBlock event, lets
            // sneaking skip the block and then tries the item's use on it.
            if (f_91077_ instanceof BlockHitResult hit && f_91077_.m_6662_() == HitResult.Type.BLOCK) {
                connection.m_104955_(new ServerboundUseItemOnPacket(hand, hit));
                InteractionResult r = level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
                if (r.m_19077_()) {
                    if (r == InteractionResult.SUCCESS && event.shouldSwingHand()) player.m_6674_(hand);
                    return;
                }
                if (r == InteractionResult.FAIL) return;
            } else if (!stack.m_41619_()) {
                connection.m_104955_(new ServerboundUseItemPacket(hand));
            }
            // An empty hand aimed at nothing fires Forge's RightClickEmpty event in the host, not
            // here.
            if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) continue;
            // A cancelled RightClickItem ends the whole use here; in the host its default
            // cancellation result passes, so the other hand is still tried.
            if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) return;
            InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(level, player, hand);
            if (r.m_19089_().m_19077_()) {
                if (r.m_19089_() == InteractionResult.SUCCESS && event.shouldSwingHand()) player.m_6674_(hand);
                return;
            }
        }
    }

    // ---- joining and leaving a world

    /** The integrated server is up: the client connects to it and waits for the login. */
    public void joinIntegratedServer(IntegratedServer server) {
        this.singleplayerServer = server;
        this.connection = new ClientPacketListener(this, server, user);
        m_91152_(null);
    }

    /** handleLogin / handleRespawn: a fresh level and player from what the server said. */
    public void setLevelAndPlayer(ClientLevel newLevel, LocalPlayer newPlayer) {
        LocalPlayer old = this.player;
        if (this.level != null) this.level.unload();
        this.level = this.f_91073_ = newLevel;
        this.player = this.f_91074_ = newPlayer;
        f_91061_.m_107342_(newLevel);
        f_91060_.m_109701_(newLevel);
        if (old != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(old, newPlayer));
    }

    /** clearLevel / disconnect: Forge's LoggingOut, the connection closed, the integrated server stopped. */
    public void m_91399_() {
        if (connection != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
            connection.disconnect();
            connection = null;
        }
        if (singleplayerServer != null) {
            singleplayerServer.stopAndWait();
            singleplayerServer = null;
        }
        if (this.level != null) this.level.unload();
        this.level = this.f_91073_ = null;
        this.player = this.f_91074_ = null;
        f_91061_.m_107342_(null);
        f_91060_.m_109701_(null);
    }

    // ---- state

    /** delayCrash: the game loop stops with this at its next turn (the integrated server crashed). */
    public void delayCrash(RuntimeException crash) {
        this.delayedCrash = crash;
    }

    /** stop: the loop ends after this tick and the world is left. */
    public void m_91395_() { running = false; }

    public boolean m_91104_() { return pause; }

    public float m_91296_() { return partialTick; }

    public int m_260875_() { return fps; }

    // setScreen: the old screen is removed, the new one initialised at the window's size.
    public void m_91152_(@Nullable Screen screen) {
        if (this.screen != null) this.screen.m_7861_();
        // A null screen stays null here; the host shows the title screen instead when no level is
        // loaded.
        this.screen = screen;
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, f_91063_.guiWidth(), f_91063_.guiHeight());
    }

    @Nullable
    public Overlay m_91265_() { return overlay; }

    @Nullable
    public IntegratedServer m_91092_() { return singleplayerServer; }

    @Nullable
    public ClientPacketListener m_91403_() { return connection; }

    public LevelStorageSource m_91392_() { return levelSource; }

    public WorldOpenFlows m_231466_() { return new WorldOpenFlows(this, levelSource); }

    public RenderTarget m_91385_() { return mainRenderTarget; }

    public ResourceManager m_91098_() { return resourceManager; }

    public SoundManager m_91106_() { return soundManager; }

    public MusicManager m_91397_() { return musicManager; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public RenderBuffers renderBuffers() { return m_91269_(); }

    public ItemRenderer m_91291_() { return itemRenderer; }

    public EntityModelSet m_167973_() { return entityModels; }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
}
