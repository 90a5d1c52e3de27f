// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState (the host is not served here).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public float m_267711_(float partialTick) {
        return Math.min(speedOld + (speed - speedOld) * partialTick, 1.0F);
    }

    public float m_267590_(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
