// Stand-in for Minecraft's net.minecraft.client.OptionInstance (the host is not served here).
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.value = initialValue;
    }

    public T m_231551_() { return value; }

    public void m_231514_(T value) { this.value = value; }

    @Override
    public String toString() { return caption; }
}
