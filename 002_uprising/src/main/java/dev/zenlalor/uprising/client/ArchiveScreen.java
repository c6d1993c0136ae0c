/*
 * Read-only, scrollable viewer for one of 13 text records, whose body and mark come from
 * translation keys built from the record number. Layout is recomputed from the screen size on each
 * layout pass, and the body is wrapped to the card width. The mouse wheel and keys move one shared
 * offset, which rendering reads to pick the visible lines and to place the scroll bar.
 */
package dev.zenlalor.uprising.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ArchiveScreen extends Screen {
    private final int record;
    private int left;
    private int top;
    private int cardWidth;
    private int visibleLines;
    private int scroll;
    private List<FormattedCharSequence> lines = List.of();
    private Component mark = Component.m_237119_();

    public ArchiveScreen(int record) {
        // floorMod wraps any input into 0 to 12, and the title shows it one-based in two digits,
        // e.g. 13 becomes 0 and is titled 01, while -1 becomes 12 and is titled 13.
        super(Component.m_237110_("yanr.lore.reader.title", String.format(Locale.ROOT, "%02d", Math.floorMod(record, 13) + 1)));
        this.record = Math.floorMod(record, 13);
    }

    @Override
    protected void m_7856_() {
        // The card is at most 430 wide and keeps 14 px margins on narrower screens, e.g. width 320
        // gives 292 starting at 14.
        cardWidth = Math.min(430, f_96543_ - 28);
        left = (f_96543_ - cardWidth) / 2;
        top = 14;
        // Counts the 11 px rows that fit below the header and above the button, at least one, e.g.
        // height 240 gives 10.
        visibleLines = Math.max(1, (f_96544_ - 128) / 11);
        lines = f_96547_.m_92923_(Component.m_237115_("yanr.tape." + record), cardWidth - 32);
        mark = Component.m_237115_("yanr.tape." + record + ".mark");
        // Clamps the kept offset to the new line count, so a resize cannot leave it past the end.
        scroll = Math.min(scroll, Math.max(0, lines.size() - visibleLines));
        m_142416_(new InkButton(left + cardWidth - 94, f_96544_ - 39, 82, 19,
                Component.m_237115_("yanr.lore.reader.close"), button -> m_7379_(), ""));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        // Closes itself once there is no client player or the player check fails.
        if (f_96541_.f_91074_ == null || !f_96541_.f_91074_.m_6084_()) m_7379_();
    }

    private void move(int amount) {
        // The offset stays between 0 and the line count minus the visible lines, e.g. 25 lines
        // with 10 visible allow 0 to 15; a short text pins it at 0.
        scroll = Math.max(0, Math.min(Math.max(0, lines.size() - visibleLines), scroll + amount));
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Wheel up (positive delta) moves back two lines.
        move(delta > 0 ? -2 : 2);
        return true;
    }

    // Arrow up/down scroll by a line, page up/down by a page.
    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 265) { move(-1); return true; }
        if (key == 264) { move(1); return true; }
        if (key == 266) { move(-visibleLines); return true; }
        if (key == 267) { move(visibleLines); return true; }
        // Other keys go to the base screen.
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x99030708);
        g.m_280509_(left, top, left + cardWidth, f_96544_ - 11, 0xf00c0b0c);
        g.m_280509_(left, top, left + cardWidth, top + 1, 0xff783f43);
        g.m_280509_(left, top, left + 2, f_96544_ - 11, 0xff783f43);
        g.m_280614_(f_96547_, Component.m_237115_("yanr.lore.reader.header"), left + 16, top + 12, 0xff9d7779, false);
        g.m_280614_(f_96547_, f_96539_, left + 16, top + 29, 0xffe0dace, false);
        g.m_280614_(f_96547_, mark, left + 16, top + 41, 0xff8d8f20, false);
        g.m_280509_(left + 16, top + 55, left + cardWidth - 16, top + 56, 0xff3b2c30);
        int y = top + 68;
        // Draws only the window that starts at scroll, stopping early at the last line.
        for (int i = scroll; i < Math.min(lines.size(), scroll + visibleLines); i++) {
            g.m_280649_(f_96547_, lines.get(i), left + 16, y, 0xffd0c9be, false);
            y += 11;
        }
        if (lines.size() > visibleLines) {
            // The bar's height is the track height times the visible share, at least 8, e.g. 10 of
            // 25 lines gives 110*10/25 = 44. Its position is the offset as a share of its range,
            // applied along the remaining 66 px.
            int barHeight = Math.max(8, visibleLines * 11 * visibleLines / lines.size());
            int barY = top + 68 + (visibleLines * 11 - barHeight) * scroll / Math.max(1, lines.size() - visibleLines);
            g.m_280509_(left + cardWidth - 10, barY, left + cardWidth - 8, barY + barHeight, 0xff96636a);
        }
        // Widgets are drawn by hand after the card, so the close button sits on top.
        for (Renderable widget : f_169369_)
            widget.m_88315_(g, mx, my, partial);
    }
}
