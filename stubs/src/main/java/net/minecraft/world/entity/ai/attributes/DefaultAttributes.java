// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes (the host is not served here).
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;

public class DefaultAttributes {
    /**
     * The host's zombie set also holds a reinforcement-spawn chance, which this one lacks.
     */
    private static final AttributeSupplier ZOMBIE = Monster.m_33035_()
            .m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23F)
            .m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0).m_22265_();
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = Map.of(
            EntityType.f_20529_, LivingEntity.m_21183_().m_22265_(),
            EntityType.f_20532_, LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                    .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_).m_22266_(Attributes.f_22282_)
                    .m_22266_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get()).m_22265_(),
            EntityType.f_20501_, ZOMBIE,
            EntityType.f_20458_, ZOMBIE,
            EntityType.f_20566_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 40.0).m_22268_(Attributes.f_22279_, 0.3F)
                    .m_22268_(Attributes.f_22281_, 7.0).m_22268_(Attributes.f_22277_, 64.0).m_22265_());

    /** What mods put in Forge's EntityAttributeCreationEvent (the loader fills it; ForgeHooks' view). */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE =
            new java.util.concurrent.ConcurrentHashMap<>();

    // Types without an entry fall back to the living-entity defaults here.
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = type == null ? null : SUPPLIERS.getOrDefault(type, FORGE.get(type));
        return supplier != null ? supplier : LivingEntity.m_21183_().m_22265_();
    }
}
