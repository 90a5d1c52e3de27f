package com.ralverix;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.cinematic.Cutscenes;
import com.ralverix.cinematic.RaikoScenes;
import com.ralverix.client.RalverixClient;
import com.ralverix.combat.GearRules;
import com.ralverix.config.GFConfig;
import com.ralverix.network.GFNet;
import com.ralverix.registry.ModBlockEntities;
import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModEffects;
import com.ralverix.registry.ModEntities;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModParticles;
import com.ralverix.registry.ModSounds;
import com.ralverix.registry.ModStructures;
import com.ralverix.registry.ModTabs;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point: wires registries, configs, scripted sequences, setup
 * listeners and the client hook onto the mod event bus.
 */
@Mod(Ralverix.MODID)
public class Ralverix {

    public static final String MODID = "ralverix";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Deferred registers must be attached to the mod bus here, during construction, so they are in
     * place before the registry events fire.
     */
    public Ralverix(FMLJavaModLoadingContext ctx) {
        IEventBus bus = ctx.getModEventBus();

        // ------------------------------------------------------------------
        // Registries
        // ------------------------------------------------------------------
        ModSounds.REG.register(bus);
        ModParticles.REG.register(bus);
        ModEffects.REG.register(bus);
        ModBlocks.REG.register(bus);
        ModItems.REG.register(bus);
        ModBlockEntities.REG.register(bus);
        ModEntities.REG.register(bus);
        ModTabs.REG.register(bus);
        ModStructures.TYPES.register(bus);
        ModStructures.PIECES.register(bus);

        // Config: common values + client-only preferences.
        ctx.registerConfig(ModConfig.Type.COMMON, GFConfig.COMMON_SPEC);
        ctx.registerConfig(ModConfig.Type.CLIENT, GFConfig.CLIENT_SPEC);

        // Built-in scripted sequences.
        Cutscenes.register();
        RaikoScenes.register();

        bus.addListener(this::commonSetup);
        bus.addListener(ModEntities::onAttributes);

        // ------------------------------------------------------------------
        // Client presentation — only ever loaded on the client.
        // ------------------------------------------------------------------
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RalverixClient.init(bus));
    }

    /**
     * Common setup runs on parallel loading threads, so GFNet and GearRules initialise off the
     * main thread. Only the work handed to enqueueWork runs on the main thread.
     */
    private void commonSetup(FMLCommonSetupEvent e) {
        GFNet.init();
        GearRules.init();
        // Criterion registration is deferred to the main thread.
        e.enqueueWork(GFCriteria::register);
    }

    /**
     * Namespaces a path under this mod, e.g. id("event") gives "ralverix:event". The path must
     * only use characters that are valid in a resource location.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
