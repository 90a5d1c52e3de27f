// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (the host is not served here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.joml.Quaternionf;

/**
 * Holds one renderer per entity type (those the mods registered) and the player renderers by skin,
 * and draws an entity through its renderer. A type without a renderer (the game's own mobs, whose
 * renderers are not here) is not drawn.
 */
public class EntityRenderDispatcher {
    @Nullable public Camera f_114358_;
    @Nullable private Level level;
    private Quaternionf cameraOrientation = new Quaternionf();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<String, EntityRenderer<? extends Player>> playerRenderers = Map.of();

    /** onResourceManagerReload: the renderers are made; the returned AddLayers event lets mods add layers. */
    public EntityRenderersEvent.AddLayers createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers,
                                                         EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> made = new HashMap<>();
        providers.forEach((type, provider) -> made.put(type, provider.m_174009_(context)));
        Map<String, EntityRenderer<? extends Player>> players = new LinkedHashMap<>();
        players.put("default", new PlayerRenderer(context, ModelLayers.f_171162_, false));
        players.put("slim", new PlayerRenderer(context, ModelLayers.f_171166_, true));
        this.renderers = made;
        this.playerRenderers = players;
        return new EntityRenderersEvent.AddLayers(made, players);
    }

    /** prepare: called each frame with the level and camera. */
    public void m_114407_(Level level, Camera camera, @Nullable Entity crosshairPick) {
        this.level = level;
        this.f_114358_ = camera;
        this.cameraOrientation = camera.m_253208_();
    }

    public Quaternionf m_253208_() { return cameraOrientation; }

    // getRenderer
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderers.get("default");
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    // shouldRender
    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, camX, camY, camZ);
    }

    // render: at the entity's place relative to the camera.
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                            PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
