// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard (the host is not served here).
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; setup and clear have no GL behind them here. */
public abstract class RenderStateShard {
    protected final String f_110133_;
    /**
     * These are stored but never run. The game runs them when the state is set up and cleared.
     */
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() { return f_110133_; }

    private static final Runnable NONE = () -> {};

    /** RENDERTYPE_EYES_SHADER */
    protected static final ShaderStateShard f_173073_ = new ShaderStateShard(() -> new ShaderInstance("rendertype_eyes"));
    /** RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER */
    protected static final ShaderStateShard f_234323_ =
            new ShaderStateShard(() -> new ShaderInstance("rendertype_entity_translucent_emissive"));
    /** ADDITIVE_TRANSPARENCY */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("additive_transparency", NONE, NONE);
    /** TRANSLUCENT_TRANSPARENCY */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", NONE, NONE);
    /** NO_CULL */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    /** COLOR_WRITE */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    /** VIEW_OFFSET_Z_LAYERING */
    protected static final LayeringStateShard f_110119_ = new LayeringStateShard("view_offset_z_layering", NONE, NONE);
    /** OVERLAY */
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);

    public static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
            super(name, setupState, clearState);
            this.enabled = enabled;
        }

        @Override
        public String toString() { return f_110133_ + "[" + enabled + "]"; }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // The supplier is dropped; the game's shard sets it as the active shader on setup.
            super("shader", NONE, NONE);
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Blur and mipmap are dropped, and toString omits them, unlike the game's texture
            // shard, which binds the texture with them on setup.
            super(NONE, NONE);
            this.texture = texture;
        }

        @Override
        public String toString() { return f_110133_ + "[" + texture + "]"; }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", NONE, NONE, cull);
        }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay", NONE, NONE, overlay);
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            // Both flags are ignored; the game's shard sets the colour and depth write masks from
            // them.
            super("write_mask_state", NONE, NONE);
        }
    }
}
