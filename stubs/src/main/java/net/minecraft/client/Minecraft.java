// Stand-in for Minecraft's net.minecraft.client.Minecraft (the host is not served here).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.LevelStorageSource;

/** The client; a headless one: it keeps the client state and runs tasks, and draws nothing. */
public class Minecraft implements Executor {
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
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final ResourceManager resourceManager;
    private final LevelStorageSource levelSource;
    @Nullable private IntegratedServer singleplayerServer;
    @Nullable private ClientPacketListener connection;
    @Nullable private Overlay overlay;
    private boolean pause;
    private float partialTick;
    private int fps;
    private volatile boolean running = true;
    private final Thread gameThread;
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory, ResourceManager resourceManager, LevelStorageSource levelSource) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.resourceManager = resourceManager;
        this.levelSource = levelSource;
        this.gameThread = Thread.currentThread();
    }

    public static Minecraft m_91087_() { return instance; }

    public static Minecraft getInstance() { return m_91087_(); }

    /** On the game thread the task runs at once; from another thread it waits for the game loop. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run();
        else pendingRunnables.add(task);
    }

    public void m_91395_() { running = false; }

    public boolean m_91104_() { return pause; }

    public float m_91296_() { return partialTick; }

    public int m_260875_() { return fps; }

    public void m_91152_(@Nullable Screen screen) {
        this.screen = screen;
        this.f_91080_ = screen;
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
}
