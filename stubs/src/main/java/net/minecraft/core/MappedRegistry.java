// Stand-in for Minecraft's net.minecraft.core.MappedRegistry (the host is not served here).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

// A plain map by location, with tags; the host's one also keeps network ids and lifecycles.
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public Holder.Reference<T> m_255290_(ResourceKey<T> key, T value) {
        Holder.Reference<T> ref = new Holder.Reference<>(key, value);
        Holder.Reference<T> old = byLocation.put(key.m_135782_(), ref);
        if (old != null) byValue.remove(old.m_203334_());
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.m_205785_().m_135782_();
    }
    @Override
    public T m_7745_(ResourceLocation location) {
        Holder.Reference<T> ref = location == null ? null : byLocation.get(location);
        return ref == null ? null : ref.m_203334_();
    }
    @Override
    public T m_6246_(ResourceKey<T> key) { return key == null ? null : m_7745_(key.m_135782_()); }
    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.m_135782_()));
    }
    // getTag
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    // bindTags: each tag's holders; every holder learns the tags it is in.
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> bound) {
        Map<Holder.Reference<T>, List<TagKey<T>>> byHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> ref : byLocation.values()) byHolder.put(ref, new java.util.ArrayList<>());
        bound.forEach((tag, holders) -> {
            tags.computeIfAbsent(tag, HolderSet.Named::new).bind(holders);
            for (Holder<T> h : holders) {
                // A holder not registered here is skipped without error, while Minecraft throws
                // IllegalStateException for a tag holding a value from outside the registry.
                if (h instanceof Holder.Reference<T> ref && byHolder.containsKey(ref)) byHolder.get(ref).add(tag);
            }
        });
        byHolder.forEach(Holder.Reference::m_205769_);
    }

    @Override
    public Iterator<T> iterator() {
        return byLocation.values().stream().map(Holder.Reference::m_203334_).iterator();
    }
    @Override
    public String toString() { return "Registry[" + key + "]"; }
}
