// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * As an int, -0.5 truncates to 0 here; Minecraft floors it to -1.
 */
public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    public static FloatTag m_128566_(float data) { return new FloatTag(data); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeFloat(data);
    }

    @Override
    public byte m_7060_() { return f_178198_; }
    @Override
    public FloatTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof FloatTag t && t.data == data); }
}
