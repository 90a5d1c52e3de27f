// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData (the host is not served here).
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private static final int MAX_ID_VALUE = 254;

    private final Entity entity;
    private final Map<Integer, DataItem<?>> itemsById = new HashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** The next free id for this entity class: one past the highest id its superclasses took. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz)) {
            id = ENTITY_ID_POOL.get(clazz) + 1;
        } else {
            int last = 0;
            Class<?> c = clazz;
            while (c != Entity.class) {
                c = c.getSuperclass();
                if (ENTITY_ID_POOL.containsKey(c)) {
                    last = ENTITY_ID_POOL.get(c) + 1;
                    break;
                }
            }
            id = last;
        }
        if (id > MAX_ID_VALUE) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
        ENTITY_ID_POOL.put(clazz, id);
        return serializer.m_135021_(id);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        int id = accessor.m_135015_();
        if (id > MAX_ID_VALUE) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
        if (itemsById.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        if (EntityDataSerializers.m_135052_(accessor.m_135016_()) < 0) {
            throw new IllegalArgumentException("Unregistered serializer " + accessor.m_135016_() + " for " + id + "!");
        }
        itemsById.put(id, new DataItem<>(accessor, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) itemsById.get(accessor.m_135015_());
        if (item == null) throw new IllegalArgumentException("No data value with id " + accessor.m_135015_() + " for " + entity);
        return item;
    }

    public <T> T m_135370_(EntityDataAccessor<T> accessor) { return getItem(accessor).value; }

    // assignValues: a client's copy takes the values the server sent (ids it does not define are skipped).
    public void m_135356_(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            DataItem<?> item = itemsById.get(v.f_252469_());
            // Unlike the game, no entity callback runs here for each assigned value or for the
            // whole list, so a client copy learns of nothing.
            if (item != null) assign(item, v);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void assign(DataItem<T> item, DataValue<?> v) {
        // A value whose serializer differs from the defined one is skipped silently here, where
        // the game throws an IllegalStateException.
        if (item.accessor.m_135016_() == v.f_252511_()) item.value = (T) v.f_252525_();
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = getItem(accessor);
        // The game also tells the entity which accessor changed; this stub only marks the item and
        // the whole set dirty.
        if (!Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            isDirty = true;
        }
    }

    /** The changed values, clearing their dirty marks; null when nothing changed. */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> out = null;
        if (isDirty) {
            for (DataItem<?> item : itemsById.values()) {
                if (item.dirty) {
                    item.dirty = false;
                    if (out == null) out = new ArrayList<>();
                    out.add(item.value());
                }
            }
        }
        isDirty = false;
        return out;
    }

    /** The values that differ from their defined ones; null when none do. */
    public List<DataValue<?>> m_135378_() {
        List<DataValue<?>> out = null;
        for (DataItem<?> item : itemsById.values()) {
            if (!item.isSetToDefault()) {
                if (out == null) out = new ArrayList<>();
                out.add(item.value());
            }
        }
        return out;
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        private final T initialValue;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor; this.initialValue = value; this.value = value;
        }

        boolean isSetToDefault() { return Objects.equals(initialValue, value); }

        DataValue<T> value() { return DataValue.m_252847_(accessor, value); }
    }

    public record DataValue<T>(int f_252469_, EntityDataSerializer<T> f_252511_, T f_252525_) {
        public static <T> DataValue<T> m_252847_(EntityDataAccessor<T> accessor, T value) {
            EntityDataSerializer<T> s = accessor.m_135016_();
            return new DataValue<>(accessor.m_135015_(), s, s.m_7020_(value));
        }

        public void m_252897_(FriendlyByteBuf buf) {
            int sid = EntityDataSerializers.m_135052_(f_252511_);
            if (sid < 0) throw new IllegalStateException("Unknown serializer type " + f_252511_);
            buf.writeByte(f_252469_);
            buf.m_130130_(sid);
            f_252511_.m_5895_(buf, f_252525_);
        }

        public static DataValue<?> m_252860_(FriendlyByteBuf buf, int id) {
            int sid = buf.m_130242_();
            EntityDataSerializer<?> s = EntityDataSerializers.m_135048_(sid);
            // The game throws a DecoderException for an unknown serializer id; this stub throws
            // IllegalStateException.
            if (s == null) throw new IllegalStateException("Unknown serializer type " + sid);
            return read(buf, id, s);
        }

        private static <T> DataValue<T> read(FriendlyByteBuf buf, int id, EntityDataSerializer<T> s) {
            return new DataValue<>(id, s, s.m_6709_(buf));
        }
    }
}
