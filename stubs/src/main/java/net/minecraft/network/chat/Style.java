// Stand-in for Minecraft's net.minecraft.network.chat.Style (the host is not served here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

public class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null);

    /**
     * Only the color and the five flags are kept. Minecraft's Style also carries click and hover
     * events, an insertion and a font, which this stub cannot set. Equals and hashCode cover these
     * six fields alone.
     */
    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color; this.bold = bold; this.italic = italic;
        this.underlined = underlined; this.strikethrough = strikethrough; this.obfuscated = obfuscated;
    }

    public Style m_131157_(ChatFormatting f) {
        Integer c = color;
        Boolean b = bold, i = italic, u = underlined, s = strikethrough, o = obfuscated;
        switch (f) {
            case OBFUSCATED -> o = true;
            case BOLD -> b = true;
            case STRIKETHROUGH -> s = true;
            case UNDERLINE -> u = true;
            case ITALIC -> i = true;
            case RESET -> { return f_131099_; }
            default -> c = f.m_126665_();
        }
        return new Style(c, b, i, u, s, o);
    }

    public Style m_131152_(ChatFormatting... formats) {
        Style out = this;
        for (ChatFormatting f : formats) out = out.m_131157_(f);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated));
    }
    @Override
    public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated); }
}
