// Stand-in for the host's Font: fixed-width text (6 px a character, 9 px a line), measuring and word wrap.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures every visible character as 6 pixels, where Minecraft sums each glyph's own advance, so
 * widths, cuts and word wraps here follow character counts rather than real glyph sizes.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;
    public final int lineHeight = 9;

    public Font() {}

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : visibleLength(text) * CHAR_WIDTH;
    }
    public int width(String text) { return m_92895_(text); }

    /** width(FormattedText): components too */
    public int m_92852_(FormattedText text) { return text == null ? 0 : m_92895_(text.getString()); }
    public int width(FormattedText text) { return m_92852_(text); }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) { return text == null ? 0 : m_92895_(FormattedCharSequence.plainText(text)); }
    public int width(FormattedCharSequence text) { return m_92724_(text); }

    /** plainSubstrByWidth: the longest start of the text that fits. */
    public String m_92834_(String text, int maxWidth) { return m_92837_(text, maxWidth, false); }
    public String plainSubstrByWidth(String text, int maxWidth) { return m_92834_(text, maxWidth); }

    /** plainSubstrByWidth(text, width, tail): from the end when tail is set. */
    public String m_92837_(String text, int maxWidth, boolean tail) {
        int n = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.length() <= n) return text;
        return tail ? text.substring(text.length() - n) : text.substring(0, n);
    }

    /** substrByWidth */
    public FormattedText m_92854_(FormattedText text, int maxWidth) { return FormattedText.of(m_92834_(text.getString(), maxWidth)); }
    public FormattedText substrByWidth(FormattedText text, int maxWidth) { return m_92854_(text, maxWidth); }

    /** split: word-wrapped lines, breaking at new lines too. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        return out;
    }
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) { return m_92923_(text, maxWidth); }

    /** wordWrapHeight */
    public int m_92920_(String text, int maxWidth) { return wrap(text, maxWidth).size() * f_92710_; }
    public int wordWrapHeight(String text, int maxWidth) { return m_92920_(text, maxWidth); }

    /** isBidirectional */
    public boolean m_92718_() { return false; }

    /** Word wrap as plain strings. */
    public List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder cur = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (visibleLength(word) > perLine) {
                    if (cur.length() > 0) { lines.add(cur.toString()); cur.setLength(0); }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                int need = visibleLength(cur.toString()) + (cur.length() > 0 ? 1 : 0) + visibleLength(word);
                if (cur.length() > 0 && need > perLine) {
                    lines.add(cur.toString());
                    cur.setLength(0);
                }
                if (cur.length() > 0) cur.append(' ');
                cur.append(word);
            }
            lines.add(cur.toString());
        }
        return lines;
    }

    /** Characters drawn, leaving out section-sign format codes. */
    private static int visibleLength(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            if (Character.isLowSurrogate(c)) continue;
            n++;
        }
        return n;
    }
}
