// Stand-in for the host's FormattedCharSequence: styled text ready to draw, fed to a sink.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;
    FormattedCharSequence f_13691_ = EMPTY;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence codepoint(int cp, Style style) { return sink -> sink.accept(0, style, cp); }
    static FormattedCharSequence forward(String text, Style style) {
        return text.isEmpty() ? EMPTY : sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
    /**
     * Indexes passed to the sink are positions in the reversed string, not in text; Minecraft's
     * version reports each code point's position in the original text.
     */
    static FormattedCharSequence backward(String text, Style style) { return forward(new StringBuilder(text).reverse().toString(), style); }
    static FormattedCharSequence composite(FormattedCharSequence a, FormattedCharSequence b) { return sink -> a.accept(sink) && b.accept(sink); }
    static FormattedCharSequence composite(FormattedCharSequence... parts) { return composite(List.of(parts)); }
    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return parts.isEmpty() ? EMPTY : parts.size() == 1 ? parts.get(0) : sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }

    /** Stand-in helper: the plain characters of a sequence (what a screen drew). */
    static String plainText(FormattedCharSequence seq) {
        StringBuilder b = new StringBuilder();
        seq.accept((i, s, cp) -> { b.appendCodePoint(cp); return true; });
        return b.toString();
    }
}
