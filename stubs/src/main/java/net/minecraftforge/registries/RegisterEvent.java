// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent (the host is not served here).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once per registry; forgeRegistry is null for registries Forge does not wrap. */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final IForgeRegistry<?> forgeRegistry;
    /** The game's registry behind it, where the stand-in has one (BuiltInRegistries); else null. */
    private final Registry<?> vanillaRegistry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, IForgeRegistry<?> forgeRegistry,
                         Registry<?> vanillaRegistry) {
        this.registryKey = registryKey;
        this.forgeRegistry = forgeRegistry;
        this.vanillaRegistry = vanillaRegistry;
    }

    /** Puts the value into the Forge registry and the game's one, as Forge's wrapped registries are one. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, T value) {
        if (!key.equals(registryKey)) return;
        if (forgeRegistry != null) ((IForgeRegistry<T>) forgeRegistry).register(name, value);
        if (vanillaRegistry instanceof net.minecraft.core.MappedRegistry<?> mapped) {
            ((net.minecraft.core.MappedRegistry<T>) mapped).m_255290_(ResourceKey.m_135785_(key, name), value);
        }
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return forgeRegistry;
    }
}
