/*
 * Declares the mod's entity types in a deferred register under the "ralverix" namespace and
 * supplies attribute sets for some of them. Each type is built by a supplier that runs only when
 * Forge fires entity registration, so the RegistryObject fields stay empty until then.
 * onAttributes must be subscribed to EntityAttributeCreationEvent; it covers three of the six
 * types.
 */
package com.ralverix.registry;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.aide.AnimDummyEntity;
import com.ralverix.boss.aide.ChargeOrbEntity;
import com.ralverix.boss.aide.DecoyEntity;
import com.ralverix.boss.maelthia.CindermothEntity;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.boss.raiko.RaikoEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All Gods Forged entity types.
 */
public final class ModEntities {

    private ModEntities() {}

    /**
     * REG has to be registered on the mod event bus before registration fires, or every
     * RegistryObject below stays empty and get() throws.
     */
    public static final DeferredRegister<EntityType<?>> REG =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralverix");

    /**
     * The final string argument repeats the registry name under the ralverix namespace in every
     * entry, so renaming one side alone leaves the two out of step.
     */
    public static final RegistryObject<EntityType<MaelthiaEntity>> MAELTHIA = REG.register("maelthia",
            () -> EntityType.Builder.m_20704_(MaelthiaEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 3.1F).m_20719_().m_20702_(12).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20712_("ralverix:maelthia"));

    /**
     * Like the other three MISC types below, this chain adds m_20716_() and m_20698_(), which the
     * two MONSTER bosses do not call.
     */
    public static final RegistryObject<EntityType<CindermothEntity>> CINDERMOTH = REG.register("cindermoth",
            () -> EntityType.Builder.<CindermothEntity>m_20704_(CindermothEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F).m_20719_().m_20716_().m_20698_().m_20702_(8).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20712_("ralverix:cindermoth"));

    public static final RegistryObject<EntityType<RaikoEntity>> RAIKO = REG.register("raiko",
            () -> EntityType.Builder.m_20704_(RaikoEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 3.0F).m_20719_().m_20702_(12).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20712_("ralverix:raiko"));

    /**
     * CHARGE_ORB, DECOY and ANIM_DUMMY leave out setShouldReceiveVelocityUpdates, which only the
     * first three types set.
     */
    public static final RegistryObject<EntityType<ChargeOrbEntity>> CHARGE_ORB = REG.register("charge_orb",
            () -> EntityType.Builder.<ChargeOrbEntity>m_20704_(ChargeOrbEntity::new, MobCategory.MISC)
                    .m_20699_(1.3F, 1.3F).m_20719_().m_20716_().m_20698_().m_20702_(10).m_20717_(2)
                    .m_20712_("ralverix:charge_orb"));

    public static final RegistryObject<EntityType<DecoyEntity>> DECOY = REG.register("decoy",
            () -> EntityType.Builder.<DecoyEntity>m_20704_(DecoyEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.9F).m_20719_().m_20716_().m_20698_().m_20702_(10).m_20717_(2)
                    .m_20712_("ralverix:decoy"));

    /**
     * ANIM_DUMMY passes 20 to m_20717_, where every other type passes 1 or 2.
     */
    public static final RegistryObject<EntityType<AnimDummyEntity>> ANIM_DUMMY = REG.register("anim_dummy",
            () -> EntityType.Builder.<AnimDummyEntity>m_20704_(AnimDummyEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 3.0F).m_20719_().m_20716_().m_20698_().m_20702_(8).m_20717_(20)
                    .m_20712_("ralverix:anim_dummy"));

    // Attributes
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // get() works here because Forge fires EntityAttributeCreationEvent after entity
        // registration has finished; MAELTHIA and RAIKO both take the shared boss attribute set.
        event.put(MAELTHIA.get(), AbstractGodBoss.createBossAttributes().m_22265_());
        event.put(RAIKO.get(), AbstractGodBoss.createBossAttributes().m_22265_());
        // DECOY takes its attributes from its own class; CINDERMOTH, CHARGE_ORB and ANIM_DUMMY get
        // none from this handler.
        event.put(DECOY.get(), DecoyEntity.createAttributes().m_22265_());
    }
}
