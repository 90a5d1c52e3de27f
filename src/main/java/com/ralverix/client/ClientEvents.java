package com.ralverix.client;

import com.ralverix.arena.ArenaZones;
import com.ralverix.arena.SanctumZones;
import com.ralverix.client.anim.ClientBossAnimators;
import com.ralverix.client.cine.ClientCutscene;
import com.ralverix.client.hud.BossBarOverlay;
import com.ralverix.client.hud.CineOverlay;
import com.ralverix.client.hud.ImpactFrame;
import com.ralverix.client.hud.ScreenFx;
import com.ralverix.client.input.ClientDodge;
import com.ralverix.client.particle.GFParticles;
import com.ralverix.client.prop.PropManager;
import com.ralverix.client.sound.BossMusic;
import com.ralverix.client.sprite.SpriteFx;
import com.ralverix.client.vfx.AltarFx;
import com.ralverix.client.vfx.DomeFx;
import com.ralverix.client.vfx.Telegraphs;
import com.ralverix.client.vfx.VfxManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * All client-side Forge event subscriptions (registered on the game bus).
 */
public final class ClientEvents {
    private ClientEvents() {}

    /** End-of-tick: reset particle budget, advance VFX/HUD state. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // ClientTickEvent fires in both START and END phases; handling only END makes every system
        // below tick once per game tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        GFParticles.resetBudget();
        ClientCutscene.tick(); // ticks even while paused
        CineOverlay.tick();
        // The particle budget, cutscene and cine overlay are handled above this check, so they
        // still tick with no level loaded; everything below needs a level.
        if (mc.f_91073_ == null) return;
        // Effect systems freeze while paused; music and ambience keep ticking.
        if (!mc.m_91104_()) {
            VfxManager.tick();
            ScreenFx.tick();
            BossBarOverlay.tick();
            ClientDodge.tick();
            SpriteFx.tick();
            Telegraphs.tick();
            PropManager.tick();
            ImpactFrame.tick();
            DomeFx.tick();
        }
        // These run even while paused; GearClient.tick still returns early on its own when the
        // game is paused.
        BossMusic.tick();
        SanctumAtmosphere.tick(mc);
        GearClient.tick(mc);
    }

    /** Altar and dome after block entities; the timed FX pass after particles. */
    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent e) {
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            AltarFx.render(e.getPoseStack(), e.getCamera(), e.getPartialTick());
            DomeFx.render(e.getPoseStack(), e.getCamera(), e.getPartialTick());
            return;
        }
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        // Only the four AFTER_PARTICLES passes are timed. The altar and dome pass returns early
        // above and is never counted in Perf, and endFrame runs once per AFTER_PARTICLES stage.
        long t = System.nanoTime();
        Telegraphs.render(e.getPoseStack(), e.getCamera(), e.getPartialTick());
        PropManager.render(e.getPoseStack(), e.getCamera(), e.getPartialTick());
        VfxManager.render(e.getPoseStack(), e.getCamera(), e.getPartialTick());
        SpriteFx.render(e.getPoseStack(), e.getCamera(), e.getPartialTick());
        Perf.endFrame(System.nanoTime() - t);
    }

    /** Dome fog colour. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor e) {
        DomeFx.fogColor(e);
    }

    /** Dome fog distance, at LOW priority. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFog(ViewportEvent.RenderFog e) {
        DomeFx.fog(e);
    }

    /** Cinematics first, then any screen-fx angle bias. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        ClientCutscene.onCameraAngles(e);
        // Runs after the cutscene so its angle bias lands on top of the cinematic camera rather
        // than being replaced by it.
        ScreenFx.applyCamera(e);
    }

    /** Cinematic FOV, then the screen-fx FOV adjustment on top of it. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFov(ViewportEvent.ComputeFov e) {
        ClientCutscene.onFov(e);
        // The screen-fx adjustment is applied to the FOV the cutscene just set; swapping these two
        // lines would let the cutscene overwrite it.
        e.setFOV(ScreenFx.applyFov(e.getFOV()));
    }

    /** Zero all movement input while a cutscene controls the player. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent e) {
        // Every field of the input is reset on each update while controlled, so no key state
        // carries through to movement.
        if (ClientCutscene.controlling()) {
            Input in = e.getInput();
            in.f_108567_ = 0;
            in.f_108566_ = 0;
            in.f_108568_ = false;
            in.f_108569_ = false;
            in.f_108570_ = false;
            in.f_108571_ = false;
            in.f_108572_ = false;
            in.f_108573_ = false;
        }
    }

    /** Swallow interaction keys during cinematics (no arm swing, no interaction). */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered e) {
        if (ClientCutscene.controlling()) {
            // Cancelling stops the interaction, but the arm swing is a separate flag, so both are
            // set.
            e.setSwingHand(false);
            e.setCanceled(true);
        }
    }

    /** Cinematics: skip rendering any player that would block the camera's view. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre e) {
        Player p = e.getEntity();
        // Tests a point one block above the player's position rather than at its feet.
        if (ClientCutscene.controlling()
            && ClientCutscene.blocksView(p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_()))
            e.setCanceled(true);
    }

    /** Hide the vanilla hand during cinematics. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent e) {
        if (ClientCutscene.controlling()) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre e) {
        // Overlays outside this mod are cancelled while a cutscene controls the player; the three
        // registered in RalverixClient.onOverlays still draw.
        if (ClientCutscene.controlling()
            && !"ralverix".equals(e.getOverlay().id().m_135827_())) {
            e.setCanceled(true); // only our own overlays render during cinematics
        }
    }

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress e) {
        // A replaced bar is cancelled, and the increment is set to the custom overlay's height so
        // the bars below it leave room for it.
        if (BossBarOverlay.replaces(e.getBossEvent().m_18860_())) {
            e.setCanceled(true);
            e.setIncrement(BossBarOverlay.height());
        }
    }

    // --- Lifecycle ----------------------------------------------------------

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        resetAll();
    }

    /**
     * Unlike resetAll, this keeps the cine overlay, VFX, boss music, animators, zones and dome
     * state, so those carry across the player swap.
     */
    @SubscribeEvent
    public static void onClone(ClientPlayerNetworkEvent.Clone e) {
        // Player instance swapped: clear per-player client effect state.
        ClientCutscene.reset();
        ScreenFx.reset();
        ClientDodge.reset();
        SpriteFx.clear();
        Telegraphs.clear();
        PropManager.clear();
        ImpactFrame.reset();
    }

    /**
     * Clears all client-side state on logout so nothing carries over into the next world or
     * server.
     */
    private static void resetAll() {
        ClientCutscene.reset();
        CineOverlay.reset();
        ScreenFx.reset();
        VfxManager.clear();
        SpriteFx.clear();
        Telegraphs.clear();
        PropManager.clear();
        ImpactFrame.reset();
        BossMusic.reset();
        ClientDodge.reset();
        ClientBossAnimators.clear();
        SanctumZones.clearClient();
        ArenaZones.clearClient();
        DomeFx.reset();
    }
}
