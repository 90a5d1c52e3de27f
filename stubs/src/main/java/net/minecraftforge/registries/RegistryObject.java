// Stand-in for Forge's net.minecraftforge.registries.RegistryObject (the host is not served here).
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Filled in by its DeferredRegister when the RegisterEvent for its registry fires. */
public final class RegistryObject<T> implements Supplier<T> {
    final ResourceLocation name;
    private volatile T value;

    RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        T ret = value;
        Objects.requireNonNull(ret, () -> "Registry Object not present: " + name);
        return ret;
    }
}
