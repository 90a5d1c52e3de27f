// Stand-in for Minecraft's net.minecraft.client.model.geom.PartPose (the host is not served here).
package net.minecraft.client.model.geom;

/**
 * Unlike Minecraft's, this stub lacks the ZERO pose and rotation factory.
 */
public final class PartPose {
    final float x, y, z, xRot, yRot, zRot;

    private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public static PartPose m_171419_(float x, float y, float z) {
        return m_171423_(x, y, z, 0f, 0f, 0f);
    }

    public static PartPose m_171423_(float x, float y, float z, float xRot, float yRot, float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }
}
