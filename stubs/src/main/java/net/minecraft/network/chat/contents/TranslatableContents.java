// Stand-in for the host's TranslatableContents: a translation key with arguments, resolved through Language with %s / %1$s.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key, fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }
    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }
    public String m_237508_() { return getKey(); }

    /** The translated text split into literal pieces and argument pieces. */
    private List<FormattedText> decompose() {
        Language lang = Language.getInstance();
        String format = fallback != null ? lang.getOrDefault(key, fallback) : lang.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            Matcher m = FORMAT.matcher(format);
            int next = 0, pos = 0;
            while (m.find(pos)) {
                if (m.start() > pos) parts.add(FormattedText.of(format.substring(pos, m.start())));
                String type = m.group(2), all = format.substring(m.start(), m.end());
                if ("%".equals(type) && "%%".equals(all)) parts.add(FormattedText.of("%"));
                else if ("s".equals(type)) {
                    String idx = m.group(1);
                    int i = idx != null ? Integer.parseInt(idx) - 1 : next++;
                    parts.add(arg(i));
                } else throw new IllegalArgumentException("Unsupported format: '" + all + "'");
                pos = m.end();
            }
            if (pos < format.length()) parts.add(FormattedText.of(format.substring(pos)));
        } catch (IllegalArgumentException e) {
            parts.clear();
            parts.add(FormattedText.of(format));
        }
        return parts;
    }
    private FormattedText arg(int i) {
        if (i < 0 || i >= args.length) throw new IllegalArgumentException("Invalid index " + i + " for " + key);
        Object o = args[i];
        return o instanceof Component c ? c : FormattedText.of(o == null ? "null" : o.toString());
    }

    @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> c) {
        // Decomposes afresh on every visit, while the game caches the parts and rebuilds them only
        // when the language instance changes.
        for (FormattedText p : decompose()) { Optional<T> o = p.visit(c); if (o.isPresent()) return o; }
        return Optional.empty();
    }
    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> c, Style s) {
        for (FormattedText p : decompose()) { Optional<T> o = p.visit(c, s); if (o.isPresent()) return o; }
        return Optional.empty();
    }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && t.key.equals(key) && java.util.Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
