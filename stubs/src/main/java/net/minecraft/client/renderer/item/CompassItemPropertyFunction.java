// Stand-in for Minecraft's net.minecraft.client.renderer.item.CompassItemPropertyFunction (the host is not served here).
package net.minecraft.client.renderer.item;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** The compass needle angle (0..1) towards a target, with the host's wobble; spins when there is none. */
public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private final CompassWobble wobble = new CompassWobble();
    private final CompassWobble wobbleRandom = new CompassWobble();
    public final CompassTarget compassTarget;

    public CompassItemPropertyFunction(CompassTarget compassTarget) {
        this.compassTarget = compassTarget;
    }

    @Override
    public float m_142187_(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity living, int seed) {
        Entity entity = living;
        if (entity == null) return 0f;
        if (level == null && entity.m_9236_() instanceof ClientLevel clientLevel) level = clientLevel;
        if (level == null) return 0f;
        GlobalPos pos = compassTarget.m_234966_(level, stack, entity);
        long gameTime = level.m_46467_();
        return !isValidCompassTargetPos(entity, pos) ? randomlySpinning(seed, gameTime)
                : towardsTarget(entity, gameTime, pos.m_122646_());
    }

    private float randomlySpinning(int seed, long ticks) {
        if (wobbleRandom.shouldUpdate(ticks)) wobbleRandom.update(ticks, Math.random());
        double d = wobbleRandom.rotation + (float) (seed * 1327217883) / 2.14748365E9f;
        return (float) positiveModulo(d, 1.0);
    }

    private float towardsTarget(Entity entity, long ticks, BlockPos pos) {
        double angle = Math.atan2(pos.m_123343_() + 0.5 - entity.m_20189_(), pos.m_123341_() + 0.5 - entity.m_20185_())
                / (Math.PI * 2);
        double rotY = positiveModulo(entity.m_146908_() / 360.0, 1.0);
        if (entity instanceof LocalPlayer) {
            if (wobble.shouldUpdate(ticks)) wobble.update(ticks, 0.5 - (rotY - 0.25));
            return (float) positiveModulo(angle + wobble.rotation, 1.0);
        }
        return (float) positiveModulo(0.5 - (rotY - 0.25 - angle), 1.0);
    }

    private static boolean isValidCompassTargetPos(Entity entity, @Nullable GlobalPos pos) {
        if (pos == null || pos.m_122640_() != entity.m_9236_().m_46472_()) return false;
        BlockPos p = pos.m_122646_();
        double dx = p.m_123341_() + 0.5 - entity.m_20185_();
        double dy = p.m_123342_() + 0.5 - entity.m_20186_();
        double dz = p.m_123343_() + 0.5 - entity.m_20189_();
        return dx * dx + dy * dy + dz * dz >= 1.0E-5f;
    }

    private static double positiveModulo(double a, double b) {
        return (a % b + b) % b;
    }

    @FunctionalInterface
    public interface CompassTarget {
        @Nullable
        GlobalPos m_234966_(ClientLevel level, ItemStack stack, Entity entity);
    }

    static class CompassWobble {
        double rotation;
        private double deltaRotation;
        private long lastUpdateTick;

        boolean shouldUpdate(long tick) { return lastUpdateTick != tick; }

        void update(long tick, double target) {
            lastUpdateTick = tick;
            double d = positiveModulo(target - rotation + 0.5, 1.0) - 0.5;
            deltaRotation += d * 0.1;
            deltaRotation *= 0.8;
            rotation = positiveModulo(rotation + deltaRotation, 1.0);
        }
    }
}
