// Stand-in for the host's SharedSuggestionProvider: permission check and the suggest helpers for command arguments.
package net.minecraft.commands;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    boolean hasPermission(int level);

    default boolean m_6761_(int level) { return hasPermission(level); }

    /**
     * Returns an empty list in this stub, while Minecraft's interface leaves this method to each
     * implementer, so a source that does not override it offers no player names.
     */
    default Collection<String> getOnlinePlayerNames() { return List.of(); }

    /** True when input starts the text or any of its '_'-separated words ("ash" matches "deep_ash"). */
    static boolean matchesSubStr(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            i = text.indexOf('_', i);
            if (i < 0) return false;
        }
        return true;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : values) {
            if (matchesSubStr(remaining, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) values::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] values, SuggestionsBuilder builder) {
        return suggest(List.of(values), builder);
    }

    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder) { return suggest(values, builder); }

    static CompletableFuture<Suggestions> m_82981_(Stream<String> values, SuggestionsBuilder builder) { return suggest(values, builder); }

    static CompletableFuture<Suggestions> m_82967_(String[] values, SuggestionsBuilder builder) { return suggest(values, builder); }

    static boolean m_82949_(String input, String text) { return matchesSubStr(input, text); }
}
