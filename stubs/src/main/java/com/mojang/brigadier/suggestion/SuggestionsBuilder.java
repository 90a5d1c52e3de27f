// Stand-in for Brigadier's com.mojang.brigadier.suggestion.SuggestionsBuilder (the host is not served here).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.context.StringRange;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
        this.remaining = input.substring(start);
    }

    public String getRemaining() {
        return remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) {
            result.add(new Suggestion(StringRange.between(start, input.length()), text));
        }
        return this;
    }

    public Suggestions build() {
        if (result.isEmpty()) {
            return new Suggestions(StringRange.between(start, start), List.of());
        }
        int end = input.length();
        // Keeps insertion order and duplicates, whereas Brigadier's build drops duplicate texts
        // and sorts them ignoring case.
        return new Suggestions(StringRange.between(start, end), new ArrayList<>(result));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
