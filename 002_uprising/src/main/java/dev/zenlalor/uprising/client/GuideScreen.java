package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.Guide;
import dev.zenlalor.uprising.content.HellContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

/** The survivor's guide drawn as a two-page book: a front cover, a table
 *  of contents with live page numbers, and numbered chapters built from
 *  lang keys. Item lists are {@code @items} lines and recipe sketches are
 *  {@code @recipe} lines; the recipes chapter also draws every Uprising
 *  recipe found in the live recipe manager. Pages are dealt into two-page
 *  spreads each time the screen opens.
 **/
public final class GuideScreen extends Screen {

    /** Chapter order, which is the order chapters appear on screen. */
    static final String[] CHAPTERS = {
            "recipes"};

    // Book size in pixels.
    private static final int W = 340;
    private static final int H = 212;

    private static final int TOP = 16;        // first line of a page
    private static final int BOTTOM = 30;     // space kept for the page number
    /**
     * Usable height of one page in pixels: 212 - 16 - 30 = 166. Everything dealt onto a page is
     * measured against this.
     */
    private static final int CAP = H - TOP - BOTTOM;
    private static final int PAGE_W = 138;

    private static final int INK = 0xFF3A2E26;
    private static final int MUTED = 0xFF8A7A62;  // softened, for captions
    private static final int RED = 0xFF7A1414;
    private static final int SUB = 0xFF6B2A18;    // sub-headings
    private static final int LINK = 0xFF4A2A1A;   // contents entries
    private static final int LINK_HOVER = 0xFF9A1A1A;

    /** The spread the guide is opened to; reopening puts you back where you were. */
    private static int remembered;

    /**
     * Pages in book order. Page i shows on spread i / 2, on the left when i is even.
     */
    private final List<List<El>> pages = new ArrayList<>();
    /**
     * Zero-based page index of each chapter's first page, indexed like CHAPTERS. Chapters without
     * a title key keep 0.
     */
    private final int[] chapterPage = new int[CHAPTERS.length];
    /**
     * Refilled on every frame while the contents entries draw, so clicks hit only the entries on
     * the visible spread.
     */
    private final List<int[]> links = new ArrayList<>(); // x, y, w, h, chapter
    /** Items already drawn by an @recipe line; skipped by the recipe sweep. */
    private final Set<Item> shown = new HashSet<>();

    private List<El> cur;   // page being dealt
    private int used;

    private int spread;     // showing pages [spread*2, spread*2+1]
    private int x0, y0;

    private PageButton prev, next;
    private ItemStack hovered = ItemStack.EMPTY; // drawn last, above both pages

    public static void open() {
        Minecraft.getInstance().setScreen(new GuideScreen());
    }

    GuideScreen() {
        super(Component.translatable("item.uprising.survivor_guide"));
    }

