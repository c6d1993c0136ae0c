// Stand-in for the host's Toast: a pop-up in the top right corner.
package net.minecraft.client.gui.components.toasts;

public interface Toast {
    /** A line of text for the host to print. */
    default String describe() { return getClass().getSimpleName(); }
}
