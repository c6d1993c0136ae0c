// Stand-in for the host's Component: chat text (contents + style + siblings), resolved to a string through the lang table.
package net.minecraft.network.chat;

import com.google.gson.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();
    ComponentContents getContents();
    List<Component> getSiblings();
    FormattedCharSequence getVisualOrderText();

    @Override default <T> Optional<T> visit(ContentConsumer<T> c) {
        Optional<T> o = getContents().visit(c);
        if (o.isPresent()) return o;
        for (Component s : getSiblings()) { o = s.visit(c); if (o.isPresent()) return o; }
        return Optional.empty();
    }
    @Override default <T> Optional<T> visit(StyledContentConsumer<T> c, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> o = getContents().visit(c, style);
        if (o.isPresent()) return o;
        for (Component s : getSiblings()) { o = s.visit(c, style); if (o.isPresent()) return o; }
        return Optional.empty();
    }
    @Override default String getString() { return FormattedText.super.getString(); }
    default String getString(int max) {
        StringBuilder b = new StringBuilder();
        visit(s -> {
            int left = max - b.length();
            if (left <= 0) return Optional.of(Boolean.TRUE);
            b.append(s.length() <= left ? s : s.substring(0, left));
            return Optional.empty();
        });
        return b.toString();
    }
    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }
    default MutableComponent copy() { return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle()); }
    default List<Component> toFlatList() { return toFlatList(Style.EMPTY); }
    default List<Component> toFlatList(Style base) {
        List<Component> l = new ArrayList<>();
        visit((st, s) -> { if (!s.isEmpty()) l.add(literal(s).withStyle(st)); return Optional.empty(); }, base);
        return l;
    }

    static MutableComponent literal(String text) { return MutableComponent.create(new LiteralContents(text)); }
    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS)); }
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }
    static MutableComponent translatableWithFallback(String key, String fallback) { return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS)); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return MutableComponent.create(new TranslatableContents(key, fallback, args)); }
    static MutableComponent empty() { return MutableComponent.create(ComponentContents.EMPTY); }
    static Component nullToEmpty(String s) { return s != null ? literal(s) : CommonComponents.EMPTY; }

    // SRG names
    default ComponentContents m_214077_() { return getContents(); }
    default MutableComponent m_6881_() { return copy(); }
    static MutableComponent m_237113_(String text) { return literal(text); }
    static MutableComponent m_237115_(String key) { return translatable(key); }
    static MutableComponent m_237110_(String key, Object... args) { return translatable(key, args); }
    static MutableComponent m_237119_() { return empty(); }

    /** Component <-> JSON text, as in book pages and lore. */
    class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        public static String toJson(Component c) { return GSON.toJson(toJsonTree(c)); }
        public static JsonElement toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            ComponentContents cc = c.getContents();
            if (cc instanceof LiteralContents l) o.addProperty("text", l.text());
            else if (cc instanceof TranslatableContents t) {
                o.addProperty("translate", t.getKey());
                if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : t.getArgs()) {
                        if (a instanceof Component ac) with.add(toJsonTree(ac));
                        else if (a instanceof Number n) with.add(n);
                        else if (a instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            } else o.addProperty("text", "");
            Style s = c.getStyle();
            // Only the colour, the five flags and the insertion are written, so a font set on the
            // style is dropped; the game also writes the font and click and hover events.
            if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
            if (s.boldRaw() != null) o.addProperty("bold", s.boldRaw());
            if (s.italicRaw() != null) o.addProperty("italic", s.italicRaw());
            if (s.underlinedRaw() != null) o.addProperty("underlined", s.underlinedRaw());
            if (s.strikethroughRaw() != null) o.addProperty("strikethrough", s.strikethroughRaw());
            if (s.obfuscatedRaw() != null) o.addProperty("obfuscated", s.obfuscatedRaw());
            if (s.getInsertion() != null) o.addProperty("insertion", s.getInsertion());
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.getSiblings()) extra.add(toJsonTree(sib));
                o.add("extra", extra);
            }
            return o;
        }
        public static MutableComponent fromJson(String json) {
            if (json == null) return null;
            // Malformed JSON gives null here; the game throws JsonParseException.
            try { return fromJson(JsonParser.parseString(json)); } catch (JsonParseException e) { return null; }
        }
        /**
         * This does the same parse as fromJson, while the game parses this one leniently and
         * fromJson strictly.
         */
        public static MutableComponent fromJsonLenient(String json) { return fromJson(json); }
        public static MutableComponent fromJson(JsonElement e) {
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement x : e.getAsJsonArray()) {
                    MutableComponent c = fromJson(x);
                    if (out == null) out = c; else out.append(c);
                }
                // An empty array gives an empty component here, where the game throws
                // JsonParseException.
                return out == null ? empty() : out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) c = literal(o.get("text").getAsString());
            else if (o.has("translate")) {
                String key = o.get("translate").getAsString();
                String fb = o.has("fallback") ? o.get("fallback").getAsString() : null;
                Object[] args = TranslatableContents.NO_ARGS;
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        args[i] = a.isJsonPrimitive() ? a.getAsString() : fromJson(a);
                    }
                }
                c = translatableWithFallback(key, fb, args);
            } else c = empty();
            Style s = Style.EMPTY;
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                switch (en.getKey()) {
                    case "color" -> s = s.withColor(TextColor.parseColor(en.getValue().getAsString()));
                    case "bold" -> s = s.withBold(en.getValue().getAsBoolean());
                    case "italic" -> s = s.withItalic(en.getValue().getAsBoolean());
                    case "underlined" -> s = s.withUnderlined(en.getValue().getAsBoolean());
                    case "strikethrough" -> s = s.withStrikethrough(en.getValue().getAsBoolean());
                    case "obfuscated" -> s = s.withObfuscated(en.getValue().getAsBoolean());
                    case "insertion" -> s = s.withInsertion(en.getValue().getAsString());
                    // Other keys, such as font, clickEvent and hoverEvent, are skipped here, while
                    // the game reads them into the style.
                    default -> { }
                }
            }
            c.setStyle(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.append(fromJson(x));
            return c;
        }
        public static String m_130703_(Component c) { return toJson(c); }
        public static MutableComponent m_130701_(String json) { return fromJson(json); }
    }
}
