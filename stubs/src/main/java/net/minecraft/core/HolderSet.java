// Stand-in for Minecraft's net.minecraft.core.HolderSet (the host is not served here).
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    boolean m_203333_(Holder<T> holder);

    static <T> HolderSet<T> m_205800_(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) { this.contents = contents; }

        @Override
        public boolean m_203333_(Holder<T> holder) { return contents.contains(holder); }
        @Override
        public java.util.Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
