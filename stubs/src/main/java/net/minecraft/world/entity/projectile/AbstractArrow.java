// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow (the host is not served here).
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Flies with drag and gravity; a block in the way sticks it there, an entity in the way takes its
// speed times its base damage (a fully drawn shot, critical, a little more) and ends it, or turns
// it back when the blow did not land. A stuck arrow is picked up by a player who walks into it.
public abstract class AbstractArrow extends Projectile {
    private boolean critArrow;
    protected boolean f_36703_;
    protected int f_36704_;
    public AbstractArrow.Pickup f_36705_ = AbstractArrow.Pickup.DISALLOWED;
    public int f_36706_;
    private int life;
    private double baseDamage = 2.0;
    @Nullable
    private BlockPos stuckPos;
    @Nullable
    private BlockState stuckState;
    private boolean noPhysics;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        this.m_5602_(shooter);
        if (shooter instanceof Player) this.f_36705_ = AbstractArrow.Pickup.ALLOWED;
    }

    public void m_36762_(boolean critArrow) { this.critArrow = critArrow; }

    public boolean m_36792_() { return critArrow; }

    public void m_36781_(double baseDamage) { this.baseDamage = baseDamage; }

    public double m_36789_() { return baseDamage; }

    public void m_36790_(boolean noPhysics) { this.noPhysics = noPhysics; }

    public boolean m_36797_() { return noPhysics; }

    // getPickupItem
    protected abstract ItemStack m_7941_();

    /**
     * Registers no synced data here, unlike Minecraft, whose arrow syncs its crit and other flags
     * and its pierce level to clients.
     */
    @Override
    protected void m_8097_() { }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = m_20184_();
        if (f_19859_ == 0.0F && f_19860_ == 0.0F) {
            faceMotion(v);
            f_19859_ = m_146908_();
            f_19860_ = m_146909_();
        }
        if (f_36706_ > 0) f_36706_--;
        if (f_36703_ && !noPhysics) {
            if (stuckPos != null && m_9236_().m_8055_(stuckPos) != stuckState) {
                f_36703_ = false;
                m_20256_(v.m_82490_(f_19796_.m_188501_() * 0.2F));
                life = 0;
            } else {
                if (!m_9236_().f_46443_ && ++life >= 1200) m_146870_();
                f_36704_++;
                return;
            }
        }
        f_36704_ = 0;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(v);
        HitResult hit = noPhysics ? null : m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        if (!m_213877_() && !noPhysics) {
            EntityHitResult onEntity = m_6351_(from, to);
            if (onEntity != null) hit = onEntity;
            if (hit != null && hit.m_6662_() != HitResult.Type.MISS && !m_9236_().f_46443_) {
                if (hit instanceof EntityHitResult eh) m_5790_(eh);
                else m_8060_((BlockHitResult) hit);
                f_19812_ = true;
            }
        }
        if (m_213877_()) return;
        v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        faceMotion(v);
        if (!f_36703_) {
            // The drag stays 0.99 even in water in this stub, where Minecraft's arrow slows by its
            // lower water inertia.
            m_20256_(v.m_82490_(0.99F));
            if (!m_20068_() && !noPhysics) m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ - 0.05F, m_20184_().f_82481_);
        }
    }

    // findHitEntity: the first entity it may hit along this tick's path.
    @Nullable
    protected EntityHitResult m_6351_(Vec3 from, Vec3 to) {
        Vec3 v = m_20184_();
        return ProjectileUtil.m_37304_(m_9236_(), this, from, to,
                m_20191_().m_82363_(v.f_82479_, v.f_82480_, v.f_82481_).m_82400_(1.0), this::m_5603_);
    }

    // onHitEntity: speed times base damage (rounded up; a critical shot adds up to half again
    // plus 2), as an arrow of its owner; a landed arrow is spent, one that did not land bounces back.
    @Override
    protected void m_5790_(EntityHitResult hit) {
        // No piercing or hit sound here, unlike Minecraft, where a piercing arrow passes through
        // targets and each hit plays the arrow's sound.
        Entity target = hit.m_82443_();
        int damage = Mth.m_14165_(Mth.m_14008_(m_20184_().m_82553_() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (critArrow) damage = (int) Math.min(f_19796_.m_188503_(damage / 2 + 2) + (long) damage, Integer.MAX_VALUE);
        Entity owner = m_19749_();
        DamageSource source = m_269291_().m_269418_(this, owner == null ? this : owner);
        if (owner instanceof LivingEntity living) living.m_21335_(target);
        boolean enderman = target instanceof EnderMan;
        int fire = target.m_20094_();
        if (m_6060_() && !enderman) target.m_20254_(5);
        if (target.m_6469_(source, (float) damage)) {
            if (enderman) return;
            if (target instanceof LivingEntity living) m_7761_(living);
            m_146870_();
        } else {
            target.m_7311_(fire);
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0F);
            f_19859_ += 180.0F;
            if (!m_9236_().f_46443_ && m_20184_().m_82556_() < 1.0E-7) {
                if (f_36705_ == AbstractArrow.Pickup.ALLOWED) m_19983_(m_7941_());
                m_146870_();
            }
        }
    }

    // onHitBlock: it sticks where it struck, just short of the face.
    protected void m_8060_(BlockHitResult hit) {
        stuckPos = hit.m_82425_();
        stuckState = m_9236_().m_8055_(stuckPos);
        Vec3 d = hit.m_82450_().m_82492_(m_20185_(), m_20186_(), m_20189_());
        m_20256_(d);
        Vec3 back = d.m_82541_().m_82490_(0.05);
        m_6034_(m_20185_() - back.f_82479_, m_20186_() - back.f_82480_, m_20189_() - back.f_82481_);
        f_36703_ = true;
        f_36706_ = 7;
        critArrow = false;
    }

    // doPostHurtEffects
    protected void m_7761_(LivingEntity target) { }

    // playerTouch: a stuck arrow goes into the inventory (creative-only ones just vanish for creative players).
    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !(f_36703_ || noPhysics) || f_36706_ > 0) return;
        boolean taken = switch (f_36705_) {
            case ALLOWED -> player.m_150109_().m_36054_(m_7941_());
            case CREATIVE_ONLY -> player.m_150110_().f_35937_;
            default -> false;
        };
        // Discards without calling take, so the pickup animation Minecraft shows for a collected
        // arrow does not play.
        if (taken) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Saves no life count, shake time or stuck block, unlike Minecraft, so a reloaded stuck
        // arrow restarts its despawn count and has no block to drop from.
        super.m_7380_(tag);
        tag.m_128379_("crit", critArrow);
        tag.m_128379_("inGround", f_36703_);
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
        tag.m_128347_("damage", baseDamage);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.critArrow = tag.m_128471_("crit");
        this.f_36703_ = tag.m_128471_("inGround");
        this.f_36705_ = AbstractArrow.Pickup.values()[Math.min(2, Math.max(0, tag.m_128445_("pickup")))];
        if (tag.m_128441_("damage")) this.baseDamage = tag.m_128459_("damage");
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
