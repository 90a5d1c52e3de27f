// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier (the host is not served here).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    public static Builder m_22244_() {
        return new Builder();
    }

    private AttributeInstance getAttributeInstance(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance;
    }

    double value(Attribute attribute) {
        return getAttributeInstance(attribute).m_22135_();
    }

    // A fresh copy of the default instance, or null when this entity type lacks the attribute.
    @Nullable
    AttributeInstance createInstance(Attribute attribute) {
        AttributeInstance template = instances.get(attribute);
        if (template == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute);
        // The host's replaceFrom copies the template's modifiers too; only the base value is
        // copied here.
        instance.m_22100_(template.m_22115_());
        return instance;
    }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new HashMap<>();

        public Builder m_22266_(Attribute attribute) {
            // Unlike the host, a template changed after the supplier is built throws nothing here.
            builder.put(attribute, new AttributeInstance(attribute));
            return this;
        }

        public Builder m_22268_(Attribute attribute, double value) {
            AttributeInstance instance = new AttributeInstance(attribute);
            instance.m_22100_(value);
            builder.put(attribute, instance);
            return this;
        }

        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(builder);
        }
    }
}
