// Stand-in for Minecraft's SharedSuggestionProvider (the game is not available here): filters candidate words for tab completion.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests each candidate whose text, or a part of it after an '_', starts with what was typed (ignoring case). */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (m_82949_(typed, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    static boolean m_82949_(String typed, String candidate) {
        int from = 0;
        while (!candidate.startsWith(typed, from)) {
            from = candidate.indexOf('_', from);
            if (from < 0) {
                return false;
            }
            from++;
        }
        return true;
    }
}
