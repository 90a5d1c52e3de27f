// Stand-in for Minecraft's net.minecraft.nbt.IntTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Every call builds a new tag in this stub; Minecraft hands out cached tags for small values.
     */
    public static IntTag m_128679_(int data) { return new IntTag(data); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data);
    }

    @Override
    public byte m_7060_() { return f_178196_; }
    @Override
    public IntTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof IntTag t && t.data == data); }
}
