// Stand-in for the host's CustomizeGuiOverlayEvent: chances to change parts of the HUD (debug text).
package net.minecraftforge.client.event;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final float partialTick;

    protected CustomizeGuiOverlayEvent(GuiGraphics guiGraphics, float partialTick) {
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }
    public float getPartialTick() { return partialTick; }

    /** The lines of the debug screen; listeners may change them in place. */
    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final ArrayList<String> left;
        private final ArrayList<String> right;

        public DebugText(GuiGraphics guiGraphics, float partialTick, ArrayList<String> left, ArrayList<String> right) {
            super(guiGraphics, partialTick);
            this.left = left;
            this.right = right;
        }

        public ArrayList<String> getLeft() { return left; }
        public ArrayList<String> getRight() { return right; }
    }
}
