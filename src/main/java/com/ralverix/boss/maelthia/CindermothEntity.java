package com.ralverix.boss.maelthia;

import com.ralverix.arena.ArenaTransient;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.HitSpec;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModDamageTypes;
import com.ralverix.registry.ModEntities;
import com.ralverix.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A cindermoth : a small drone released by Maelthia that homes on its target
 * and bursts on contact.
 *
 * It pops when a player swats it, when it hits a wall, when it leaves the
 * arena, when its boss is gone or out of the fight, or after {@value #LIFE}
 * ticks.
 */
public class CindermothEntity extends Entity implements ArenaTransient
{
    private static final HitSpec TOUCH = HitSpec.of(7f, 0.08f).type(ModDamageTypes.BLOOM)
            .bloom(1).knock(0.25f, 0.05f).steal(0.4f).shake(0.15f);
    /** Ticks of life before a loose moth dies on its own. */
    public static final int LIFE = 200;

    /**
     * -1 means no entity; release stores -1 as the target when none is given.
     */
    private int bossId = -1, targetId = -1, life = LIFE;
    private float topSpeed = 0.33f;

    public CindermothEntity(EntityType<? extends CindermothEntity> type, Level level)
    {
        super(type, level);
        m_20242_(true);
    }

    /** Release one moth from the boss. */
    public static void release(AbstractGodBoss boss, Vec3 at, Vec3 drift,
                               @Nullable LivingEntity target)
    {
        // If the entity cannot be created, nothing is released.
        CindermothEntity m = ModEntities.CINDERMOTH.get().m_20615_(boss.m_9236_());
        if (m == null)
            return;
        m.bossId = boss.m_19879_();
        m.targetId = target != null ? target.m_19879_() : -1;
        m.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        m.m_20256_(drift);
        m.topSpeed = 0.30f + boss.m_217043_().m_188501_() * 0.07f;
        boss.m_9236_().m_7967_(m);
    }

    @Override
    protected void m_8097_()
    {
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (m_9236_().f_46443_)
            return;

        Entity e = m_9236_().m_6815_(bossId);
        // The order matters: life only counts down while the boss exists and is alive, and a
        // missing or dead boss pops the moth at once.
        if (!(e instanceof AbstractGodBoss boss) || !boss.m_6084_() || --life <= 0
                || (boss.getState() != AbstractGodBoss.State.FIGHT
                && boss.getState() != AbstractGodBoss.State.STAGGER))
        {
            pop(false);
            return;
        }

        Entity tgt = m_9236_().m_6815_(targetId);
        // If the tracked target is gone, dead or not damageable by the boss, it homes on the
        // boss's combat target instead.
        LivingEntity home = tgt instanceof LivingEntity l && l.m_6084_() && boss.canDamage(l)
                ? l : boss.getCombatTarget();

        // Homing : after a short loiter, steer towards the target, speeding up
        // over its life until it reaches its top speed.
        Vec3 vel = m_20184_();
        // Ticks since release; life is already 199 on the first tick, so age is 1 and homing
        // starts on the 15th tick.
        int age = LIFE - life;
        if (home != null && age > 14)
        {
            // Vector to a point 0.55 times m_20206_() above the target; its length d is the
            // contact test.
            Vec3 to = home.m_20182_().m_82520_(0, home.m_20206_() * 0.55, 0).m_82546_(m_20182_());
            double d = to.m_82553_();
            if (d < 0.95)
            {
                // Contact : a Bloom hit on the target, then gone.
                boss.resolveHit(home, TOUCH, m_20182_());
                pop(true);
                return;
            }
            // Speed ramps by 0.012 per tick from 0.10. With topSpeed 0.33 the cap is reached at
            // age 34 (0.10 + 20 × 0.012 = 0.34).
            float eager = Math.min(topSpeed, 0.10f + (age - 14) * 0.012f);
            // d is at least 0.95 here, so the clamp only guards the division.
            Vec3 want = to.m_82490_(eager / Math.max(d, 0.001));
            // Keeping 84% of the old velocity gives turning inertia instead of snapping onto the
            // target.
            vel = vel.m_82490_(0.84).m_82549_(want.m_82490_(0.16));
            // Rescale so the speed is exactly eager; a near-zero vector is left as is.
            double l = vel.m_82553_();
            if (l > 0.0001)
                vel = vel.m_82490_(eager / l);
        }
        else
        {
            // Just released or no target : slow down and drift slightly upward.
            vel = vel.m_82490_(0.9).m_82520_(0, 0.004, 0);
        }
        m_20256_(vel);
        m_6478_(MoverType.SELF, vel);

        // Tested after the move, so a moth that ends a tick beyond the arena's 3.0 margin pops
        // that same tick.
        if (f_19862_ || f_19863_ || !boss.inArena(m_20182_(), 3.0))
        {
            pop(false);
            return;
        }
        // A trail puff every 5 ticks of age.
        if (age % 5 == 0)
            Vfx.burst(m_9236_(), m_20182_(), 1, 0.02f, 5, 0.10f);
    }

    /** A big burst with a sound on contact, a small puff otherwise. */
    private void pop(boolean hit)
    {
        if (!m_9236_().f_46443_)
        {
            Vfx.burst(m_9236_(), m_20182_(), hit ? 12 : 6, hit ? 0.30f : 0.16f, hit ? 3 : 5, 0.15f);
            if (hit)
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.BLOOM_BURST.get(),
                        SoundSource.HOSTILE, 0.5f, 1.6f);
        }
        m_146870_();
    }

    /** Any hit from a player, or from something a player owns, swats it. */
    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        if (m_9236_().f_46443_ || m_213877_())
            return false;
        Entity attacker = source.m_7639_();
        boolean byPlayer = attacker instanceof Player
                || attacker instanceof OwnableEntity o && o.m_269323_() instanceof Player;
        // Hits not traced to a player are ignored and reported as not taken.
        if (!byPlayer)
            return false;
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.MOTH_FLUTTER.get(),
                SoundSource.HOSTILE, 0.7f, 1.4f);
        pop(false);
        return true;
    }

    @Override
    public boolean m_6087_()
    {
        return true;
    }

    @Override
    public boolean m_6094_()
    {
        return false;
    }

    @Override
    public boolean m_142391_()
    {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
