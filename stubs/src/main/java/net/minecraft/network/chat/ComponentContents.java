// Stand-in for the host's ComponentContents: what a component shows before its siblings (literal text, a translation...).
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    ComponentContents EMPTY = new ComponentContents() {
        @Override public String toString() { return "empty"; }
    };
    ComponentContents f_237124_ = EMPTY;

    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> c) { return Optional.empty(); }
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> c, Style s) { return Optional.empty(); }
}
