// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property (the host is not served here).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;

    protected Property(String name, Class<T> clazz) {
        this.clazz = clazz;
        this.name = name;
    }

    public String m_61708_() {
        return name;
    }

    public Class<T> m_61709_() {
        return clazz;
    }

    public abstract Collection<T> m_6908_();

    public abstract String m_6940_(T value);

    @Override
    public String toString() {
        return name;
    }

    // As in the host: two properties are equal when name and value class match (subclasses add their values).
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof Property<?> p && clazz.equals(p.clazz) && name.equals(p.name);
    }

    @Override
    public int hashCode() {
        return 31 * clazz.hashCode() + name.hashCode();
    }
}
