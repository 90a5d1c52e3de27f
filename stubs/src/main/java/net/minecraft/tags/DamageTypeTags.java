// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags (the host is not served here).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    /**
     * Only these five of the game's damage type tags are defined in this stub.
     */
    TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");
    TagKey<DamageType> f_268524_ = create("is_projectile");
    TagKey<DamageType> f_268745_ = create("is_fire");
    TagKey<DamageType> f_268549_ = create("is_fall");
    TagKey<DamageType> f_268581_ = create("is_drowning");

    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
