// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet (the host is not served here).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** Takes the layer definitions gathered from the registration event. */
    public void m_171104_(Map<ModelLayerLocation, LayerDefinition> layers) {
        roots.clear();
        roots.putAll(layers);
    }

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition def = roots.get(layer);
        if (def == null) throw new IllegalArgumentException("No model for layer " + layer);
        return def.m_171564_();
    }
}
