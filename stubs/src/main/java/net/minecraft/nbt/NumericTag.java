// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (the host is not served here).
package net.minecraft.nbt;

/** Each numeric tag reads as every number type through its boxed value (Java's narrowing casts). */
public abstract class NumericTag implements Tag {
    protected NumericTag() {}

    public abstract Number m_8103_();

    public long m_7046_() { return m_8103_().longValue(); }
    public int m_7047_() { return m_8103_().intValue(); }
    public short m_7053_() { return m_8103_().shortValue(); }
    public byte m_7063_() { return m_8103_().byteValue(); }
    public double m_7061_() { return m_8103_().doubleValue(); }
    public float m_7057_() { return m_8103_().floatValue(); }

    @Override
    public int hashCode() { return m_8103_().hashCode(); }
    @Override
    public String toString() { return m_8103_().toString(); }
}
