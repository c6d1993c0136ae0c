// Stand-in for the host's Options: the settings and key mappings the mod reads.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

/**
 * Holds fixed defaults and keeps option changes only in memory; the effective render distance here
 * is the plain render-distance value, while Minecraft also caps it by the server's view distance.
 */
public class Options {
    /** hideGui */
    public boolean f_92062_;
    /** renderDebug */
    public boolean f_92063_;

    /** keyUp */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    /** keyLeft */
    public final KeyMapping f_92086_ = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    /** keyDown */
    public final KeyMapping f_92087_ = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    /** keyRight */
    public final KeyMapping f_92088_ = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    /** keyJump */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    /** keyShift */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    /** keySprint */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    /** keyInventory */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    /** keySwapOffhand */
    public final KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, "key.categories.inventory");
    /** keyDrop */
    public final KeyMapping f_92094_ = new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, "key.categories.inventory");
    /** keyUse */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    /** keyAttack */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    /** keyPickItem */
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    /** keyChat */
    public final KeyMapping f_92098_ = new KeyMapping("key.chat", GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    /** keyPlayerList */
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist", GLFW.GLFW_KEY_TAB, "key.categories.multiplayer");
    /** keyCommand */
    public final KeyMapping f_92100_ = new KeyMapping("key.command", GLFW.GLFW_KEY_SLASH, "key.categories.multiplayer");
    /** keyScreenshot */
    public final KeyMapping f_92102_ = new KeyMapping("key.screenshot", GLFW.GLFW_KEY_F2, "key.categories.misc");
    /** keyTogglePerspective */
    public final KeyMapping f_92103_ = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, "key.categories.misc");

    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("options.screenEffectScale", 1.0);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>("options.fovEffectScale", 1.0);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.5);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>("options.viewBobbing", true);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Takes no arguments and reads no options file, unlike Minecraft's constructor, so every
     * setting starts at the defaults above.
     */
    public Options() {}

    /** getCameraType */
    public CameraType m_92176_() { return cameraType; }
    public CameraType getCameraType() { return cameraType; }

    /** setCameraType */
    public void m_92157_(CameraType type) { this.cameraType = type; }
    public void setCameraType(CameraType type) { this.cameraType = type; }

    /** screenEffectScale */
    public OptionInstance<Double> m_231924_() { return screenEffectScale; }
    /** fovEffectScale */
    public OptionInstance<Double> m_231925_() { return fovEffectScale; }
    /** fov */
    public OptionInstance<Integer> m_231837_() { return fov; }
    /** renderDistance */
    public OptionInstance<Integer> m_231984_() { return renderDistance; }
    /** gamma */
    public OptionInstance<Double> m_231927_() { return gamma; }
    /** bobView */
    public OptionInstance<Boolean> m_231830_() { return bobView; }

    /** getEffectiveRenderDistance */
    public int m_193772_() { return renderDistance.get(); }
}
