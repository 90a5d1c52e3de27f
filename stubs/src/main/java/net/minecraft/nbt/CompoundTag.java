// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() { this(new HashMap<>()); }

    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(f_178193_);
    }

    @Override
    public byte m_7060_() { return f_178203_; }

    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new HashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128376_(String key, short value) { tags.put(key, ShortTag.m_129258_(value)); }
    public void m_128405_(String key, int value) { tags.put(key, IntTag.m_128679_(value)); }
    public void m_128356_(String key, long value) { tags.put(key, LongTag.m_128882_(value)); }
    public void m_128350_(String key, float value) { tags.put(key, FloatTag.m_128566_(value)); }
    public void m_128347_(String key, double value) { tags.put(key, DoubleTag.m_128500_(value)); }
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    public void m_128379_(String key, boolean value) { tags.put(key, ByteTag.m_128266_((byte) (value ? 1 : 0))); }

    public int[] m_128465_(String key) {
        return m_128425_(key, f_178204_) ? ((IntArrayTag) tags.get(key)).m_128648_() : new int[0];
    }

    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean m_128403_(String key) {
        Tag t = tags.get(key);
        return t instanceof IntArrayTag a && a.m_128648_().length == 4;
    }

    public UUID m_128342_(String key) {
        // A tag of another type throws ClassCastException here, where Minecraft's
        // NbtUtils.loadUUID throws IllegalArgumentException for it.
        int[] a = ((IntArrayTag) tags.get(key)).m_128648_();
        if (a.length != 4) throw new IllegalArgumentException("Could not read UUID. Expected int-array length of 4, got " + a.length + ".");
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.m_7060_();
    }

    public boolean m_128456_() { return tags.isEmpty(); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        int actual = m_128435_(key);
        if (actual == type) return true;
        return type == f_178207_ && actual >= f_178194_ && actual <= f_178199_;
    }

    private NumericTag numeric(String key) {
        return m_128425_(key, f_178207_) ? (NumericTag) tags.get(key) : null;
    }

    public short m_128448_(String key) { NumericTag t = numeric(key); return t == null ? 0 : t.m_7053_(); }
    public int m_128451_(String key) { NumericTag t = numeric(key); return t == null ? 0 : t.m_7047_(); }
    public long m_128454_(String key) { NumericTag t = numeric(key); return t == null ? 0L : t.m_7046_(); }
    public float m_128457_(String key) { NumericTag t = numeric(key); return t == null ? 0f : t.m_7057_(); }
    public double m_128459_(String key) { NumericTag t = numeric(key); return t == null ? 0.0 : t.m_7061_(); }
    public boolean m_128471_(String key) { NumericTag t = numeric(key); return t != null && t.m_7063_() != 0; }

    public String m_128461_(String key) {
        return m_128425_(key, f_178201_) ? ((StringTag) tags.get(key)).m_7916_() : "";
    }

    public CompoundTag m_128469_(String key) {
        return m_128425_(key, f_178203_) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public void m_128473_(String key) { tags.remove(key); }

    // putByte, getByte
    public void m_128344_(String key, byte value) { tags.put(key, ByteTag.m_128266_(value)); }
    public byte m_128445_(String key) { NumericTag t = numeric(key); return t == null ? 0 : t.m_7063_(); }

    // getList: the list of that element type, or an empty list.
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).m_7060_() == elementType)) return l;
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof CompoundTag c && tags.equals(c.tags)); }
    @Override
    public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the map's own form, with entries such as a=..., where Minecraft's CompoundTag prints
     * SNBT such as {a:1b}.
     */
    @Override
    public String toString() { return tags.toString(); }
}
