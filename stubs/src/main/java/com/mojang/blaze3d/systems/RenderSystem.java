// Stand-in for blaze3d's com.mojang.blaze3d.systems.RenderSystem (the host is not served here).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** Keeps the render state the mod sets; there is no GL context behind it. */
public class RenderSystem {
    private static boolean blend;
    private static boolean depthMask = true;
    private static int srcRgb = GlStateManager.SourceFactor.ONE.value, dstRgb = GlStateManager.DestFactor.ZERO.value;
    private static int srcAlpha = srcRgb, dstAlpha = dstRgb;
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    @Nullable private static Supplier<ShaderInstance> shader;

    /**
     * Unlike the library, no render-thread check is made; the value is only stored.
     */
    public static void depthMask(boolean mask) { depthMask = mask; }

    public static void enableBlend() { blend = true; }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        blendFuncSeparate(src, dst, src, dst);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        RenderSystem.srcRgb = srcRgb.value;
        RenderSystem.dstRgb = dstRgb.value;
        RenderSystem.srcAlpha = srcAlpha.value;
        RenderSystem.dstAlpha = dstAlpha.value;
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = texture;
    }

    /**
     * The library calls the supplier at once and keeps the shader; here the supplier stays
     * uncalled.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }
}
