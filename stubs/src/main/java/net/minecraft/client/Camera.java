// Stand-in for Minecraft's net.minecraft.client.Camera (the host is not served here).
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf(0f, 0f, 0f, 1f);
    private final Vector3f forwards = new Vector3f(0f, 0f, 1f);
    private final Vector3f up = new Vector3f(0f, 1f, 0f);
    private final Vector3f left = new Vector3f(1f, 0f, 0f);
    @Nullable private Entity entity;
    /** Third-person flag; a real build opens it with an access transformer. */
    public boolean f_90560_;

    /**
     * setup: at the entity's eyes (between its last and current position), looking its way; in third
     * person moved back up to 4 blocks (turned round when mirrored), short of any block in between.
     */
    public void m_90575_(Level level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.f_90560_ = detached;
        m_90572_(Mth.lerp(partialTick, entity.f_19859_, entity.m_146908_()), Mth.lerp(partialTick, entity.f_19860_, entity.m_146909_()));
        m_90581_(new Vec3(Mth.lerp(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.lerp(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                Mth.lerp(partialTick, entity.f_19856_, entity.m_20189_())));
        if (detached) {
            if (mirrored) m_90572_(yRot + 180.0F, -xRot);
            Vec3 back = new Vec3(-forwards.x(), -forwards.y(), -forwards.z()).m_82490_(4.0);
            BlockHitResult hit = level.m_45547_(new ClipContext(position, position.m_82549_(back), ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, entity));
            double distance = hit.m_6662_() == HitResult.Type.MISS ? 4.0 : Math.max(0.0, hit.m_82450_().m_82554_(position) - 0.1);
            m_90581_(position.m_82549_(back.m_82541_().m_82490_(distance)));
        }
    }

    public Vec3 m_90583_() { return position; }

    public Vec3 getPosition() { return m_90583_(); }

    public float m_90589_() { return xRot; }

    public float m_90590_() { return yRot; }

    @Nullable
    public Entity m_90592_() { return entity; }

    // isDetached
    public boolean m_90594_() { return f_90560_; }

    public Vector3f m_252775_() { return left; }

    public Vector3f m_253028_() { return up; }

    public Quaternionf m_253208_() { return rotation; }

    /** Opened by an access transformer in a real build. */
    public void m_90581_(Vec3 pos) { this.position = pos; }

    /** Opened by an access transformer in a real build. */
    public void m_90572_(float yaw, float pitch) {
        this.xRot = pitch;
        this.yRot = yaw;
        rotation.rotationYXZ(-yaw * ((float) Math.PI / 180f), pitch * ((float) Math.PI / 180f), 0f);
        forwards.set(0f, 0f, 1f).rotate(rotation);
        up.set(0f, 1f, 0f).rotate(rotation);
        left.set(1f, 0f, 0f).rotate(rotation);
    }
}
