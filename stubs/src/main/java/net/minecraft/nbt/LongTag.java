// Stand-in for Minecraft's net.minecraft.nbt.LongTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    /**
     * Every call builds a new tag in this stub; Minecraft hands out cached tags for small values.
     */
    public static LongTag m_128882_(long data) { return new LongTag(data); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeLong(data);
    }

    @Override
    public byte m_7060_() { return f_178197_; }
    @Override
    public LongTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof LongTag t && t.data == data); }
}
