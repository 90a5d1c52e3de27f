// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (the host is not served here).
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    @Nullable public Camera f_114358_;
    @Nullable private Level level;
    private Quaternionf cameraOrientation = new Quaternionf();

    /** prepare: called each frame with the level and camera. */
    public void m_114407_(Level level, Camera camera, @Nullable Entity crosshairPick) {
        this.level = level;
        this.f_114358_ = camera;
        this.cameraOrientation = camera.m_253208_();
    }

    public Quaternionf m_253208_() { return cameraOrientation; }
}
