// Stand-in for the host's ItemInHandRenderer: draws held items; nothing here.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
    public ItemInHandRenderer() {}
}
