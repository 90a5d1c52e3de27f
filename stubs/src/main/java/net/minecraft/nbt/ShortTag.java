// Stand-in for Minecraft's net.minecraft.nbt.ShortTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) { this.data = data; }

    /**
     * Every call builds a new tag in this stub; Minecraft hands out cached tags for small values.
     */
    public static ShortTag m_129258_(short data) { return new ShortTag(data); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeShort(data);
    }

    @Override
    public byte m_7060_() { return f_178195_; }
    @Override
    public ShortTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof ShortTag t && t.data == data); }
}
