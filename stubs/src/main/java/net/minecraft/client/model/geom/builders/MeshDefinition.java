// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.MeshDefinition (the host is not served here).
package net.minecraft.client.model.geom.builders;

import java.util.List;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.m_171419_(0f, 0f, 0f));

    public PartDefinition m_171576_() { return root; }
}
