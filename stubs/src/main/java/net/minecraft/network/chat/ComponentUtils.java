// Stand-in for the host's ComponentUtils: bracket wrapping and list formatting of components.
package net.minecraft.network.chat;

import java.util.Collection;
import java.util.function.Function;

public class ComponentUtils {
    public static MutableComponent wrapInSquareBrackets(Component c) { return Component.translatable("chat.square_brackets", c); }
    public static <T> MutableComponent formatList(Collection<? extends T> items, Function<T, Component> f) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (T t : items) {
            // The separator is unstyled here; the game's default ", " separator is grey.
            if (!first) out.append(Component.literal(", "));
            out.append(f.apply(t));
            first = false;
        }
        return out;
    }
}
