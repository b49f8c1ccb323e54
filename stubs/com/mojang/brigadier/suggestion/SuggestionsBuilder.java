// Stand-in for Brigadier's SuggestionsBuilder (the library is not available here): gathers completions for the text being typed.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) {
            result.add(new Suggestion(new StringRange(start, input.length()), text));
        }
        return this;
    }

    /**
     * Brigadier builds through Suggestions.create, which sorts suggestions case-insensitively and
     * drops duplicates; this stub keeps them in insertion order, duplicates included.
     */
    public Suggestions build() {
        return new Suggestions(new StringRange(start, input.length()), List.copyOf(result));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
