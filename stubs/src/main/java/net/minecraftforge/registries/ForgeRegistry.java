// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry (the host is not served here).
package net.minecraftforge.registries;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.resources.ResourceLocation;

/** Holds what was registered into it; vanilla entries are not mirrored here. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {

    private final BiMap<ResourceLocation, V> entries = HashBiMap.create();

    ForgeRegistry() {
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (entries.containsKey(key)) throw new IllegalArgumentException("Duplicate registration " + key);
        entries.put(key, value);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return entries.inverse().get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return entries.get(key);
    }
}
