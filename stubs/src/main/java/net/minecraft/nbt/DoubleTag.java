// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * As an int, -1.5 truncates to -1 here; Minecraft floors it to -2.
 */
public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag m_128500_(double data) { return new DoubleTag(data); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    @Override
    public byte m_7060_() { return f_178199_; }
    @Override
    public DoubleTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof DoubleTag t && t.data == data); }
}
