// Stand-in for Forge's net.minecraftforge.event.entity.player.CriticalHitEvent (the host is not served here).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** ALLOW forces a critical hit, DENY prevents one, DEFAULT keeps the vanilla decision. */
@Event.HasResult
public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private float damageModifier;
    private final boolean vanillaCritical;

    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.damageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() {
        return target;
    }

    public float getDamageModifier() {
        return damageModifier;
    }

    public boolean isVanillaCritical() {
        return vanillaCritical;
    }
}
