// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (the host is not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public VertexFormat m_110508_() { return format; }

    public VertexFormat.Mode m_173186_() { return mode; }

    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static final Map<String, Map<ResourceLocation, RenderType>> ENTITY_TYPES = new HashMap<>();

    private static RenderType entity(String name, ResourceLocation texture, ShaderStateShard shader,
                                     TransparencyStateShard transparency) {
        // The cutout, translucent and emissive kinds share one shader here, where Minecraft gives
        // each its own shader; no lightmap or write mask is set, though Minecraft's eyes type
        // writes colour only.
        return ENTITY_TYPES.computeIfAbsent(name, n -> new HashMap<>()).computeIfAbsent(texture, tex ->
                m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, transparency != null,
                        CompositeState.m_110628_().m_173292_(shader)
                                .m_173290_(new TextureStateShard(tex, false, false))
                                .m_110685_(transparency).m_110661_(f_110110_).m_110677_(f_110154_)
                                .m_110691_(true)));
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, f_234323_, null);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return m_110458_(texture); }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture, f_234323_, f_110139_);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) { return m_110473_(texture); }

    /** entityTranslucentEmissive */
    public static RenderType m_234338_(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture, f_234323_, f_110139_);
    }

    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture) {
        // Marked as affecting crumbling and outlines like the rest, whereas Minecraft's eyes type
        // does neither.
        return entity("eyes", texture, f_173073_, f_110136_);
    }

    public static RenderType eyes(ResourceLocation texture) { return m_110488_(texture); }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // The setup and clear actions do nothing, so unlike Minecraft, whose composite type
            // applies and resets each shard, using this type changes no render state.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
        }

        @Override
        public String toString() { return "RenderType[" + f_110133_ + ":" + state + "]"; }
    }

    public static final class CompositeState {
        private final EmptyTextureStateShard textureState;
        private final ShaderStateShard shaderState;
        private final TransparencyStateShard transparencyState;
        private final CullStateShard cullState;
        private final OverlayStateShard overlayState;
        private final LayeringStateShard layeringState;
        private final WriteMaskStateShard writeMaskState;
        private final boolean outline;

        private CompositeState(CompositeStateBuilder b, boolean outline) {
            this.textureState = b.textureState;
            this.shaderState = b.shaderState;
            this.transparencyState = b.transparencyState;
            this.cullState = b.cullState;
            this.overlayState = b.overlayState;
            this.layeringState = b.layeringState;
            this.writeMaskState = b.writeMaskState;
            this.outline = outline;
        }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        @Override
        public String toString() {
            return "CompositeState[" + textureState + ", " + shaderState + ", " + transparencyState + ", " + cullState
                    + ", " + overlayState + ", " + layeringState + ", " + writeMaskState + ", outline=" + outline + "]";
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard textureState;
            private ShaderStateShard shaderState;
            private TransparencyStateShard transparencyState;
            private CullStateShard cullState;
            private OverlayStateShard overlayState;
            private LayeringStateShard layeringState;
            private WriteMaskStateShard writeMaskState;

            public CompositeStateBuilder m_173290_(EmptyTextureStateShard s) { textureState = s; return this; }

            public CompositeStateBuilder m_173292_(ShaderStateShard s) { shaderState = s; return this; }

            public CompositeStateBuilder m_110685_(TransparencyStateShard s) { transparencyState = s; return this; }

            public CompositeStateBuilder m_110661_(CullStateShard s) { cullState = s; return this; }

            public CompositeStateBuilder m_110677_(OverlayStateShard s) { overlayState = s; return this; }

            public CompositeStateBuilder m_110669_(LayeringStateShard s) { layeringState = s; return this; }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard s) { writeMaskState = s; return this; }

            public CompositeState m_110691_(boolean outline) { return new CompositeState(this, outline); }
        }
    }
}
