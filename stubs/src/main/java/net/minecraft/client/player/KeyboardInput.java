// Stand-in for Minecraft's net.minecraft.client.player.KeyboardInput (the host is not served here).
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** The player's input read from the movement keys each tick. */
public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void m_214106_(boolean movingSlowly, float slowFactor) {
        f_108568_ = options.keyUp.m_90857_();
        f_108569_ = options.keyDown.m_90857_();
        f_108570_ = options.keyLeft.m_90857_();
        f_108571_ = options.keyRight.m_90857_();
        f_108567_ = forwardImpulse = f_108568_ == f_108569_ ? 0.0F : f_108568_ ? 1.0F : -1.0F;
        f_108566_ = leftImpulse = f_108570_ == f_108571_ ? 0.0F : f_108570_ ? 1.0F : -1.0F;
        f_108572_ = options.keyJump.m_90857_();
        f_108573_ = false;
        if (movingSlowly) {
            f_108566_ = leftImpulse *= slowFactor;
            f_108567_ = forwardImpulse *= slowFactor;
        }
    }
}
