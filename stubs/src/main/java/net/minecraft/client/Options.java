// Stand-in for Minecraft's net.minecraft.client.Options (the host is not served here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Only eight mappings are listed, unlike the game's Options, which also holds inventory, chat,
 * hotbar and other mappings.
 */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, 341, "key.categories.movement");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    // The same mappings under their SRG names.
    public final KeyMapping f_92085_ = keyUp;
    public final KeyMapping f_92086_ = keyLeft;
    public final KeyMapping f_92087_ = keyDown;
    public final KeyMapping f_92088_ = keyRight;
    public final KeyMapping f_92089_ = keyJump;
    public final KeyMapping f_92091_ = keySprint;
    public final KeyMapping f_92095_ = keyUse;
    public final KeyMapping f_92096_ = keyAttack;
    /** keyMappings: the game's, then those the mods register. */
    public KeyMapping[] f_92059_ = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keySprint};
    /** hideGui */
    public boolean f_92062_;
    /** pauseOnLostFocus */
    public boolean f_92126_ = true;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);

    public OptionInstance<Integer> m_231837_() { return fov; }

    public OptionInstance<ParticleStatus> m_231929_() { return particles; }

    public CameraType m_92176_() { return cameraType; }

    /** What Forge's RegisterKeyMappingsEvent adds a mod's key mapping to. */
    public void addKeyMapping(KeyMapping key) {
        KeyMapping[] more = java.util.Arrays.copyOf(f_92059_, f_92059_.length + 1);
        more[f_92059_.length] = key;
        f_92059_ = more;
    }

    public void m_92157_(CameraType type) { this.cameraType = type; }
}
