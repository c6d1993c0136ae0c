/*
 * Shows the outcome of a fight from a ThreadResultPacket. The title follows the victory flag, the
 * grade is drawn large, an optional personal-best line follows, and four right-aligned rows show
 * time, parries, dodges and damage. A single continue button calls m_7379_. All layout is worked
 * out from the screen size on each render around a centre x and a clamped top.
 */
package dev.zenlalor.uprising.client.thread;

import dev.zenlalor.uprising.client.InkButton;
import dev.zenlalor.uprising.network.ThreadResultPacket;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Экран итогов боя. */
public final class ThreadResultScreen extends Screen {
    private final ThreadResultPacket result;
    private int age;

    public ThreadResultScreen(ThreadResultPacket result) {
        // The screen title key is picked from the victory flag and drawn later as f_96539_.
        super(Component.m_237115_(result.victory() ? "thread.result.victory" : "thread.result.defeat"));
        this.result = result;
    }

    @Override
    protected void m_7856_() {
        // The button is 160 wide and centred. Its y sits 98 below mid-screen but is capped at 34
        // from the bottom: on a screen 240 tall, min(206, 218) gives 206.
        m_142416_(new InkButton(f_96543_ / 2 - 80, Math.min(f_96544_ - 34, f_96544_ / 2 + 98), 160, 20,
                Component.m_237115_("thread.result.continue"), button -> m_7379_(), ""));
    }

    @Override
    public void m_86600_() {
        age++;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // top keeps the 199-pixel block centred but never above 20. For a height of 240, max(20,
        // 10) gives 20. half caps the panel at 180 each side and shrinks it on narrow screens: a
        // width of 300 gives min(180, 134) = 134.
        int cx = f_96543_ / 2, top = Math.max(20, f_96544_ / 2 - 110);
        int half = Math.min(180, f_96543_ / 2 - 16);
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xEC090A0E, 0xF2150C13);
        // The two lines at top+1 and top+198 frame the content drawn between them.
        g.m_280509_(cx - half, top + 1, cx + half, top + 2, 0xFF5C3F48);
        g.m_280509_(cx - half, top + 198, cx + half, top + 199, 0xFF5C3F48);

        ThreadHud.center(g, f_96539_, cx, top + 16, result.victory() ? 0xFFECD7A9 : 0xFFD1B8B8);
        ThreadHud.center(g, Component.m_237115_("god.name"), cx, top + 34, 0xFF9E8F92);

        // The grade is drawn at 4 times its size at top+51. The paired calls on g.m_280168_() keep
        // that change from reaching the later rows.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, top + 51, 0);
        g.m_280168_().m_85841_(4f, 4f, 1f);
        // An "S" grade gets its own colour; any other grade uses the default.
        g.m_280137_(f_96547_, result.grade(), 0, 0, result.grade().equals("S") ? 0xFFECC980 : 0xFFE4D7CC);
        g.m_280168_().m_85849_();

        if (result.personalBest()) {
            ThreadHud.center(g, Component.m_237115_("thread.result.best"), cx, top + 91, 0xFFE5C47E);
        }
        // Label and value columns sit symmetrically up to 140 from centre, pulled 18 inside the
        // panel's half-width.
        int tx = cx - Math.min(140, half - 18), vx = cx + Math.min(140, half - 18);
        row(g, tx, vx, top + 115, "thread.result.time", ThreadHud.clock(result.ticks()));
        row(g, tx, vx, top + 132, "thread.result.parries", Integer.toString(result.parries()));
        row(g, tx, vx, top + 149, "thread.result.dodges", Integer.toString(result.dodges()));
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale, with one
        // decimal digit.
        row(g, tx, vx, top + 166, "thread.result.damage", String.format(Locale.ROOT, "%.1f", result.damage()));
        // Called after the custom drawing so the continue button paints over the background and
        // text.
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    private void row(GuiGraphics g, int tx, int vx, int y, String key, String value) {
        g.m_280614_(f_96547_, Component.m_237115_(key), tx, y, 0xFFA99BA0, false);
        // The value's width is subtracted so it ends at vx, right-aligning all values.
        g.m_280056_(f_96547_, value, vx - f_96547_.m_92895_(value), y, 0xFFE8DDD0, false);
    }
}
