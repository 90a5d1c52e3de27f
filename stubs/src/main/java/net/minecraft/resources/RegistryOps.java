// Stand-in for Minecraft's net.minecraft.resources.RegistryOps (the host is not served here).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

// Ops that let a data-pack entry refer to the entries and tags of other registries.
public class RegistryOps<T> implements DynamicOps<T> {
    private final RegistryAccess registries;

    public RegistryOps(RegistryAccess registries) {
        this.registries = registries;
    }

    public RegistryAccess registries() {
        return registries;
    }
}
