// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion (the host is not served here).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
