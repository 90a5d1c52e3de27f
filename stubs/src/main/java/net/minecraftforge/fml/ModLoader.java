// Stand-in for Forge's net.minecraftforge.fml.ModLoader (the host is not served here).
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.moddiscovery.Scanner;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Finds the mods on the class path (each root holding META-INF/mods.toml), constructs each @Mod
 * class with its loading context, registers its @Mod.EventBusSubscriber classes for this side,
 * loads its configs and fires the loading events on its mod bus in Forge's order.
 */
public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** The client's registration events (renderers, particles, keys, overlays, reload listeners); the client start fills it. */
    public static BiConsumer<String, IEventBus> clientRegistration = (modId, bus) -> { };

    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final List<Scanner.AnnotationData> SCAN = new ArrayList<>();

    /**
     * All members are static here, where Forge's ModLoader is one instance reached through
     * ModLoader.get().
     */
    private ModLoader() {
    }

    /** Class-level annotations of every mod class found (the game-test runner reads @GameTestHolder here). */
    public static List<Scanner.AnnotationData> scanData() {
        return SCAN;
    }

    public static IEventBus modBus(String modId) {
        return MOD_BUSES.get(modId);
    }

    /** Once per process (the client's integrated server runs on the mods the client loaded). */
    public static synchronized void loadMods() {
        if (!MOD_BUSES.isEmpty()) return;
        // As the game's bootstrap does: netty's leak detection is off outside development.
        io.netty.util.ResourceLeakDetector.setLevel(io.netty.util.ResourceLeakDetector.Level.DISABLED);
        Dist dist = FMLEnvironment.dist;
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<String> modIds = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            discover(Path.of(entry), modIds);
        }
        // Mods are handled in class-path order, where Forge sorts them by their declared
        // dependencies.
        for (String modId : modIds) {
            FMLJavaModLoadingContext ctx = new FMLJavaModLoadingContext(modId);
            IEventBus bus = ctx.getModEventBus();
            MOD_BUSES.put(modId, bus);
            ModList.get().add(modId);
            // Forge also posts FMLConstructModEvent on each mod bus during construction, but this
            // stub posts no such event.
            construct(modId, ctx, loader);
            for (Scanner.AnnotationData a : SCAN) {
                if (a.annotationType().equals(SUBSCRIBER)) subscribe(a, modId, modIds.get(0), bus, dist, loader);
            }
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, Path.of("config"));
        if (dist == Dist.CLIENT) ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, Path.of("config"));

        net.minecraft.world.level.block.Blocks.f_50016_.getClass(); // the game's blocks register first, as its bootstrap does
        // Only these ten registries get a RegisterEvent here, whereas Forge fires one for every
        // registry.
        for (IEventBus bus : MOD_BUSES.values()) {
            register(bus, Registries.f_256840_, ForgeRegistries.SOUND_EVENTS, null);
            register(bus, Registries.f_256890_, ForgeRegistries.PARTICLE_TYPES, null);
            register(bus, Registries.f_256929_, ForgeRegistries.MOB_EFFECTS, null);
            register(bus, Registries.f_256747_, ForgeRegistries.BLOCKS, null);
            register(bus, Registries.f_256913_, ForgeRegistries.ITEMS, BuiltInRegistries.f_257033_);
            register(bus, Registries.f_256922_, ForgeRegistries.BLOCK_ENTITY_TYPES, null);
            register(bus, Registries.f_256939_, ForgeRegistries.ENTITY_TYPES, BuiltInRegistries.f_256780_);
            register(bus, Registries.f_279569_, null, BuiltInRegistries.f_279662_);
            register(bus, Registries.f_256938_, null, BuiltInRegistries.STRUCTURE_TYPE);
            register(bus, Registries.f_256786_, null, BuiltInRegistries.STRUCTURE_PIECE);
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        for (IEventBus bus : MOD_BUSES.values()) bus.post(new EntityAttributeCreationEvent(attributes));
        DefaultAttributes.FORGE.putAll(attributes);

        // Forge goes on to InterModEnqueueEvent, InterModProcessEvent and FMLLoadCompleteEvent
        // after sided setup, but this stub stops after client setup.
        for (IEventBus bus : MOD_BUSES.values()) bus.post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            MOD_BUSES.forEach((modId, bus) -> {
                bus.post(new FMLClientSetupEvent());
                clientRegistration.accept(modId, bus);
            });
        }
        LOGGER.info("Loaded mods {} on {}", modIds, dist);
    }

    /** A class-path root is a mod file when it holds META-INF/mods.toml; its classes are scanned. */
    private static void discover(Path entry, List<String> modIds) {
        try {
            Path root = entry;
            if (Files.isRegularFile(entry)) {
                FileSystem fs = FileSystems.newFileSystem(entry);
                root = fs.getPath("/");
            }
            Path toml = root.resolve("META-INF/mods.toml");
            if (!Files.isRegularFile(toml)) return;
            boolean inMods = false;
            for (String line : Files.readAllLines(toml)) {
                String t = line.trim();
                // Only whole lines of the form modId = "..." under a [[mods]] header count. Forge
                // parses the file as TOML, so it would accept a trailing comment or a
                // single-quoted id that this check skips.
                if (t.startsWith("[")) inMods = t.equals("[[mods]]");
                else if (inMods && t.matches("modId\\s*=\\s*\".*\"")) modIds.add(t.substring(t.indexOf('"') + 1, t.lastIndexOf('"')));
            }
            SCAN.addAll(Scanner.scan(root));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the mod file " + entry, e);
        }
    }

    private static void construct(String modId, FMLJavaModLoadingContext ctx, ClassLoader loader) {
        Scanner.AnnotationData mod = SCAN.stream()
                .filter(a -> a.annotationType().equals(MOD) && modId.equals(a.values().get("value")))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class found"));
        try {
            Class<?> cls = Class.forName(mod.clazz(), true, loader);
            for (Constructor<?> c : cls.getConstructors()) {
                Object[] args = new Object[c.getParameterCount()];
                boolean fits = true;
                for (int i = 0; i < args.length; i++) {
                    Class<?> p = c.getParameterTypes()[i];
                    if (p == FMLJavaModLoadingContext.class) args[i] = ctx;
                    else if (p == IEventBus.class) args[i] = ctx.getModEventBus();
                    else if (p == Dist.class) args[i] = FMLEnvironment.dist;
                    else fits = false;
                }
                if (fits) {
                    c.newInstance(args);
                    return;
                }
            }
            throw new IllegalStateException(cls + " has no constructor the loader can call");
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // The first failure stops loading with an exception, where Forge gathers mod loading
            // errors and reports them together.
            throw new IllegalStateException("Failed to create mod instance for " + modId, cause);
        }
    }

    private static void subscribe(Scanner.AnnotationData a, String modId, String firstModId, IEventBus modBus, Dist dist,
                                  ClassLoader loader) {
        Object id = a.values().getOrDefault("modid", "");
        // Without a modid the class belongs to the first mod of the file, as Forge reads it.
        if (!(id.equals("") ? firstModId : id).equals(modId)) return;
        Object sides = a.values().get("value");
        if (sides instanceof List<?> list && list.stream().noneMatch(s -> ((Scanner.EnumData) s).value().equals(dist.name()))) {
            return;
        }
        Object bus = a.values().get("bus");
        boolean onMod = bus instanceof Scanner.EnumData e && e.value().equals(Mod.EventBusSubscriber.Bus.MOD.name());
        try {
            (onMod ? modBus : MinecraftForge.EVENT_BUS).register(Class.forName(a.clazz(), true, loader));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Failed to load the event subscriber " + a.clazz(), e);
        }
    }

    private static void register(IEventBus bus, ResourceKey<? extends Registry<?>> key, IForgeRegistry<?> forge, Registry<?> vanilla) {
        bus.post(new RegisterEvent(key, forge, vanilla));
    }
}
