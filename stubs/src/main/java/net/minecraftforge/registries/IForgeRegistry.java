// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry (the host is not served here).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {

    void register(ResourceLocation key, V value);

    /** Null when the value is not registered here. */
    ResourceLocation getKey(V value);

    /** Null when nothing is registered under the key. */
    V getValue(ResourceLocation key);
}
