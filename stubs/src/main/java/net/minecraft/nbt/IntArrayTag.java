// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * This stub is a bare Tag, while Minecraft's IntArrayTag is a CollectionTag of IntTag elements.
 */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] m_128648_() { return data; }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int i : data) out.writeInt(i);
    }

    @Override
    public byte m_7060_() { return f_178204_; }
    @Override
    public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof IntArrayTag t && Arrays.equals(data, t.data)); }
    @Override
    public int hashCode() { return Arrays.hashCode(data); }
}
