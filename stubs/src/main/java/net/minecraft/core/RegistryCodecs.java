// Stand-in for Minecraft's net.minecraft.core.RegistryCodecs (the host is not served here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class RegistryCodecs {
    private RegistryCodecs() {
    }

    // homogeneousList: "#ns:tag" names a tag, "ns:id" one entry, a list several entries, all of the
    // registry that the ops' registries hold under the key.
    public static <E> Codec<HolderSet<E>> m_206277_(ResourceKey<? extends Registry<E>> registryKey) {
        return (ops, input) -> {
            MappedRegistry<E> registry = (MappedRegistry<E>) ((RegistryOps<?>) ops).registries().m_175515_(registryKey);
            if (input.isJsonPrimitive() && input.getAsString().startsWith("#")) {
                TagKey<E> tag = TagKey.m_203882_(registryKey, new ResourceLocation(input.getAsString().substring(1)));
                return registry.m_203431_(tag).orElseGet(() -> new HolderSet.Named<>(tag));
            }
            List<Holder<E>> holders = new ArrayList<>();
            for (JsonElement e : input.isJsonArray() ? input.getAsJsonArray() : List.of(input)) {
                ResourceKey<E> key = ResourceKey.m_135785_(registryKey, new ResourceLocation(e.getAsString()));
                holders.add(registry.m_203636_(key).orElseThrow(
                        () -> new IllegalArgumentException("Unknown registry key in " + registryKey + ": " + key.m_135782_())));
            }
            return HolderSet.m_205800_(holders);
        };
    }
}
