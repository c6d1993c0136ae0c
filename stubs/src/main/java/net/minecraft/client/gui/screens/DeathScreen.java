// Stand-in for the host's DeathScreen: "You Died!" with respawn and title-screen buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    /** Called by "Respawn"; the start sets it to respawn the player on the server. */
    public static Runnable RESPAWN = () -> System.out.println("[death] respawn");

    private final Component causeOfDeath;
    private final boolean hardcore;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.m_237115_(hardcore ? "deathScreen.title.hardcore" : "deathScreen.title"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
    }

    @Override
    protected void init() {
        m_142416_(Button.m_253074_(Component.m_237115_(hardcore ? "deathScreen.spectate" : "deathScreen.respawn"), b -> {
            RESPAWN.run();
            if (f_96541_ != null) f_96541_.m_91152_(null);
        }).m_252987_(this.width / 2 - 100, this.height / 4 + 72, 200, 20).m_253136_());
        // Goes straight to the title screen, unlike Minecraft, which leaves the world first and,
        // outside hardcore, asks to confirm.
        m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.titleScreen"), b -> {
            if (f_96541_ != null) f_96541_.m_91152_(new TitleScreen());
        }).m_252987_(this.width / 2 - 100, this.height / 4 + 96, 200, 20).m_253136_());
    }

    public Component causeOfDeath() { return causeOfDeath; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280653_(f_96547_, f_96539_, this.width / 2, 30, 0xFFFFFF);
        if (causeOfDeath != null) g.m_280653_(f_96547_, causeOfDeath, this.width / 2, 85, 0xFFFFFF);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean isPauseScreen() { return false; }
}
