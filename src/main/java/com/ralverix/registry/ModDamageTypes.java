package com.ralverix.registry;

import com.ralverix.Ralverix;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Custom damage types. */
public final class ModDamageTypes {
    private ModDamageTypes() {}

    /**
     * The string, not the field name, is the stored id; for example VERDICT is "last_hour".
     * Renaming a field is harmless, but changing a string breaks the link to that id.
     */
    public static final ResourceKey<DamageType> BLADE = key("ember_blade");
    public static final ResourceKey<DamageType> EMBER = key("ember_burst");
    public static final ResourceKey<DamageType> BLOOM = key("bloom_burst");
    public static final ResourceKey<DamageType> ASHBLOOM = key("ashbloom");
    public static final ResourceKey<DamageType> WALTZ = key("waltz");
    public static final ResourceKey<DamageType> STILL_BLADE = key("still_blade");
    public static final ResourceKey<DamageType> THUNDER = key("kept_thunder");
    public static final ResourceKey<DamageType> STORM = key("withheld_storm");
    public static final ResourceKey<DamageType> VERDICT = key("last_hour");

    private static ResourceKey<DamageType> key(String name) {
        // All keys are built in the damage-type registry through Ralverix.id, so the namespace
        // comes from there.
        return ResourceKey.m_135785_(Registries.f_268580_, Ralverix.id(name));
    }

    public static Holder<DamageType> holder(Level level, ResourceKey<DamageType> key) {
        // Looked up through the level's registry access, so it needs a level whose registries
        // include these types.
        return level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key);
    }

    public static DamageSource source(Level level, ResourceKey<DamageType> key, @Nullable Entity attacker) {
        // The attacker may be null for damage with no source entity.
        return new DamageSource(holder(level, key), attacker);
    }

    /** True when the damage type belongs to this mod's namespace. */
    public static boolean isRalverix(DamageSource source) {
        // A holder with no key yields false rather than throwing. The namespace is compared as the
        // literal "ralverix".
        return source.m_269150_().m_203543_()
                .map(k -> k.m_135782_().m_135827_().equals("ralverix"))
                .orElse(false);
    }
}
