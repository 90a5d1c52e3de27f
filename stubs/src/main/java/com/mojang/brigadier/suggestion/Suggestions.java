// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (the host is not served here).
package com.mojang.brigadier.suggestion;

import java.util.List;

import com.mojang.brigadier.context.StringRange;

/**
 * Lacks the getRange, isEmpty and merge methods of Brigadier's class.
 */
public class Suggestions {
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }
}
