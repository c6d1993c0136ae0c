// Stand-in for the host's TextureSheetParticle: a quad particle with a sprite; sprites are not picked here.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
        super(level, x, y, z, vx, vy, vz);
    }

    /** setSprite */
    protected void m_108337_(TextureAtlasSprite sprite) { f_108321_ = sprite; }

    /** pickSprite: nothing to pick here. */
    public void m_108335_(SpriteSet sprites) {}

    /** setSpriteFromAge: nothing to pick here. */
    public void m_108339_(SpriteSet sprites) {}
}
