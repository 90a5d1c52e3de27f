// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (the host is not served here).
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> SERIALIZERS = new ArrayList<>();

    public static final EntityDataSerializer<Integer> f_135028_ = simple(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
    public static final EntityDataSerializer<Float> f_135029_ = simple(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final EntityDataSerializer<String> f_135030_ = simple(FriendlyByteBuf::m_130070_, FriendlyByteBuf::m_130277_);
    public static final EntityDataSerializer<Boolean> f_135035_ = simple(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = simple(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(b::m_130077_); },
            b -> b.readBoolean() ? Optional.of(b.m_130259_()) : Optional.empty());

    static {
        // Only these five are registered, taking ids 0 to 4 in this order; the game registers many
        // more, a byte serializer first, so the ids differ from its numbers.
        m_135050_(f_135028_);
        m_135050_(f_135029_);
        m_135050_(f_135030_);
        m_135050_(f_135035_);
        m_135050_(f_135041_);
    }

    private EntityDataSerializers() {}

    public static void m_135050_(EntityDataSerializer<?> serializer) {
        if (!SERIALIZERS.contains(serializer)) SERIALIZERS.add(serializer);
    }

    public static EntityDataSerializer<?> m_135048_(int id) {
        return id >= 0 && id < SERIALIZERS.size() ? SERIALIZERS.get(id) : null;
    }

    public static int m_135052_(EntityDataSerializer<?> serializer) { return SERIALIZERS.indexOf(serializer); }

    private static <T> EntityDataSerializer<T> simple(BiConsumer<FriendlyByteBuf, T> writer, Function<FriendlyByteBuf, T> reader) {
        return new EntityDataSerializer<>() {
            @Override
            public void m_5895_(FriendlyByteBuf buf, T value) { writer.accept(buf, value); }
            @Override
            public T m_6709_(FriendlyByteBuf buf) { return reader.apply(buf); }
            @Override
            public T m_7020_(T value) { return value; }
        };
    }
}
