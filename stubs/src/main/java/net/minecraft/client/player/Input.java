// Stand-in for Minecraft's net.minecraft.client.player.Input (the host is not served here).
package net.minecraft.client.player;

public class Input {
    // Each impulse is one value under two names; whoever computes the input sets both.
    /** leftImpulse */
    public float f_108566_;
    public float leftImpulse;
    /** forwardImpulse */
    public float f_108567_;
    public float forwardImpulse;
    /** up, down, left, right */
    public boolean f_108568_, f_108569_, f_108570_, f_108571_;
    /** jumping */
    public boolean f_108572_;
    /** shiftKeyDown */
    public boolean f_108573_;

    // tick: a plain input has no keys behind it.
    public void m_214106_(boolean movingSlowly, float slowFactor) { }
}
