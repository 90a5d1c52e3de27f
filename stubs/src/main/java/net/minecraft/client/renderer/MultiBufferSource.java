// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (the host is not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    default VertexConsumer getBuffer(RenderType type) { return m_6299_(type); }

    /** Hands out one builder per render type; ending a batch finishes it (nothing is drawn). */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        @Nullable private RenderType lastState;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Here each render type keeps its own builder. The game shares one builder among types
            // that have no fixed buffer and ends the previous batch when the type changes.
            BufferBuilder b = builders.computeIfAbsent(type, t -> new BufferBuilder(256));
            if (!b.m_85732_()) b.m_166779_(type.m_173186_(), type.m_110508_());
            lastState = type;
            return b;
        }

        public void m_173043_() {
            if (lastState != null) {
                RenderType t = lastState;
                lastState = null;
                m_109912_(t);
            }
        }

        public void m_109911_() {
            lastState = null;
            for (RenderType t : builders.keySet()) m_109912_(t);
        }

        public void endBatch() { m_109911_(); }

        public void m_109912_(RenderType type) {
            BufferBuilder b = builders.get(type);
            if (b != null && b.m_85732_()) b.m_231175_();
            if (type == lastState) lastState = null;
        }
    }
}
