// Stand-in for Minecraft's net.minecraft.client.Camera (the host is not served here).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf(0f, 0f, 0f, 1f);
    private final Vector3f forwards = new Vector3f(0f, 0f, 1f);
    private final Vector3f up = new Vector3f(0f, 1f, 0f);
    private final Vector3f left = new Vector3f(1f, 0f, 0f);
    /** Third-person flag; a real build opens it with an access transformer. */
    public boolean f_90560_;

    public Vec3 m_90583_() { return position; }

    public Vec3 getPosition() { return m_90583_(); }

    public Vector3f m_252775_() { return left; }

    public Vector3f m_253028_() { return up; }

    public Quaternionf m_253208_() { return rotation; }

    /** Opened by an access transformer in a real build. */
    public void m_90581_(Vec3 pos) { this.position = pos; }

    /** Opened by an access transformer in a real build. */
    public void m_90572_(float yaw, float pitch) {
        this.xRot = pitch;
        this.yRot = yaw;
        rotation.rotationYXZ(-yaw * ((float) Math.PI / 180f), pitch * ((float) Math.PI / 180f), 0f);
        forwards.set(0f, 0f, 1f).rotate(rotation);
        up.set(0f, 1f, 0f).rotate(rotation);
        left.set(1f, 0f, 0f).rotate(rotation);
    }
}
