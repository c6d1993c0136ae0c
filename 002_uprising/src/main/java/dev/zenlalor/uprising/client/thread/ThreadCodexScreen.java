/*
 * Shows the trial catalogue sent by the server, one chapter tab at a time, with a scrolling list
 * and, on screens at least 480 wide, a details panel. Init rebuilds every widget from the chapter,
 * selection and scroll offset fields, and each click or key changes those fields and calls
 * m_232761_ to rebuild, so the fields are the only state that lasts. Starting a trial sends the
 * chat command "patch_god trial" with the selected id and closes the screen.
 */
package dev.zenlalor.uprising.client.thread;

import dev.zenlalor.uprising.client.InkButton;
import dev.zenlalor.uprising.network.ThreadCodexPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ThreadCodexScreen extends Screen {
    /**
     * The chapter index points into this list, which also fixes tab order; entries whose chapter
     * is not listed are never shown.
     */
    private static final List<String> CHAPTERS = List.of("ash", "glass", "loom", "silence", "storm", "crown");
    private static final int INK = 0xFF100E15;
    private static final int IVORY = 0xFFE9DEC9;
    private static final int GOLD = 0xFFE6C385;
    private static final int MUTED = 0xFFAA989F;
    private final ThreadCodexPacket catalogue;
    /**
     * Rebuilt on each init as the catalogue entries of the current chapter only.
     */
    private List<ThreadCodexPacket.Entry> entries = List.of();
    private int chapter;
    private int selected;
    /**
     * Index of the first visible row; it stays in 0..max(0, size - rows).
     */
    private int offset;
    private int rows;
    private int left;
    private int span;
    private int listWidth;

    public ThreadCodexScreen(ThreadCodexPacket catalogue) {
        super(Component.m_237115_("thread.codex.title"));
        this.catalogue = catalogue;
    }

    @Override
    protected void m_7856_() {
        // Centres a band at most 720 wide with at least 14 pixels of margin: width 1000 gives left
        // 140 and span 720, width 600 gives left 14 and span 572.
        left = Math.max(14, (f_96543_ - 720) / 2);
        span = f_96543_ - left * 2;
        // Narrow screens show the list only, without the details panel
        listWidth = f_96543_ >= 480 ? span * 53 / 100 : span;
        // Rows fit in 23-pixel steps and are held to 2..8: height 320 gives 187 / 23 = 8, height
        // 150 gives 0 and is raised to 2.
        rows = Math.min(8, Math.max(2, (f_96544_ - 133) / 23));
        entries = catalogue.entries().stream().filter(e -> e.chapter().equals(CHAPTERS.get(chapter))).toList();
        // Both clamps keep selection and scroll valid after a resize or a shorter list; an empty
        // list leaves both at 0.
        this.selected = Math.min(selected, Math.max(0, entries.size() - 1));
        this.offset = Math.max(0, Math.min(offset, Math.max(0, entries.size() - rows)));
        int tab = span / CHAPTERS.size();
        for (int i = 0; i < CHAPTERS.size(); i++) {
            final int index = i;
            // Each tab gets an equal share of the span, less 3 pixels as a gap.
            InkButton button = new InkButton(left + i * tab, 47, tab - 3, 20,
                    Component.m_237115_("thread.chapter." + CHAPTERS.get(i)), b -> {
                        this.chapter = index;
                        this.selected = 0;
                        this.offset = 0;
                        m_232761_();
                    }, "");
            // The tab of the current chapter has f_93623_ set to false, and every other tab true.
            button.f_93623_ = i != chapter;
            m_142416_(button);
        }
        // Only visible rows get buttons, row i at y = 78 + 23 * i, showing entry offset + i.
        for (int i = 0; i < rows && i + this.offset < entries.size(); i++) {
            int index = i + this.offset;
            var entry = entries.get(index);
            Component name = Component.m_237115_("thread.trial." + entry.id());
            if (!entry.grade().isEmpty())
                name = name.m_6881_().m_130946_("  \u00b7  " + entry.grade());
            if (selected == index)
                name = Component.m_237113_("\u203a ").m_7220_(name).m_130938_(s -> s.m_178520_(0xE6C385));
            InkButton button = new InkButton(left, 78 + i * 23, listWidth, 21, name, b -> {
                selected = index;
                m_232761_();
            }, Integer.toString(index + 1));
            if (selected == index)
                button.tint(GOLD);
            // Narrow screens have no details panel, so the lesson moves into a tooltip.
            if (f_96543_ < 480)
                button.m_257544_(Tooltip.m_257550_(Component.m_237115_("thread.lesson." + entry.lesson())));
            m_142416_(button);
        }
        // Arrows appear only when entries overflow the rows; they step the selection, and move()
        // scrolls to keep it visible.
        if (entries.size() > rows) {
            var previous = new InkButton(left, f_96544_ - 52, 26, 16, Component.m_237113_("\u2191"),
                    b -> move(-1), "");
            previous.f_93623_ = selected > 0;
            m_142416_(previous);
            var next = new InkButton(left + 29, f_96544_ - 52, 26, 16, Component.m_237113_("\u2193"),
                    b -> move(1), "");
            next.f_93623_ = selected < entries.size() - 1;
            m_142416_(next);
        }
        m_142416_(new InkButton(left, f_96544_ - 28, 90, 20, Component.m_237115_("gui.back"),
                b -> m_7379_(), ""));
        InkButton start = new InkButton(left + span - 174, f_96544_ - 28, 174, 20,
                Component.m_237115_("thread.codex.start"), b -> begin(), "");
        // Start needs an unlocked, enabled catalogue, a non-empty chapter and no active fight.
        start.f_93623_ = catalogue.unlocked() && catalogue.enabled() && !entries.isEmpty()
                && !ThreadClient.active();
        m_142416_(start);
    }

    private void begin() {
        // The same checks run again at click time, and a local player must exist to send the
        // command.
        if (!catalogue.unlocked() || !catalogue.enabled() || entries.isEmpty() || f_96541_ == null
                || f_96541_.f_91074_ == null)
            return;
        f_96541_.f_91074_.f_108617_.m_246623_("patch_god trial " + entries.get(selected).id());
        m_7379_();
    }

    private void move(int amount) {
        // Clamped to the list; with an empty list min gives -1 and max lifts it to 0.
        selected = Math.max(0, Math.min(entries.size() - 1, selected + amount));
        // Keep the selection inside the visible rows
        if (selected < offset)
            offset = selected;
        // Example: rows 4, offset 0, selection moving to 4 sets offset to 1.
        if (selected >= offset + rows)
            offset = selected - rows + 1;
        m_232761_();
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_UP) {
            move(-1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_DOWN) {
            move(1);
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // Any non-zero scroll moves one step, whatever its size; negative amounts move down.
        if (amount != 0)
            move(amount < 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xF50A0D12, 0xF61D0E18);
        graphics.m_280509_(left, 39, left + span, 40, 0xFF60434A);
        ThreadHud.center(graphics, f_96539_, f_96543_ / 2, 13, IVORY);
        ThreadHud.center(graphics, Component.m_237115_("god.name"), f_96543_ / 2, 27, MUTED);
        if (!entries.isEmpty() && f_96543_ >= 480)
            details(graphics, entries.get(selected));
        if (entries.isEmpty())
            ThreadHud.center(graphics, Component.m_237115_("thread.trial.missing"), f_96543_ / 2, 100, MUTED);
        // Priority: disabled, then locked, then in combat, else the party hint.
        String notice = !catalogue.enabled() ? "thread.trial.disabled"
                : !catalogue.unlocked() ? "thread.trial.locked"
                        : ThreadClient.active() ? "thread.codex.in_combat" : "thread.codex.party";
        int noticeY = f_96544_ - 44;
        if (f_96543_ >= 480)
            graphics.m_280614_(f_96547_, Component.m_237115_(notice), left + (entries.size() > rows ? 66 : 0),
                    noticeY, MUTED, false);
        else if (!catalogue.unlocked() || !catalogue.enabled()) {
            // Narrow screens show only the locked or disabled notice, cut to span - 62 and started
            // past the arrows.
            String shown = f_96547_.m_92854_(Component.m_237115_(notice), span - 62).getString();
            graphics.m_280056_(f_96547_, shown, left + 62, noticeY, MUTED, false);
        }
        super.m_88315_(graphics, mouseX, mouseY, partial);
    }

    private void details(GuiGraphics graphics, ThreadCodexPacket.Entry entry) {
        int x = left + listWidth + 18;
        int w = span - listWidth - 18;
        graphics.m_280509_(x - 7, 77, x + w, f_96544_ - 59, INK);
        graphics.m_280509_(x - 7, 77, x - 6, f_96544_ - 59, 0xFF63434D);
        graphics.m_280554_(f_96547_, Component.m_237115_("thread.trial." + entry.id()), x, 88, w - 8, GOLD);
        graphics.m_280554_(f_96547_, Component.m_237115_("thread.lesson." + entry.lesson()), x, 117, w - 10, IVORY);
        // Stats sit at 168 unless the screen is short: height 240 gives 127.
        int y = Math.min(f_96544_ - 113, 168);
        graphics.m_280614_(f_96547_, Component.m_237115_("thread.difficulty." + entry.difficulty()), x, y, 0xFFBF7A82, false);
        graphics.m_280614_(f_96547_,
                Component.m_237110_("thread.codex.target", ThreadHud.clock(entry.targetSeconds() * 20)), x, y + 15,
                MUTED, false);
        // A best time of 0 or less counts as unplayed.
        Component best = entry.bestTicks() > 0
                ? Component.m_237110_("thread.codex.best", ThreadHud.clock(entry.bestTicks()))
                : Component.m_237115_("thread.codex.unplayed");
        graphics.m_280614_(f_96547_, best, x, y + 30, IVORY, false);
        if (entry.wins() > 0)
            graphics.m_280614_(f_96547_, Component.m_237110_("thread.codex.wins", entry.wins()), x, y + 45, MUTED,
                    false);
    }
}
