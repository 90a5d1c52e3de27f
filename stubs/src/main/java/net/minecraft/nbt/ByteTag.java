// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Makes a new tag on each call; Minecraft's valueOf returns one cached tag per byte value.
     */
    public static ByteTag m_128266_(byte data) { return new ByteTag(data); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(data);
    }

    @Override
    public byte m_7060_() { return f_178194_; }
    @Override
    public ByteTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof ByteTag t && t.data == data); }
}
