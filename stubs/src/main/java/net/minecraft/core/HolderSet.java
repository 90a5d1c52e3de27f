// Stand-in for Minecraft's net.minecraft.core.HolderSet (the host is not served here).
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    boolean m_203333_(Holder<T> holder);

    static <T> HolderSet<T> m_205800_(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    // A tag's holders, as bound by the registry (read live, so a rebind shows).
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) { this.key = key; }

        public void bind(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }
        @Override
        public boolean m_203333_(Holder<T> holder) { return holder.m_203656_(key); }
        @Override
        public java.util.Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }

    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) { this.contents = contents; }

        @Override
        public boolean m_203333_(Holder<T> holder) { return contents.contains(holder); }
        @Override
        public java.util.Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
