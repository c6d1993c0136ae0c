/*
 * Shows a fake death screen, then returns the player to the game with a breath sound and a status
 * message. One tick counter, delay, drives the timing: buttons unlock at 20, the escape check
 * passes from 60, and the screen wakes the player itself at AUTO_CLOSE. Pressing the title button
 * records a refusal, and the player wakes 30 ticks later. The init method rebuilds the buttons
 * from delay and the refusal state. If the local player is gone or dead, the screen closes without
 * the sound and message.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;

/**
 * A death screen that is not real.
 *
 * <p>Both buttons unlock after 20 ticks. Respawn wakes the player; the
 * title-screen button turns red, refuses, and wakes the player 30 ticks later.
 * The screen wakes the player on its own after {@code AUTO_CLOSE} ticks.</p>
 */
public final class FakeDeathScreen extends Screen {
    private static final int AUTO_CLOSE = 200;
    /**
     * Value shown as the score, fixed when the screen is made.
     */
    private final int tally;
    /**
     * Ticks counted in the tick method since the screen opened.
     */
    private int delay;
    /**
     * delay at the moment the title button was pressed, or -1 if it never was.
     */
    private int refused = -1;
    private Component cause;
    private Component score;
    private Button respawn;
    private Button title;

    public FakeDeathScreen(int tally) {
        super(Component.m_237115_("deathScreen.title"));
        this.tally = tally;
    }

    @Override
    protected void m_7856_() {
        // Clamping to 19 means buttons are always built locked and unlock on the next tick. A
        // later init also pulls the counter back, which pushes the escape and auto-close points
        // later.
        delay = Math.min(delay, 19);
        respawn = this.m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.respawn"), b -> wake())
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 4 + 72, 200, 20).m_253136_());
        title = this.m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.titleScreen"), b -> refuse())
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 4 + 96, 200, 20).m_253136_());
        // After the clamp above this is false, so unlocking always happens in the tick method at
        // delay 20.
        respawn.f_93623_ = title.f_93623_ = delay >= 20;
        // A refusal survives re-init: the title button keeps its red refusal text and stays
        // disabled.
        if (refused >= 0) {
            title.m_93666_(Component.m_237115_("patch.hell.fake_death.no").m_130940_(net.minecraft.ChatFormatting.DARK_RED));
            title.f_93623_ = false;
        }

        Component name = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? this.f_96541_.f_91074_.m_5446_() : Component.m_237113_("?");
        cause = Component.m_237110_("patch.hell.fake_death.cause", name);
        score = Component.m_237115_("deathScreen.score").m_130946_(": ")
                .m_7220_(Component.m_237113_(Integer.toString(tally)).m_130940_(net.minecraft.ChatFormatting.YELLOW));
    }

    private void refuse() {
        // Only the first press counts; storing delay lets the tick method time the wake 30 ticks
        // from it.
        if (refused >= 0) return;
        refused = delay;
        title.m_93666_(Component.m_237115_("patch.hell.fake_death.no").m_130940_(net.minecraft.ChatFormatting.DARK_RED));
        title.f_93623_ = false;
    }

    private void wake() {
        // wake first clears the client's screen. The sound and action-bar message follow only when
        // a local player exists.
        if (this.f_96541_ == null) return;
        this.f_96541_.m_91152_(null);
        if (this.f_96541_.f_91074_ != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(Uprising.SOUNDS.get("breath_close").get(), 1.0f, 0.9f));
            this.f_96541_.f_91074_.m_5661_(Component.m_237115_("patch.hell.fake_death.after")
                    .m_130944_(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC), true);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        delay++;
        // Unlocks exactly at tick 20; the title button stays locked if it was refused earlier.
        if (delay == 20) {
            respawn.f_93623_ = true;
            if (refused < 0) title.f_93623_ = true;
        }
        // The refusal check comes first. Example: a refusal at delay 25 wakes the player at delay
        // 55, before any auto-close.
        if (refused >= 0 && delay - refused >= 30) {
            wake();
        } else if (delay >= AUTO_CLOSE || this.f_96541_ == null || this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_6084_()) {
            // A player who really died just loses this screen, without the wake-up sound and message.
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null && !this.f_96541_.f_91074_.m_6084_()) {
                this.f_96541_.m_91152_(null);
            } else {
                wake();
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // A red gradient covers the screen. The title is drawn at double scale, so its x is halved
        // to stay centred.
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0x60500000, 0xA0803030);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(2.0f, 2.0f, 2.0f);
        g.m_280653_(this.f_96547_, this.m_96636_(), (this.f_96543_ / 2) / 2, 30, 0xFFFFFF);
        g.m_280168_().m_85849_();
        if (cause != null) g.m_280653_(this.f_96547_, cause, this.f_96543_ / 2, 85, 0xFFFFFF);
        if (score != null) g.m_280653_(this.f_96547_, score, this.f_96543_ / 2, 100, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_6913_() {
        // Returns true only from delay 60 on.
        return delay >= 60;
    }

    @Override
    public void m_7379_() {
        // Any close routed through here also gives the wake-up sound and message, the same as
        // pressing respawn.
        wake();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
