// Stand-in for the host's GameRenderer: holds the main camera and the named core shaders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    /**
     * Made at class load here; the game's renderer loads them on resource reload, so they are null
     * before that.
     */
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private final Camera mainCamera;

    public GameRenderer() {
        this(new Camera());
    }

    public GameRenderer(Camera camera) {
        this.mainCamera = camera;
    }

    /** getMainCamera */
    public Camera m_109153_() { return mainCamera; }

    public Camera getMainCamera() { return mainCamera; }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() { return POSITION_TEX; }

    /** getPositionTexColorShader */
    public static ShaderInstance m_172820_() { return POSITION_TEX_COLOR; }
}
