// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer (the host is not served here).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("textures/entity/player/wide/steve.png");

    public PlayerRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, boolean slim) {
        super(context, new PlayerModel<>(context.m_174023_(layer), slim), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) { return DEFAULT_SKIN; }
}
