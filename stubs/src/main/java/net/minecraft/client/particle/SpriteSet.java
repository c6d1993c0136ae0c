// Stand-in for the host's SpriteSet: the sprites of a particle type.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    /** An empty set: no sprites are loaded here. */
    SpriteSet EMPTY = new SpriteSet() {
        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) { return null; }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) { return null; }
    };

    /** get(age, lifetime) */
    TextureAtlasSprite m_5819_(int age, int lifetime);

    /** get(random) */
    TextureAtlasSprite m_213979_(RandomSource random);
}
