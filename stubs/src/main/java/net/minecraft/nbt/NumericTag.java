// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (the host is not served here).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {}

    public abstract long m_7046_();
    public abstract int m_7047_();
    public abstract short m_7053_();
    public abstract byte m_7063_();
    public abstract double m_7061_();
    public abstract float m_7057_();
}
