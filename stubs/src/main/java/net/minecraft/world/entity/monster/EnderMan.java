// Stand-in for Minecraft's net.minecraft.world.entity.monster.EnderMan (the host is not served here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

// Neutral until stared at or hurt (LookForStaringPlayerGoal, HurtByTargetGoal): a player within its
// follow range who looks it in the eyes, unless the head slot suppresses that (Forge's ender
// mask), becomes its target; then it walks at the target and strikes. No teleporting here.
public class EnderMan extends Monster {
    private int hurtStamp;

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        double range = m_21133_(Attributes.f_22277_);
        LivingEntity target = m_5448_();
        if (target != null && !canKeep(target, range)) target = null;
        LivingEntity hurtBy = m_21188_();
        if (m_21213_() != hurtStamp && hurtBy != null && canKeep(hurtBy, range)) target = hurtBy;
        hurtStamp = m_21213_();
        if (target == null) {
            for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(range), p -> canKeep(p, range) && isLookingAtMe(p))) {
                target = p;
                break;
            }
        }
        if (target != m_5448_()) m_6710_(target);
        meleeTowards(target);
    }

    // isLookingAtMe: the player's look passes within a narrowing cone of its eyes, with a clear line.
    boolean isLookingAtMe(Player player) {
        ItemStack head = player.m_150109_().f_35975_.get(3);
        if (ForgeHooks.shouldSuppressEnderManAnger(this, player, head)) return false;
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 to = new Vec3(m_20185_() - player.m_20185_(), m_20188_() - player.m_20188_(), m_20189_() - player.m_20189_());
        double distance = to.m_82553_();
        return look.m_82526_(to.m_82541_()) > 1.0 - 0.025 / distance && player.m_142582_(this);
    }
}
