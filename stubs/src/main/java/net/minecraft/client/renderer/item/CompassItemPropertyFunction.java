// Stand-in for Minecraft's net.minecraft.client.renderer.item.CompassItemPropertyFunction (the host is not served here).
package net.minecraft.client.renderer.item;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** The compass angle property, pointed at a target; the stand-in draws no item, so it only keeps the target. */
public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    public final CompassTarget compassTarget;

    public CompassItemPropertyFunction(CompassTarget compassTarget) {
        this.compassTarget = compassTarget;
    }

    @FunctionalInterface
    public interface CompassTarget {
        @Nullable
        GlobalPos m_234966_(ClientLevel level, ItemStack stack, Entity entity);
    }
}
