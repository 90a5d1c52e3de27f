// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the host is not served here).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    // Keys reached only from here; the mod names them through these methods, not DamageTypes.
    private static final ResourceKey<DamageType> GENERIC = key("generic");
    private static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    private static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    private static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    private static final ResourceKey<DamageType> ARROW = key("arrow");
    private static final ResourceKey<DamageType> TRIDENT = key("trident");
    private static final ResourceKey<DamageType> FALL = key("fall");
    private static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    private static final ResourceKey<DamageType> STARVE = key("starve");

    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.m_175515_(Registries.f_268580_);
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
    }

    private DamageSource source(ResourceKey<DamageType> key) {
        // Builds a fresh source on each call, so two calls never return the same object; the
        // game's accessors for entity-less types return one instance built in its constructor.
        return new DamageSource(this.damageTypes.m_246971_(key));
    }

    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(this.damageTypes.m_246971_(key), direct, causing);
    }

    public DamageSource m_269264_() {
        return source(GENERIC);
    }

    public DamageSource m_287172_() {
        return source(GENERIC_KILL);
    }

    public DamageSource m_269341_() {
        return source(FELL_OUT_OF_WORLD);
    }

    public DamageSource m_269515_() {
        return source(DamageTypes.f_268576_);
    }

    public DamageSource fall() {
        return source(FALL);
    }

    public DamageSource onFire() {
        return source(ON_FIRE);
    }

    public DamageSource starve() {
        return source(STARVE);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return source(MOB_ATTACK, mob, mob);
    }

    public DamageSource m_269075_(Player player) {
        return source(DamageTypes.f_268464_, player, player);
    }

    public DamageSource m_269418_(AbstractArrow arrow, @Nullable Entity owner) {
        return source(ARROW, arrow, owner);
    }

    public DamageSource m_269525_(Entity trident, @Nullable Entity owner) {
        return source(TRIDENT, trident, owner);
    }

    // explosion(source, causing): the blast of a player (player_explosion) or of anything else.
    public DamageSource m_269036_(@Nullable Entity source, @Nullable Entity causing) {
        // Picks player_explosion only when the causer is a Player; the game picks it whenever both
        // entities are non-null.
        return source(causing instanceof Player ? key("player_explosion") : key("explosion"), source, causing);
    }
}
