// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (the host is not served here).
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {
    void m_5895_(FriendlyByteBuf buf, T value);
    T m_6709_(FriendlyByteBuf buf);
    T m_7020_(T value);

    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
