/*
 * Shows a full-screen progress display for one of three modes (0 restore, 1 save, any other value
 * corrupt), with a title, a grey file name, a bar and a percentage. Each tick increments a
 * counter, and the static percent method turns that counter into the shown figure. The screen
 * calls m_7379_ by itself 120 ticks after its duration ends, and its two boolean overrides both
 * return false.
 */
package dev.zenlalor.uprising.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class BackupScreen extends Screen {
    private final int mode; // 0 restore, 1 save, 2 corrupt
    private final int duration;
    private final String file;
    private int ticks;

    public BackupScreen(int mode, int duration, String file) {
        super(Component.m_237115_(titleKey(mode)));
        this.mode = mode;
        // Flooring the duration at 20 keeps percent from dividing by zero and gives every run at
        // least 20 ticks of progress.
        this.duration = Math.max(20, duration);
        this.file = file == null ? "" : file;
    }

    private static String titleKey(int mode) {
        return switch (mode) {
            case 0 -> "patch.hell.backup.screen.restore";
            case 1 -> "patch.hell.backup.screen.save";
            default -> "patch.hell.backup.screen.corrupt";
        };
    }

    /**
     * For example, ticks 50 and duration 100 give raw 0.5: save shows 52, corrupt shows min(63,
     * 70) = 63, and restore shows 52 except while raw is between 0.72 and 0.80, where it holds at
     * 41. Save and restore reach 100 at raw of about 0.962, and corrupt stops at 63 from raw 0.45
     * onward.
     */
    public static int percent(int mode, int ticks, int duration) {
        float raw = Mth.m_14036_((float) ticks / duration, 0f, 1f);
        if (mode == 2) {
            return Math.min(63, (int) (raw * 140f));
        }
        if (mode == 0 && raw > 0.72f && raw < 0.80f) {
            return 41;
        }
        return Math.min(100, (int) (raw * 104f));
    }

    @Override
    public void m_86600_() {
        ticks++;
        if (ticks > duration + 120) m_7379_();
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float a) {
        m_280039_(g);
        int x = f_96543_ / 2;
        int y = f_96544_ / 2;
        int pct = percent(mode, ticks, duration);
        g.m_280653_(f_96547_, f_96539_, x, y - 34, 0xFFFFFF);
        g.m_280653_(f_96547_, Component.m_237113_(file), x, y - 20, 0x808080);
        int w = 182;
        int l = x - w / 2;
        int t = y - 4;
        g.m_280509_(l - 1, t - 1, l + w + 1, t + 6, 0xFF000000);
        g.m_280509_(l, t, l + w, t + 5, 0xFF2A2A2A);
        // The bar is 182 pixels wide, so 52 percent fills (int) 94.64 = 94 pixels.
        int fill = (int) (w * pct / 100f);
        g.m_280509_(l, t, l + fill, t + 5, mode == 2 ? 0xFF8A1A1A : 0xFF80C060);
        g.m_280653_(f_96547_, Component.m_237113_(pct + "%"), x, y + 8, 0xC0C0C0);
        if (mode == 0 && pct >= 100) {
            g.m_280653_(f_96547_, Component.m_237115_("patch.hell.backup.screen.wait"), x, y + 22, 0x808080);
        }
        // Once a third of the duration has passed, the error line is hidden 3 ticks in every 12,
        // and on ticks divisible by 7 it is shifted 2 pixels to the right.
        if (mode == 2 && ticks > duration / 3 && (ticks / 3) % 4 != 0) {
            g.m_280653_(f_96547_, Component.m_237115_("patch.hell.backup.screen.error"),
                    x + (ticks % 7 == 0 ? 2 : 0), y + 22, 0xAA3030);
        }
    }
}
