// Stand-in for Forge's net.minecraftforge.event.entity.EntityMobGriefingEvent (the host is not served here).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/** DENY stops the griefing, ALLOW permits it, DEFAULT follows the mobGriefing game rule. */
@Event.HasResult
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) {
        super(entity);
    }
}
