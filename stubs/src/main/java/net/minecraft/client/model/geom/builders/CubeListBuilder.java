// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder (the host is not served here).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int xTexOffs, yTexOffs;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    public CubeListBuilder m_171514_(int u, int v) {
        this.xTexOffs = u;
        this.yTexOffs = v;
        return this;
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        // Builds the cube at once; the game keeps a cube definition and bakes it only when the
        // layer bakes.
        cubes.add(new ModelPart.Cube(xTexOffs, yTexOffs, x, y, z, w, h, d, grow.growX, grow.growY, grow.growZ));
        return this;
    }

    List<ModelPart.Cube> cubes() { return List.copyOf(cubes); }
}