    @Override
    protected void init() {
        x0 = (width - W) / 2;
        // Lifted 8 pixels to leave room for the Done button below, but never closer than 2 pixels
        // to the top.
        y0 = Math.max(2, (height - H) / 2 - 8);
        build();
        // The book is rebuilt on every init, including a resize, so the remembered spread is
        // clamped to the new page count. spreads() is at least 1, so the range is never empty.
        spread = Mth.clamp(remembered, 0, spreads() - 1);

        prev = addRenderableWidget(new PageButton(x0 + 16, y0 + H - 24, false, b -> turn(-1), true));
        next = addRenderableWidget(new PageButton(x0 + W - 16 - 23, y0 + H - 24, true, b -> turn(1), true));

        // The Done button is added only when it fits under the book: 4 pixels of gap, 20 of button
        // and 2 of margin.
        if (y0 + H + 26 <= height) {
            addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                    .bounds(width / 2 - 50, y0 + H + 4, 100, 20).build());
        }
        update();
    }

    /** The game keeps running while the guide is open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private int spreads() {
        // Two pages per spread, rounding up, e.g. 5 pages give 3 spreads. A book with no pages
        // still counts one spread, so clamps to spreads() - 1 never go negative.
        return Math.max(1, (pages.size() + 1) / 2);
    }

    private void turn(int d) {
        go(spread + d);
    }

    private void go(int s) {
        spread = Mth.clamp(s, 0, spreads() - 1);
        // Static, so it survives closing and reopening the screen for the rest of the session.
        remembered = spread;
        update();
    }

    private void update() {
        if (prev != null) prev.visible = spread > 0;
        if (next != null) next.visible = spread < spreads() - 1;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // GLFW key codes: left arrow and page up turn back; right arrow and page down turn
        // forward.
        if (key == 263 || key == 266) { turn(-1); return true; }
        if (key == 262 || key == 267) { turn(1); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta) {
        // Scrolling up turns back. The scroll is consumed even when delta is zero.
        if (delta != 0) turn(delta > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            for (int[] link : links) {
                if (mx >= link[0] && mx < link[0] + link[2]
                        && my >= link[1] && my < link[1] + link[3]) {
                    // Jumps to the spread holding the chapter's first page, e.g. page 5 lies on
                    // spread 2 with pages 4 and 5.
                    go(chapterPage[link[4]] / 2);
                    minecraft.getSoundManager().play(SimpleSoundInstance
                            .forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    // ── Building ──────────────────────────────────────────────────────────

    private void build() {
        // build() runs again on every init, so both the pages and the record of drawn recipes
        // start over.
        pages.clear();
        shown.clear();

        page();
        add(new Gap(18));
        add(new Big(Component.translatable("patch.guide.cover.title")));
        add(new Gap(8));
        add(new Icon(new ItemStack(HellContent.GUIDE.get())));
        add(new Gap(8));
        for (String para : I18n.get("patch.guide.cover.text").split("\n")) {
            if (para.isBlank()) add(new Gap(5));
            else text(para.strip(), MUTED, true);
        }

        page();
        add(new Title(Component.translatable("patch.guide.contents")));

        // Only chapters with a title key get a contents entry and pages. Numbering counts listed
        // chapters, so the numbers stay consecutive when one is left out.
        List<Integer> listed = new ArrayList<>();
        for (int i = 0; i < CHAPTERS.length; i++) {
            if (I18n.exists("patch.guide.ch." + CHAPTERS[i] + ".title")) listed.add(i);
        }
        int n = 1;
        for (int i : listed) {
            add(new Link(n++, Component.translatable("patch.guide.ch." + CHAPTERS[i] + ".title"), i));
        }

        for (int i : listed) {
            page();
            // Recorded before the title is added, so it points at the chapter's own first page.
            chapterPage[i] = pages.size() - 1;
            add(new Title(Component.translatable("patch.guide.ch." + CHAPTERS[i] + ".title")));
            String key = "patch.guide.ch." + CHAPTERS[i] + ".text";
            if (I18n.exists(key)) {
                for (String para : I18n.get(key).split("\n")) paragraph(para);
            }
            // The recipe index is filled from the live recipe manager and kept
            // apart from the hand-written text.
            if ("recipes".equals(CHAPTERS[i])) everyRecipe();
        }
    }

    /** Start a fresh page. */
    private void page() {
        cur = new ArrayList<>();
        pages.add(cur);
        used = 0;
    }

    private void add(El e) {
        add(e, e.h);
    }

    /** Add with an explicit space requirement, so a heading is never stranded
     *  at the foot of a page. */
    private void add(El e, int need) {
        // A page never starts with blank space: a gap is dropped on an empty page.
        if (e instanceof Gap && used == 0) return;
        // need may exceed the element's own height to reserve room for what follows, but only e.h
        // is counted as used. An element taller than CAP still goes onto an empty page rather than
        // opening pages forever.
        if (used > 0 && used + need > CAP) page();
        // A gap that forced a page break is dropped too, so the new page starts on content.
        if (e instanceof Gap && used == 0) return;
        cur.add(e);
        used += e.h;
    }

    /** One authored line. Prefixed lines are directives, not prose. */
    private void paragraph(String raw) {
        String p = raw.strip();
        if (p.isEmpty()) {
            add(new Gap(5));
            return;
        }
        if (p.startsWith("@items")) {
            // Text after "@items" lists the stacks. They are dealt in rows of 7, e.g. 16 stacks
            // give rows of 7, 7 and 2. Seven 19-pixel slots take 133 pixels, which fits PAGE_W.
            List<ItemStack> all = Guide.stacks(p.substring(6));
            for (int i = 0; i < all.size(); i += 7) {
                add(new Icons(all.subList(i, Math.min(all.size(), i + 7))));
            }
            return;
        }
        if (p.startsWith("@recipe")) {
            // Ids after "@recipe" are split on whitespace or commas. Empty tokens are skipped and
            // unknown ids are ignored.
            for (String id : p.substring(7).trim().split("[\\s,]+")) {
                if (id.isEmpty()) continue;
                Item item = Guide.item(id);
                if (item != null) recipe(item);
            }
            return;
        }
        if (p.startsWith("##")) {
            Sub s = new Sub(Component.literal(p.substring(2).strip()));
            // Reserves 13 + 22 = 35 pixels, so the sub-heading moves to the next page with at
            // least two lines of what follows.
            add(s, s.h + 22); // keep a sub-heading with at least a little of what follows
            return;
        }
        text(p, INK, false);
        add(new Gap(3));
    }

    /** Wrap a paragraph; bullets hang their overflow under the text so the
     *  list reads as one thought rather than a run of hyphens. */
    private void text(String p, int color, boolean centred) {
        // Any line starting with "•" or "-" becomes a bullet. It is wrapped 9 pixels narrower and
        // every line is indented 9, but only the first line gets the dot.
        boolean bullet = p.startsWith("•") || p.startsWith("-");
        if (bullet) {
            String rest = p.substring(1).strip();
            List<FormattedCharSequence> lines = font.split(Component.literal(rest), PAGE_W - 9);
            for (int i = 0; i < lines.size(); i++) {
                add(new Line(lines.get(i), color, 9, i == 0, false));
            }
            return;
        }
        for (FormattedCharSequence l : font.split(Component.literal(p), PAGE_W)) {
            add(new Line(l, color, 0, false, centred));
        }
    }

    // ── Recipes ───────────────────────────────────────────────────────────

    private void recipe(Item item) {
        // Marked before the lookup, so the later sweep skips this item whether or not a recipe is
        // found. Only items drawn before the sweep runs are skipped.
        shown.add(item);
        Recipe<?> r = recipeFor(item);
        if (r != null) {
            add(new Craft(r, out(r)));
        } else {
            // No recipe: say where the item comes from instead.
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            String key = id == null ? "" : "patch.guide.source." + id.getPath();
            String where = I18n.exists(key) ? I18n.get(key) : I18n.get("patch.guide.source.none");
            // The width matches the text column, which starts 23 pixels in beside the slot.
            add(new Source(new ItemStack(item), font.split(Component.literal(where), PAGE_W - 24)));
        }
        add(new Gap(4));
    }

    /** Sweep the recipe manager for every Uprising item not drawn yet and
     *  draw one recipe for each, sorted by item id. */
    private void everyRecipe() {
        if (minecraft == null || minecraft.level == null) return;
        Map<Item, Recipe<?>> best = new LinkedHashMap<>();
        for (Recipe<?> r : minecraft.level.getRecipeManager().getRecipes()) {
            ItemStack out = out(r);
            // Results that are empty, including results that failed to resolve, are skipped, and
            // so are items already drawn.
            if (out.isEmpty() || shown.contains(out.getItem())) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(out.getItem());
            if (id == null || !"uprising".equals(id.getNamespace())) continue;
            // When two recipes make the same item, prefer the higher-scoring one.
            Recipe<?> old = best.get(out.getItem());
            // With equal scores the recipe seen first is kept.
            if (old != null && score(r) <= score(old)) continue;
            best.put(out.getItem(), r);
        }
        // With no level loaded the method returns before this, so the "none" text appears only
        // when a level exists and nothing is left to draw.
        if (best.isEmpty()) {
            text(I18n.get("patch.guide.recipes.none"), MUTED, false);
            return;
        }
        best.entrySet().stream()
                .sorted(Comparator.comparing(e -> String.valueOf(ForgeRegistries.ITEMS.getKey(e.getKey()))))
                .forEach(e -> {
                    add(new Craft(e.getValue(), out(e.getValue())));
                    add(new Gap(4));
                });
    }

    /** Highest-scoring recipe that makes {@code item}: crafting over cooking
     *  over the rest, and Uprising recipes over another mod's. */
    private Recipe<?> recipeFor(Item item) {
        if (minecraft == null || minecraft.level == null) return null;
        Recipe<?> best = null;
        // Starts below the lowest score, so any matching recipe wins. Ties keep the first one the
        // manager yields.
        int bestScore = -1;
        for (Recipe<?> r : minecraft.level.getRecipeManager().getRecipes()) {
            if (!out(r).is(item)) continue;
            int s = score(r);
            if (s > bestScore) { best = r; bestScore = s; }
        }
        return best;
    }

    private static int score(Recipe<?> r) {
        // Crafting 3, cooking 2, anything else 1. The +4 for the uprising namespace gives a range
        // of 1 to 7, so any Uprising recipe outranks any other mod's, e.g. Uprising smelting
        // scores 6 and another mod's crafting scores 3.
        int s = r.getType() == RecipeType.CRAFTING ? 3
                : r instanceof AbstractCookingRecipe ? 2 : 1;
        return "uprising".equals(r.getId().getNamespace()) ? s + 4 : s;
    }

    /** The recipe's result, or an empty stack when it has none or fails. */
    private ItemStack out(Recipe<?> r) {
        // Expects a loaded level. Every caller either checks for one first or only has recipes
        // because one exists.
        try {
            RegistryAccess ra = minecraft.level.registryAccess();
            ItemStack s = r.getResultItem(ra);
            return s == null ? ItemStack.EMPTY : s;
        } catch (RuntimeException e) {
            return ItemStack.EMPTY;
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g);
        // Both are refilled while the pages draw below, so nothing from the previous frame carries
        // over.
        hovered = ItemStack.EMPTY;
        links.clear();

        int mid = x0 + W / 2;

        // Vellum: cream with a slight vignette so the spine reads as a fold.
        g.fill(x0 - 5, y0 - 5, x0 + W + 5, y0 + H + 5, 0xFF140B08);
        g.fill(x0 - 3, y0 - 3, x0 + W + 3, y0 + H + 3, 0xFF3A1E14);
        g.fill(x0 + 1, y0 + 2, mid, y0 + H - 1, 0xFFB9AB8C);
        g.fill(mid, y0 + 2, x0 + W - 1, y0 + H - 1, 0xFFB9AB8C);
        g.fill(x0 + 3, y0 + 3, mid, y0 + H - 3, 0xFFE6DABF);
        g.fill(mid, y0 + 3, x0 + W - 3, y0 + H - 3, 0xFFE9DEC4);
        for (int i = 0; i < 12; i++) {
            // Darkens toward the spine. On the left, alpha runs from 60 at the fold to 5. On the
            // right it is half that, 30 down to 2 with integer division.
            g.fill(mid - 1 - i, y0 + 3, mid - i, y0 + H - 3, (12 - i) * 5 << 24);
            g.fill(mid + i, y0 + 3, mid + 1 + i, y0 + H - 3, (12 - i) * 5 / 2 << 24);
        }
        // Stitching down the spine.
        for (int y = y0 + 9; y < y0 + H - 10; y += 9) {
            g.fill(mid - 1, y, mid + 1, y + 4, 0xFF8E1B1B);
        }
        // A few flecks keep it from reading as a ruled form.
        g.fill(x0 + 40, y0 + 120, x0 + 52, y0 + 126, 0x14000000);
        g.fill(x0 + W - 70, y0 + 30, x0 + W - 61, y0 + 33, 0x10000000);

        for (int side = 0; side < 2; side++) {
            int index = spread * 2 + side;
            // An odd final page leaves the right side blank.
            if (index >= pages.size()) continue;
            int px = side == 0 ? x0 + 18 : mid + 14;
            int py = y0 + TOP;
            for (El e : pages.get(index)) {
                e.render(g, px, py, mx, my);
                py += e.h;
            }
            String num = String.valueOf(index + 1);
            g.drawString(font, num, (side == 0 ? x0 + W / 4 : mid + W / 4) - font.width(num) / 2,
                    y0 + H - 20, MUTED, false);
        }

        // Buttons draw after the pages so they sit on top of them.
        super.render(g, mx, my, pt);
        // Tooltips last so they draw over the next page.
        if (!hovered.isEmpty()) g.renderTooltip(font, hovered, mx, my);
    }

    /** Draws a stack and remembers it for the tooltip when hovered. */
    private void item(GuiGraphics g, ItemStack s, int x, int y, int mx, int my) {
        if (s.isEmpty()) return;
        g.renderItem(s, x, y);
        g.renderItemDecorations(font, s, x, y);
        if (mx >= x && mx < x + 16 && my >= y && my < y + 16) hovered = s;
    }

    private static void slot(GuiGraphics g, int x, int y, int size) {
        // Dark border, light inner edge, then the fill.
        g.fill(x, y, x + size, y + size, 0xFF8C7C5F);
        g.fill(x + 1, y + 1, x + size, y + size, 0xFFF3EBD6);
        g.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFFD3C5A6);
    }

    /** One stack to show for a (possibly tag-driven) ingredient, cycling
     *  through the tag so the page does not only ever show the first member. */
    private static ItemStack shownOf(Ingredient ing) {
        if (ing == null || ing.isEmpty()) return ItemStack.EMPTY;
        ItemStack[] all = ing.getItems();
        if (all.length == 0) return ItemStack.EMPTY;
        // Shows a different tag member each second, e.g. a 3-item tag repeats every 3 seconds.
        return all[(int) (Util.getMillis() / 1000 % all.length)];
    }

    // ── Page elements ─────────────────────────────────────────────────────

    /** Measured in pixels: text wraps, so line counts are not fixed. */
    private abstract static class El {
        /**
         * Fixed at construction. Paging in add() and the y step in render() both use it, so it
         * must cover everything the element draws.
         */
        final int h;

        El(int h) {
            this.h = h;
        }

        abstract void render(GuiGraphics g, int x, int y, int mx, int my);
    }

    private static final class Gap extends El {
        Gap(int h) {
            super(h);
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
        }
    }

    private final class Line extends El {
        final FormattedCharSequence text;
        final int color, indent;
        final boolean dot, centred;

        Line(FormattedCharSequence text, int color, int indent, boolean dot, boolean centred) {
            super(10);
            this.text = text;
            this.color = color;
            this.indent = indent;
            this.dot = dot;
            this.centred = centred;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            if (dot) g.fill(x + 2, y + 3, x + 5, y + 6, RED);
            int tx = centred ? x + (PAGE_W - font.width(text)) / 2 : x + indent;
            g.drawString(font, text, tx, y, color, false);
        }
    }

    private final class Title extends El {
        final Component text;

        Title(Component text) {
            super(17);
            this.text = text;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            List<FormattedCharSequence> l = font.split(text.copy().withStyle(s -> s.withBold(true)), PAGE_W);
            // Only the first wrapped line is drawn. Longer titles are cut off.
            if (!l.isEmpty()) g.drawString(font, l.get(0), x, y, RED, false);
            g.fill(x, y + 11, x + PAGE_W, y + 12, 0x667A1414);
        }
    }

    /** The cover title: big enough that the book announces itself. */
    private final class Big extends El {
        final Component text;

        Big(Component text) {
            super(34);
            this.text = text;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            // Wraps at 98 unscaled pixels, about 137 once scaled by 1.4. At most two lines are
            // drawn, each centred on the page middle by a negative x offset.
            List<FormattedCharSequence> l = font.split(text.copy().withStyle(s -> s.withBold(true)), PAGE_W - 40);
            g.pose().pushPose();
            g.pose().translate(x + PAGE_W / 2f, y, 0);
            g.pose().scale(1.4f, 1.4f, 1f);
            for (int i = 0; i < Math.min(2, l.size()); i++) {
                g.drawString(font, l.get(i), -font.width(l.get(i)) / 2, i * 11, RED, false);
            }
            g.pose().popPose();
        }
    }

    private final class Sub extends El {
        final Component text;

        Sub(Component text) {
            super(13);
            this.text = text;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            List<FormattedCharSequence> l = font.split(text.copy().withStyle(s -> s.withBold(true)), PAGE_W);
            if (!l.isEmpty()) g.drawString(font, l.get(0), x, y + 2, SUB, false);
        }
    }

    /** Contents entry: numbered chapter and the page it lives on. */
    private final class Link extends El {
        final int number, chapter;
        final Component text;

        Link(int number, Component text, int chapter) {
            super(11);
            this.number = number;
            this.text = text;
            this.chapter = chapter;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            boolean over = mx >= x && mx < x + PAGE_W && my >= y && my < y + 11;
            String page = String.valueOf(chapterPage[chapter] + 1);
            Component label = Component.literal(number + ". ").append(text);
            // Leaves room for the page number plus 6 pixels, and draws only the first line.
            List<FormattedCharSequence> l = font.split(label, PAGE_W - font.width(page) - 6);
            if (!l.isEmpty()) g.drawString(font, l.get(0), x, y, over ? LINK_HOVER : LINK, false);
            g.drawString(font, page, x + PAGE_W - font.width(page), y, MUTED, false);
            if (over) g.fill(x, y + 9, x + PAGE_W, y + 10, 0x559A1A1A);
            // Stores the chapter's index into CHAPTERS, not the displayed number, because
            // mouseClicked looks up chapterPage with it.
            links.add(new int[]{x, y, PAGE_W, 11, chapter});
        }
    }

    /** A single item drawn at double size. */
    private final class Icon extends El {
        final ItemStack stack;

        Icon(ItemStack stack) {
            super(36);
            this.stack = stack;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            int ix = x + PAGE_W / 2 - 16;
            g.pose().pushPose();
            g.pose().translate(ix, y, 0);
            g.pose().scale(2f, 2f, 1f);
            g.renderItem(stack, 0, 0);
            g.pose().popPose();
            // The hit box is 32 pixels to match the 2x scale, which is why this does not go
            // through item() and its 16-pixel box.
            if (mx >= ix && mx < ix + 32 && my >= y && my < y + 32) hovered = stack;
        }
    }

    private final class Icons extends El {
        final List<ItemStack> stacks;

        Icons(List<ItemStack> stacks) {
            super(22);
            // Copied because the caller passes a subList view of a temporary list.
            this.stacks = new ArrayList<>(stacks);
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            // Centres the row at 19 pixels per slot: an 18-pixel slot plus a 1-pixel gap.
            int sx = x + (PAGE_W - stacks.size() * 19) / 2;
            for (ItemStack s : stacks) {
                slot(g, sx, y, 18);
                item(g, s, sx + 1, y + 1, mx, my);
                sx += 19;
            }
        }
    }

    /** The fallback for recipe-less items: stack, name, and where it comes from. */
    private final class Source extends El {
        final ItemStack stack;
        final List<FormattedCharSequence> lines;

        Source(ItemStack stack, List<FormattedCharSequence> lines) {
            // 12 pixels for the name plus 10 per source line, never below 22 so the 18-pixel slot
            // fits, e.g. 3 lines give 42.
            super(Math.max(22, 12 + lines.size() * 10));
            this.stack = stack;
            this.lines = lines;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            slot(g, x, y, 18);
            item(g, stack, x + 1, y + 1, mx, my);
            List<FormattedCharSequence> name = font.split(
                    stack.getHoverName().copy().withStyle(s -> s.withBold(true)), PAGE_W - 24);
            if (!name.isEmpty()) g.drawString(font, name.get(0), x + 23, y, INK, false);
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(font, lines.get(i), x + 23, y + 11 + i * 10, MUTED, false);
            }
        }
    }

    /** A recipe drawn as a crafting grid with a pixel arrow to the result.
     *  Cooking and single-item recipes fill only the centre slot; shaped
     *  recipes up to 3x3 keep their shape; anything else is laid out in
     *  list order. */
    private final class Craft extends El {
        final ItemStack out, station;
        final Ingredient[] grid = new Ingredient[9];
        final boolean single;

        Craft(Recipe<?> r, ItemStack out) {
            // Fixed height: a 12-pixel name line, a 54-pixel grid and 2 pixels spare.
            super(68);
            this.out = out;
            ItemStack st;
            try {
                st = r.getToastSymbol();
            } catch (RuntimeException e) {
                st = ItemStack.EMPTY;
            }
            // Drawn above the arrow when present. A failure or null shows no station.
            this.station = st == null ? ItemStack.EMPTY : st;
            NonNullList<Ingredient> list = r.getIngredients();
            single = r instanceof AbstractCookingRecipe || r instanceof SingleItemRecipe;
            if (single) {
                // Cooking and single-item recipes show only their first ingredient, in the centre
                // slot.
                grid[4] = list.isEmpty() ? null : list.get(0);
            } else if (r instanceof IShapedRecipe<?> sr
                    && sr.getRecipeWidth() <= 3 && sr.getRecipeHeight() <= 3) {
                // Maps shaped positions onto the 3-wide grid, e.g. for width 2, ingredient 2 goes
                // to row 1, column 0, which is slot 3. The max(1) guards against division by zero
                // for a zero width.
                int w = Math.max(1, sr.getRecipeWidth());
                for (int i = 0; i < list.size() && i < 9; i++) {
                    grid[(i / w) * 3 + i % w] = list.get(i);
                }
            } else {
                // Shapeless, or larger than 3x3: ingredients in list order.
                for (int i = 0; i < list.size() && i < 9; i++) grid[i] = list.get(i);
            }
        }

        @Override
        void render(GuiGraphics g, int x, int y, int mx, int my) {
            // Grid at a fixed spot; the arrow and the result sit to its right.
            int left = x + 14;

            List<FormattedCharSequence> name = font.split(
                    out.getHoverName().copy().withStyle(s -> s.withBold(true)), PAGE_W);
            if (!name.isEmpty()) {
                g.drawString(font, name.get(0), x + (PAGE_W - font.width(name.get(0))) / 2, y, INK, false);
            }
            int gy = y + 12;

            for (int i = 0; i < 9; i++) {
                if (single && i != 4) continue;
                int sx = left + (i % 3) * 18;
                int sy = gy + (i / 3) * 18;
                slot(g, sx, sy, 18);
                item(g, shownOf(grid[i]), sx + 1, sy + 1, mx, my);
            }

            // Arrow drawn in pixels: a shaft and a five-column head.
            int ax = left + 59, ay = gy + 25;
            if (!station.isEmpty()) item(g, station, ax + 2, gy + 1, mx, my);
            g.fill(ax, ay, ax + 14, ay + 3, INK);
            // Five 1-pixel columns of height 9, 7, 5, 3 and 1 taper to the point.
            for (int i = 0; i < 5; i++) g.fill(ax + 13 + i, ay - 3 + i, ax + 14 + i, ay + 6 - i, INK);

            // A 26-pixel result slot. The 16-pixel item sits 5 pixels in, centred.
            slot(g, left + 84, gy + 14, 26);
            item(g, out, left + 89, gy + 19, mx, my);
        }
    }

}
