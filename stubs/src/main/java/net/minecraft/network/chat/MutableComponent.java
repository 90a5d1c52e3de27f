// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the host is not served here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    // Literal text, or a translation key with its arguments. No language tables are loaded here,
    // so a translatable part reads as its key followed by its arguments.
    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text; this.translatable = translatable; this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, false, new Object[0]); }
    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(key, true, args); }

    public MutableComponent m_130938_(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.m_131157_(f); return this; }
    public MutableComponent m_130944_(ChatFormatting... fs) { style = style.m_131152_(fs); return this; }

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, translatable, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        if (translatable) {
            for (Object a : args) sb.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent m && text.equals(m.text) && translatable == m.translatable
                && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings));
    }
    @Override
    public int hashCode() { return (text.hashCode() * 31 + style.hashCode()) * 31 + siblings.hashCode(); }
    @Override
    public String toString() { return getString(); }
}
