// Stand-in for the host's PageButton: the arrow that turns a book page.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

// The arrow that turns a book page. Labelled "<" or ">" here so the start can click it by text.
public class PageButton extends Button {
    private final boolean isForward;
    private final boolean playTurnSound;

    public PageButton(int x, int y, boolean isForward, Button.OnPress onPress, boolean playTurnSound) {
        super(x, y, 23, 13, Component.m_237113_(isForward ? ">" : "<"), onPress, f_252438_);
        this.isForward = isForward;
        this.playTurnSound = playTurnSound;
    }

    public boolean isForward() { return isForward; }
    public boolean playTurnSound() { return playTurnSound; }
}
