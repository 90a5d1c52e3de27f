/*
 * Builds quad render types for the mod's VFX, one per texture, and names the texture files they
 * draw. Each factory passes a texture into a composite state and caches the result, so asking
 * again with the same location returns the same RenderType. The three factories share vertex
 * format, quad mode, buffer size and sorting; they differ only in the shader, transparency,
 * layering and overlay shards they set. The ResourceLocation constants are plain paths under
 * textures/vfx, and callers such as the dome renderer pass them to these factories or to
 * RenderType directly.
 */
package com.ralverix.client.vfx;

import com.ralverix.Ralverix;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared render types for the mod's VFX, plus the VFX texture library.
 */
public final class GFRenderTypes extends RenderType {
    /**
     * Subclassing RenderType gives access to its protected state shards and factory; this
     * constructor only forwards to the superclass and is never called here.
     */
    private GFRenderTypes(String name, VertexFormat fmt, VertexFormat.Mode mode, int buf, boolean crumb, boolean sort,
                          Runnable setup, Runnable clear) {
        super(name, fmt, mode, buf, crumb, sort, setup, clear);
    }

    /**
     * Util.m_143827_ memoizes the lambda, so each texture gets its composite state built only
     * once.
     */
    private static final Function<ResourceLocation, RenderType> GLOW = Util.m_143827_(tex ->
            m_173215_("ralverix_glow", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                    CompositeState.m_110628_().m_173292_(f_173073_)
                            .m_173290_(new TextureStateShard(tex, false, false))
                            .m_110685_(f_110136_)
                            .m_110661_(f_110110_).m_110687_(f_110115_).m_110691_(false)));

    /** Like the glow type, with a layering state added for quads laid on surfaces. */
    private static final Function<ResourceLocation, RenderType> GLOW_DECAL = Util.m_143827_(tex ->
            m_173215_("ralverix_glow_decal", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                    CompositeState.m_110628_().m_173292_(f_173073_)
                            .m_173290_(new TextureStateShard(tex, false, false))
                            .m_110685_(f_110136_)
                            .m_110661_(f_110110_).m_110669_(f_110119_).m_110687_(f_110115_)
                            .m_110691_(false)));

    /** Non-glowing decal type for quads laid on surfaces, with an overlay state. */
    private static final Function<ResourceLocation, RenderType> DECAL = Util.m_143827_(tex ->
            m_173215_("ralverix_decal", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                    CompositeState.m_110628_().m_173292_(f_234323_)
                            .m_173290_(new TextureStateShard(tex, false, false))
                            .m_110685_(f_110139_)
                            .m_110661_(f_110110_).m_110669_(f_110119_).m_110687_(f_110115_)
                            .m_110677_(f_110154_).m_110691_(false)));

    /**
     * Any ResourceLocation is accepted, and each distinct one adds a cache entry that is never
     * removed.
     */
    public static RenderType glow(ResourceLocation tex) { return GLOW.apply(tex); }
    public static RenderType glowDecal(ResourceLocation tex) { return GLOW_DECAL.apply(tex); }
    /**
     * Unlike the two glow types, this one uses a different shader and transparency shard and adds
     * an overlay state.
     */
    public static RenderType decal(ResourceLocation tex) { return DECAL.apply(tex); }

    // VFX textures, one constant each.
    public static final ResourceLocation TEX_GLOW = vfx("glow");
    /**
     * These constants are initialised after the three factories, but none of the factories reads
     * them during static setup.
     */
    public static final ResourceLocation TEX_RING = vfx("ring");
    public static final ResourceLocation TEX_TRAIL = vfx("trail");
    public static final ResourceLocation TEX_ARC = vfx("arc");
    public static final ResourceLocation TEX_FLAME = vfx("flame");
    public static final ResourceLocation TEX_BEAM = vfx("beam");
    public static final ResourceLocation TEX_SCORCH = vfx("scorch");
    public static final ResourceLocation TEX_CRACK = vfx("crack");
    public static final ResourceLocation TEX_BLOOM = vfx("bloom");
    public static final ResourceLocation TEX_SIGIL = vfx("sigil");
    public static final ResourceLocation TEX_PETAL = vfx("petal");
    public static final ResourceLocation TEX_TELEGRAPH = vfx("telegraph");
    public static final ResourceLocation TEX_SECTOR = vfx("sector");
    /** Plain texture for flat-tinted geometry. */
    public static final ResourceLocation TEX_WHITE = vfx("white");
    public static final ResourceLocation TEX_SHAFT = vfx("shaft");
    public static final ResourceLocation TEX_FLARE = vfx("flare");

    /**
     * Joins the name into a path in the mod's namespace: "ring" becomes textures/vfx/ring.png.
     */
    private static ResourceLocation vfx(String name) {
        return Ralverix.id("textures/vfx/" + name + ".png");
    }
}
