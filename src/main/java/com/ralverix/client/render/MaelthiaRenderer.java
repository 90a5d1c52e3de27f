/*
 * Chooses Maelthia's albedo and glow textures from the blended form value, with all drawing
 * inherited from GodBossRenderer.
 */
package com.ralverix.client.render;

import com.ralverix.Ralverix;
import com.ralverix.boss.maelthia.MaelthiaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MaelthiaRenderer extends GodBossRenderer<MaelthiaEntity> {
    private static final ResourceLocation TEX_P1 = Ralverix.id("textures/entity/maelthia/maelthia.png");
    private static final ResourceLocation GLOW_P1 = Ralverix.id("textures/entity/maelthia/maelthia_glow.png");
    private static final ResourceLocation TEX_P2 = Ralverix.id("textures/entity/maelthia/maelthia_blight.png");
    private static final ResourceLocation GLOW_P2 = Ralverix.id("textures/entity/maelthia/maelthia_blight_glow.png");

    public MaelthiaRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    /**
     * The 0.5 cutoff matches the inherited accentColor, so texture and trail color switch
     * together: form 0.49 still draws maelthia.png with the first accent.
     */
    @Override protected ResourceLocation baseTexture(MaelthiaEntity e, float form) { return form >= 0.5f ? TEX_P2 : TEX_P1; }
    /**
     * Uses the same cutoff as baseTexture so each glow map stays paired with its albedo.
     */
    @Override protected ResourceLocation glowTexture(MaelthiaEntity e, float form) { return form >= 0.5f ? GLOW_P2 : GLOW_P1; }
}
