// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (the host is not served here).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing, @Nullable Vec3 pos) {
        this.type = type;
        this.directEntity = direct;
        this.causingEntity = causing;
        this.damageSourcePosition = pos;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        this(type, direct, causing, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }

    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    public String m_19385_() {
        return type.m_203334_().msgId();
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203656_(tag);
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.m_203565_(key);
    }

    public Holder<DamageType> m_269150_() {
        return type;
    }

    // getSourcePosition: where the blow came from, for shields.
    @Nullable
    public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    // scalesWithDifficulty
    public boolean m_7986_() {
        return switch (type.m_203334_().scaling()) {
            case NEVER -> false;
            case WHEN_CAUSED_BY_LIVING_NON_PLAYER -> causingEntity instanceof net.minecraft.world.entity.LivingEntity
                    && !(causingEntity instanceof net.minecraft.world.entity.player.Player);
            case ALWAYS -> true;
        };
    }

    // getFoodExhaustion
    public float m_19377_() {
        return type.m_203334_().exhaustion();
    }

    // getLocalizedDeathMessage: death.attack.<msgId> with the victim and whoever dealt it; with no
    // entity behind the blow, the ".player" form names whoever last fought the victim. (Stacks keep
    // no custom names here, so the ".item" form never applies.)
    public net.minecraft.network.chat.Component m_6157_(net.minecraft.world.entity.LivingEntity victim) {
        String key = "death.attack." + m_19385_();
        if (causingEntity == null && directEntity == null) {
            net.minecraft.world.entity.LivingEntity killer = victim.m_21232_();
            return killer != null
                    ? net.minecraft.network.chat.Component.m_237110_(key + ".player", victim.m_5446_(), killer.m_5446_())
                    : net.minecraft.network.chat.Component.m_237110_(key, victim.m_5446_());
        }
        Entity by = causingEntity != null ? causingEntity : directEntity;
        return net.minecraft.network.chat.Component.m_237110_(key, victim.m_5446_(), by.m_5446_());
    }

    @Override
    public String toString() {
        return "DamageSource (" + m_19385_() + ")";
    }
}
