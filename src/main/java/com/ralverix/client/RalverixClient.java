/*
 * Connects the client side at startup. It adds listeners to the mod bus for renderers, particles,
 * key mappings, HUD overlays, gear setup and armor models, and registers ClientEvents' static
 * handlers on the game bus. It also puts client code into two static hooks, the boss ticker and
 * the animator factory, so that boss entities reach their client animators through those fields.
 */
package com.ralverix.client;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.client.anim.BossAnimator;
import com.ralverix.client.anim.ClientBossAnimators;
import com.ralverix.client.anim.MaelthiaAnimator;
import com.ralverix.client.anim.RaikoAnimator;
import com.ralverix.client.armor.ArmorModels;
import com.ralverix.client.hud.BossBarOverlay;
import com.ralverix.client.hud.CineOverlay;
import com.ralverix.client.hud.ImpactFrame;
import com.ralverix.client.input.ClientDodge;
import com.ralverix.client.particle.GFParticles;
import com.ralverix.client.render.AnimDummyRenderer;
import com.ralverix.client.render.ChargeOrbRenderer;
import com.ralverix.client.render.CindermothRenderer;
import com.ralverix.client.render.DecoyRenderer;
import com.ralverix.client.render.MaelthiaRenderer;
import com.ralverix.client.render.RaikoRenderer;
import com.ralverix.dev.ClientAutoScript;
import com.ralverix.registry.ModEntities;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

/** Client-side wiring: entity renderers, particles, keys, HUD, gear and boss animators. */
public final class RalverixClient {
    private RalverixClient() {}

    /**
     * This must run before the mod bus fires the registration events it listens for; any listener
     * added after its event has fired is never called.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(RalverixClient::onRenderers);
        modBus.addListener(GFParticles::register);
        modBus.addListener(RalverixClient::onKeys);
        modBus.addListener(RalverixClient::onOverlays);
        modBus.addListener(GearClient::onClientSetup);
        modBus.addListener(GearClient::onRenderers);
        modBus.addListener(GearClient::onLayers);
        modBus.addListener(ArmorModels::onRegisterLayers);
        modBus.addListener(ArmorModels::onReloadListeners);
        // The class itself is registered rather than an instance, so only its static
        // @SubscribeEvent methods are subscribed.
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
        AbstractGodBoss.clientTicker = ClientBossAnimators::tick;
        // The animator is chosen by the boss's runtime type: Maelthia and Raiko get their own
        // animators, and every other boss gets the base BossAnimator. All three are built from the
        // entity's rig.
        ClientBossAnimators.factory = e -> e instanceof MaelthiaEntity
            ? new MaelthiaAnimator(e.rig())
            : e instanceof RaikoEntity
                ? new RaikoAnimator(e.rig())
                : new BossAnimator(e.rig());
        // The dev auto-script is started only when ClientAutoScript reports that it is enabled;
        // otherwise nothing of it runs.
        if (ClientAutoScript.enabled()) {
            ClientAutoScript.init();
        }
    }

    private static void onRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(ModEntities.MAELTHIA.get(), MaelthiaRenderer::new);
        e.registerEntityRenderer(ModEntities.RAIKO.get(), RaikoRenderer::new);
        e.registerEntityRenderer(ModEntities.CINDERMOTH.get(), CindermothRenderer::new);
        e.registerEntityRenderer(ModEntities.CHARGE_ORB.get(), ChargeOrbRenderer::new);
        e.registerEntityRenderer(ModEntities.DECOY.get(), DecoyRenderer::new);
        e.registerEntityRenderer(ModEntities.ANIM_DUMMY.get(), AnimDummyRenderer::new);
    }

    /**
     * The dodge key has to be registered here so that it appears in the controls screen and can be
     * read by ClientDodge and the hint text.
     */
    private static void onKeys(RegisterKeyMappingsEvent e) {
        e.register(ClientDodge.KEY);
    }

    /**
     * These three ids are in this mod's namespace, which is what ClientEvents.onOverlayPre checks
     * to let them keep drawing while a cutscene cancels every other overlay.
     */
    private static void onOverlays(RegisterGuiOverlaysEvent e) {
        // Impact frame draws below the HUD; boss bar and cinematic overlays above it.
        e.registerBelowAll("impact_frame", (gui, g, pt, w, h) -> ImpactFrame.render(g, w, h));
        // This custom boss bar works alongside ClientEvents.onBossBar, which cancels the vanilla
        // bar for the boss events BossBarOverlay replaces.
        e.registerAboveAll("boss_bar", (gui, g, pt, w, h) -> BossBarOverlay.render(g, pt, w, h));
        e.registerAboveAll("cine", (gui, g, pt, w, h) -> CineOverlay.render(g, pt, w, h));
    }
}
