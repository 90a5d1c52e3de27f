// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDeformation (the host is not served here).
package net.minecraft.client.model.geom.builders;

/**
 * Unlike Minecraft's, this stub lacks the three-axis extend overload.
 */
public class CubeDeformation {
    /** NONE */
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);
    final float growX, growY, growZ;

    public CubeDeformation(float growX, float growY, float growZ) {
        this.growX = growX;
        this.growY = growY;
        this.growZ = growZ;
    }

    public CubeDeformation(float grow) {
        this(grow, grow, grow);
    }

    public CubeDeformation m_171469_(float extra) {
        return new CubeDeformation(growX + extra, growY + extra, growZ + extra);
    }
}
