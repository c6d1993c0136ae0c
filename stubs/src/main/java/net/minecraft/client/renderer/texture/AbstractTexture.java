// Stand-in for the host's AbstractTexture: a texture with no GPU object behind it.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {}
}
