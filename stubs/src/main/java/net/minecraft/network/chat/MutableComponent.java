// Stand-in for the host's MutableComponent: a component you can append to and restyle.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents; this.siblings = siblings; this.style = style;
    }
    public static MutableComponent create(ComponentContents contents) { return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY); }

    @Override public ComponentContents getContents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Style getStyle() { return style; }
    public MutableComponent setStyle(Style s) { this.style = s; return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> f) { return setStyle(f.apply(style)); }
    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
    public MutableComponent withStyle(ChatFormatting... fs) { return setStyle(style.applyFormats(fs)); }
    public MutableComponent withStyle(ChatFormatting f) { return setStyle(style.applyFormat(f)); }

    /**
     * Rebuilt on every call in logical order; the game caches this and reorders it through the
     * current language.
     */
    @Override public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((st, s) -> { parts.add(FormattedCharSequence.forward(s, st)); return Optional.empty(); }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    public MutableComponent m_130946_(String text) { return append(text); }
    public MutableComponent m_7220_(Component c) { return append(c); }
    public MutableComponent m_130938_(UnaryOperator<Style> f) { return withStyle(f); }
    public MutableComponent m_130944_(ChatFormatting... fs) { return withStyle(fs); }
    public MutableComponent m_130940_(ChatFormatting f) { return withStyle(f); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && m.contents.equals(contents) && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return (contents.hashCode() * 31 + style.hashCode()) * 31 + siblings.hashCode(); }
    /**
     * Gives the plain text here; the game's toString shows the contents, style and siblings in
     * debug form.
     */
    @Override public String toString() { return getString(); }
}
