// Stand-in for the host's TitleScreen: the main menu with the game's buttons.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

// The main menu with the game's buttons. Singleplayer returns to the running world; the other buttons only
// report that they were pressed.
public class TitleScreen extends Screen {
    /** Where the menu buttons report; the start may replace it. */
    public static Consumer<String> MENU_ACTION = action -> System.out.println("[menu] " + action);
    /** COPYRIGHT_TEXT */
    public static final Component f_96713_ = Component.m_237113_("Copyright Mojang AB. Do not distribute!");

    /**
     * Only stored and returned by fading() in this stub; the game's title screen uses it to fade
     * the menu and panorama in.
     */
    private final boolean fading;

    public TitleScreen() {
        this(false);
    }

    public TitleScreen(boolean fading) {
        super(Component.m_237115_("narrator.screen.title"));
        this.fading = fading;
    }

    @Override
    protected void init() {
        int l = this.height / 4 + 48;
        int x = this.width / 2 - 100;
        m_142416_(Button.m_253074_(Component.m_237115_("menu.singleplayer"), b -> {
            MENU_ACTION.accept("singleplayer");
            if (f_96541_ != null) f_96541_.m_91152_(null);
        }).m_252987_(x, l, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.multiplayer"), b -> MENU_ACTION.accept("multiplayer"))
                .m_252987_(x, l + 24, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.online"), b -> MENU_ACTION.accept("online"))
                .m_252987_(x + 102, l + 48, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("fml.menu.mods"), b -> MENU_ACTION.accept("mods"))
                .m_252987_(x, l + 48, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("narrator.button.language"), b -> MENU_ACTION.accept("language"))
                .m_252987_(x - 24, l + 84, 20, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.options"), b -> MENU_ACTION.accept("options"))
                .m_252987_(x, l + 84, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.quit"), b -> MENU_ACTION.accept("quit"))
                .m_252987_(x + 102, l + 84, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("narrator.button.accessibility"), b -> MENU_ACTION.accept("accessibility"))
                .m_252987_(x + 204, l + 84, 20, 20).m_253136_());
        int w = f_96547_.m_92852_(f_96713_);
        m_142416_(Button.m_253074_(f_96713_, b -> MENU_ACTION.accept("credits"))
                .m_252987_(this.width - w - 2, this.height - 10, w, 10).m_253136_());
    }

    public boolean fading() { return fading; }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
