// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster (the host is not served here).
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    public static AttributeSupplier.Builder m_33035_() {
        return Mob.m_21552_().m_22266_(Attributes.f_22281_);
    }

    @Override
    public SoundSource m_5720_() { return SoundSource.HOSTILE; }

    private int meleeCooldown;

    // The host's MeleeAttackGoal without a path finder: walk straight at the target and strike it
    // once in reach (twice the width, squared, plus the target's width), then wait 20 ticks.
    protected void meleeTowards(@javax.annotation.Nullable net.minecraft.world.entity.LivingEntity target) {
        if (meleeCooldown > 0) meleeCooldown--;
        if (target == null) return;
        f_21342_.m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0);
        double reach = m_20205_() * 2.0F * m_20205_() * 2.0F + target.m_20205_();
        if (meleeCooldown <= 0 && m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) <= reach) {
            meleeCooldown = 20;
            m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            m_7327_(target);
        }
    }

    // Whether a target is still worth keeping: alive, here, in range, and no creative or spectator player.
    protected boolean canKeep(net.minecraft.world.entity.LivingEntity e, double range) {
        if (!e.m_6084_() || e.m_9236_() != m_9236_() || m_20280_(e) > range * range) return false;
        return !(e instanceof net.minecraft.world.entity.player.Player p) || !p.m_5833_() && !p.m_7500_();
    }
}
