// Stand-in for Minecraft's net.minecraft.nbt.StringTag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeUTF(data);
    }

    @Override
    public byte m_7060_() { return f_178201_; }
    @Override
    public StringTag m_6426_() { return this; }
    public String m_7916_() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof StringTag s && data.equals(s.data)); }
    @Override
    public int hashCode() { return data.hashCode(); }
    /**
     * Minecraft also escapes backslashes and can quote with single quotes; this stub always uses
     * double quotes and escapes only double quotes.
     */
    @Override
    public String toString() { return "\"" + data.replace("\"", "\\\"") + "\""; }
}
