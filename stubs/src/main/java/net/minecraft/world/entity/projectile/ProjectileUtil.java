// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil (the host is not served here).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() { }

    @Nullable
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.m_6443_(Entity.class, box, filter)) {
            if (e == projectile) continue;
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3F).m_82371_(from, to);
            if (clip.isPresent()) {
                Vec3 p = clip.get();
                double dx = p.f_82479_ - from.f_82479_, dy = p.f_82480_ - from.f_82480_, dz = p.f_82481_ - from.f_82481_;
                double d = dx * dx + dy * dy + dz * dz;
                if (d < best) {
                    best = d;
                    hit = e;
                    at = p;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
}
