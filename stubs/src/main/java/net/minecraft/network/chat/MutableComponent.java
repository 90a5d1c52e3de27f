// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the host is not served here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    // Literal text, or a translation key with its arguments, read through the Language table.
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
        StringBuilder sb = new StringBuilder();
        if (translatable) sb.append(translate(Language.m_128107_().m_6834_(text)));
        else sb.append(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    // The host's TranslatableContents: "%s" takes the next argument, "%2$s" the second, "%%" is a
    // percent sign; a template it cannot read (another conversion, a stray "%", an argument
    // missing) shows as it stands.
    private String translate(String template) {
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int next = 0;
        int from = 0;
        while (m.find(from)) {
            String before = template.substring(from, m.start());
            if (before.indexOf('%') >= 0) return template;
            out.append(before);
            String type = m.group(2);
            if ("%".equals(type) && m.group().equals("%%")) {
                out.append('%');
            } else if ("s".equals(type)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) return template;
                Object a = args[index];
                out.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            } else {
                return template;
            }
            from = m.end();
            if (from == template.length()) break;
        }
        String rest = template.substring(from);
        if (rest.indexOf('%') >= 0) return template;
        return out.append(rest).toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent m && text.equals(m.text) && translatable == m.translatable
                && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings));
    }
    /**
     * Minecraft's hash also takes in the translation arguments. This one leaves out the arguments
     * and the literal-or-translatable flag, so equal components still hash alike, but more unequal
     * ones collide.
     */
    @Override
    public int hashCode() { return (text.hashCode() * 31 + style.hashCode()) * 31 + siblings.hashCode(); }
    @Override
    public String toString() { return getString(); }
}
