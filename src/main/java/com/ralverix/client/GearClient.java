/*
 * Sets up client-only visuals for gear items and gives off ambient particles around players
 * wearing that gear. The setup, renderer and layer methods are mod-bus listeners added in
 * RalverixClient.init. tick is called once per client tick from ClientEvents.onClientTick. It runs
 * only on every fourth game tick while unpaused, skips players ruled out by two state checks,
 * those beyond 48 blocks from the camera, and the local player in first person. It then checks the
 * Vowkeeper set, the Regalia set and worn Bloomwings separately, so one player can give off all
 * three kinds of particle.
 */
package com.ralverix.client;

import com.ralverix.client.particle.GFParticles;
import com.ralverix.client.render.BloomwingsLayer;
import com.ralverix.client.render.EffigyRenderer;
import com.ralverix.item.BloomwingsItem;
import com.ralverix.item.EmberwardCompassItem;
import com.ralverix.item.MooringCompassItem;
import com.ralverix.item.RegaliaArmorItem;
import com.ralverix.item.VowkeeperArmorItem;
import com.ralverix.registry.ModBlockEntities;
import com.ralverix.registry.ModEffects;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModParticles;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only gear setup: compass angle properties, the effigy renderer,
 * the Bloomwings layer and ambient gear particles.
 * Referenced only from {@link RalverixClient#init}.
 */
public final class GearClient {
    private GearClient() {}

    /**
     * ItemProperties.register is deferred through enqueueWork so that it runs on the main thread
     * once parallel setup is done, not on the thread that fires this event.
     */
    public static void onClientSetup(FMLClientSetupEvent e) {
        // Both compasses reuse vanilla's compass angle function, pointed at
        // their own target.
        e.enqueueWork(() -> ItemProperties.register(
            ModItems.EMBERWARD_COMPASS.get(),
            ResourceLocation.withDefaultNamespace("angle"),
            new CompassItemPropertyFunction((level, stack, entity) ->
                EmberwardCompassItem.target(stack))));
        e.enqueueWork(() -> ItemProperties.register(
            ModItems.MOORING_COMPASS.get(),
            ResourceLocation.withDefaultNamespace("angle"),
            new CompassItemPropertyFunction((level, stack, entity) ->
                MooringCompassItem.target(stack))));
    }

    /**
     * Only the effigy block entity renderer is registered here; RalverixClient.onRenderers
     * registers the entity renderers.
     */
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerBlockEntityRenderer(
            ModBlockEntities.EFFIGY.get(),
            EffigyRenderer::new);
    }

    /**
     * Adds a BloomwingsLayer to every player skin renderer the event offers; renderers of any
     * other type are skipped.
     */
    public static void onLayers(EntityRenderersEvent.AddLayers e) {
        for (String skin : e.getSkins()) {
            LivingEntityRenderer<?, ?> r = e.getSkin(skin);
            if (r instanceof PlayerRenderer pr) {
                pr.m_115326_(new BloomwingsLayer<>(pr));
            }
        }
    }

    // --- Ambient particles (sparse, per-player) ---

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.m_91104_()) return;
        // Game time modulo 4 limits the scan to one tick in four, so each chance below is per
        // scan, not per tick.
        if ((level.m_46467_() % 4L) != 0L) return; // every 4th tick
        RandomSource r = level.f_46441_;
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        boolean firstPerson = mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON;
        for (AbstractClientPlayer p : level.m_6907_()) {
            if (p.m_20145_() || p.m_5833_()) continue;
            if (p.m_20238_(cam) > 48.0 * 48.0) continue;
            if (p == mc.f_91074_ && firstPerson) continue; // skip own player in first person

            // Vowkeeper: rising embers.
            if (VowkeeperArmorItem.fullSet(p) && r.m_188499_()) {
                // A random angle over a full turn in radians places the ember on a ring of radius
                // 0.35 around the player. It rises from a height of 0.5 to 1.6 with an upward
                // speed of 0.015 to 0.035.
                float ang = r.m_188501_() * 6.2831855F;
                level.m_7106_(ModParticles.EMBER.get(),
                    p.m_20185_() + Mth.m_14031_(ang) * 0.35,
                    p.m_20186_() + 0.5 + r.m_188500_() * 1.1,
                    p.m_20189_() + Mth.m_14089_(ang) * 0.35,
                    0, 0.015 + r.m_188500_() * 0.02, 0);
            }

            // Regalia: tinted motes rising around the player; every scan and
            // in warmer colours for the local player under Withheld Storm.
            if (RegaliaArmorItem.fullSet(p)) {
                // Only the local player can be stormy, so other players wearing Regalia always get
                // the one-in-three chance and the cooler pair of colours.
                boolean stormy = p == mc.f_91074_
                    && p.m_21023_(ModEffects.WITHHELD_STORM.get());
                // A stormy player gets a mote on every scan; otherwise r.m_188503_(3) == 0 gives
                // one chance in three.
                if (stormy || r.m_188503_(3) == 0) {
                    float ang = r.m_188501_() * 6.2831855F;
                    var mote = GFParticles.spawn(ModParticles.PIXEL_MOTE.get(),
                        p.m_20185_() + Mth.m_14031_(ang) * 0.45,
                        p.m_20186_() + 0.3 + r.m_188500_() * 1.4,
                        p.m_20189_() + Mth.m_14089_(ang) * 0.45, 0, 0.02, 0);
                    // The tint is applied only when the returned particle is a GFParticles.Pixel;
                    // any other result is left untinted.
                    if (mote instanceof GFParticles.Pixel px) {
                        // In each pair, one chance in three picks the first colour and the rest
                        // pick the second.
                        px.tint(stormy ? (r.m_188503_(3) == 0 ? 0xFFD3DD : 0xFF5C7C)
                                       : (r.m_188503_(3) == 0 ? 0xF1E9FF : 0xC3A6FF));
                    }
                }
            }

            // Bloomwings: petals trailing behind while gliding.
            if (p.m_21255_() && BloomwingsItem.worn(p)) {
                // The velocity is subtracted from the spawn point, which sets each petal one
                // tick's travel behind the glider. The petal then drifts at 0.15 of that velocity,
                // pulled down a further 0.01.
                Vec3 v = p.m_20184_();
                // Two petals are spawned per scan, each scattered up to 0.8 either way on x and z.
                for (int i = 0; i < 2; i++) {
                    level.m_7106_(ModParticles.PETAL.get(),
                        p.m_20185_() + (r.m_188500_() - 0.5) * 1.6 - v.f_82479_,
                        p.m_20186_() + 0.4 + r.m_188500_() * 0.5 - v.f_82480_,
                        p.m_20189_() + (r.m_188500_() - 0.5) * 1.6 - v.f_82481_,
                        v.f_82479_ * 0.15, v.f_82480_ * 0.15 - 0.01, v.f_82481_ * 0.15);
                }
            }
        }
    }
}
