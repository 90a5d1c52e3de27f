// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie (the host is not served here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private int hurtStamp;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    // The host's zombie goals, plainly (HurtByTargetGoal, NearestAttackableTargetGoal<Player>,
    // ZombieAttackGoal without a path finder): a fresh hurt makes the attacker the target; with no
    // target, the nearest player it can see within its follow range; it walks straight at the
    // target and strikes once it is in reach, then waits 20 ticks.
    @Override
    protected void m_8024_() {
        super.m_8024_();
        double range = m_21133_(Attributes.f_22277_);
        LivingEntity target = m_5448_();
        if (target != null && !canKeep(target, range)) target = null;
        LivingEntity hurtBy = m_21188_();
        if (m_21213_() != hurtStamp && hurtBy != null && canKeep(hurtBy, range)) target = hurtBy;
        hurtStamp = m_21213_();
        if (target == null && f_19797_ % 10 == 0) {
            Player nearest = null;
            for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82377_(range, 4.0, range), p -> canKeep(p, range) && m_142582_(p))) {
                if (nearest == null || m_20280_(p) < m_20280_(nearest)) nearest = p;
            }
            target = nearest;
        }
        if (target != m_5448_()) m_6710_(target);
        meleeTowards(target);
    }
}
