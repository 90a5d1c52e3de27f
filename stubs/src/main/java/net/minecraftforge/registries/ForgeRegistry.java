// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry (the host is not served here).
package net.minecraftforge.registries;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds what was registered into it; a registry that wraps the game's one (BLOCKS) keeps its
 * entries there, so the game's own entries answer here too.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {

    private final BiMap<ResourceLocation, V> entries = HashBiMap.create();
    private final MappedRegistry<V> wrapped;

    ForgeRegistry() {
        this(null);
    }

    ForgeRegistry(MappedRegistry<V> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (getValue(key) != null) throw new IllegalArgumentException("Duplicate registration " + key);
        if (wrapped != null) wrapped.m_255290_(ResourceKey.m_135785_(wrapped.m_123023_(), key), value);
        else entries.put(key, value);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return wrapped != null ? wrapped.m_7981_(value) : entries.inverse().get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return wrapped != null ? wrapped.m_7745_(key) : entries.get(key);
    }
}
