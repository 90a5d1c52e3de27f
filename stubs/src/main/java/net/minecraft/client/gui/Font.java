// Stand-in for Minecraft's net.minecraft.client.gui.Font (the host is not served here).
package net.minecraft.client.gui;


import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/** Measures text with the default font's glyph advances; drawing puts nothing on screen. */
public class Font {
    public final int f_92710_ = 9;

    private static int advance(int c) {
        // Widths ignore style: the game's font adds one per bold glyph, and this stub never does.
        if ("i!:;.,'|".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        if ("It[] ".indexOf(c) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 5;
        if ("@~".indexOf(c) >= 0) return 7;
        return 6;
    }

    public int m_92895_(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += advance(text.charAt(i));
        return w;
    }

    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    public int m_92724_(FormattedCharSequence text) {
        // Any sequence that is not a Line measures 0 here, while the game measures every sequence.
        return text instanceof Line line ? m_92895_(line.text) : 0;
    }

    /** Greedy word wrap at the given width. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder cur = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = cur.length() == 0 ? word : cur + " " + word;
                // A single word wider than maxWidth stays whole on its own line here, where the
                // game's splitter breaks it.
                if (cur.length() > 0 && m_92895_(next) > maxWidth) {
                    lines.add(new Line(cur.toString()));
                    cur = new StringBuilder(word);
                } else {
                    cur = new StringBuilder(next);
                }
            }
            lines.add(new Line(cur.toString()));
        }
        return lines;
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    /** One wrapped line of text. */
    record Line(String text) implements FormattedCharSequence {
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
