// Stand-in for the host's ModelManager: baked block and item models; none are kept here.
package net.minecraft.client.resources.model;

public class ModelManager {
    public ModelManager() {}
}
