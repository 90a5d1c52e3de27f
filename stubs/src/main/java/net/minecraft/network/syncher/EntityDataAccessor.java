// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (the host is not served here).
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; this.serializer = serializer; }

    public int m_135015_() { return id; }
    public EntityDataSerializer<T> m_135016_() { return serializer; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof EntityDataAccessor<?> a && id == a.id); }
    @Override
    public int hashCode() { return id; }
}
