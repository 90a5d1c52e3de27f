// Stand-in for Minecraft's net.minecraft.core.Holder (the host is not served here).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public interface Holder<T> {
    T m_203334_();
    boolean m_203565_(ResourceKey<T> key);
    boolean m_203656_(TagKey<T> tag);
    Optional<ResourceKey<T>> m_203543_();

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        /**
         * Before m_205769_ is called, tag checks answer false here, while Minecraft's Reference
         * throws IllegalStateException when its tags are unbound.
         */
        private Set<TagKey<T>> tags = Set.of();

        // The host binds keys and values in two steps; here both come at once.
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> m_205785_() { return key; }
        @Override
        public T m_203334_() { return value; }
        @Override
        public boolean m_203565_(ResourceKey<T> k) { return key.equals(k); }
        @Override
        public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        @Override
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }

        public void m_205769_(Collection<TagKey<T>> tags) { this.tags = Set.copyOf(tags); }
        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
