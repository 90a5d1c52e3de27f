package com.ralverix.boss.maelthia;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.BossDamage;
import com.ralverix.boss.FightHost;
import com.ralverix.boss.HitSpec;
import com.ralverix.boss.hazard.Hazards;
import com.ralverix.boss.move.Move;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.config.GFConfig;
import com.ralverix.effect.AshbloomEffect;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModDamageTypes;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Maelthia : a two-phase god boss. She counters close melee hits while her
 * counter is armed, deflects projectiles, slips away from melee pressure, and
 * in her second phase her blade and waltz hits apply Ashbloom.
 */
public class MaelthiaEntity extends AbstractGodBoss
{
    /**
     * One move table, built once and shared by every Maelthia.
     */
    private static final Map<String, Move> MOVES = MaelthiaMoves.build();

    // ── transient per-move state ──────────────────────────────────────────
    final Set<Integer> moveHits = new HashSet<>();
    /** True while an evade dash runs — incoming hits are ignored. */
    boolean evading;
    /** Set when a close melee hit lands while the counter is armed. */
    boolean counterTriggered;
    private boolean counterArmed;
    /** The Bloom laid by the current move; cleared if the move is aborted. */
    @Nullable Hazards.FloorBloom lastBloom;

    // ── behaviour state ───────────────────────────────────────────────────
    private float aggression, rangedPressure;
    private int evadeCooldown, towerTicks, rollCatchCooldown, idleTicks;
    @Nullable private String queued;
    private boolean opened;

    // ── Bloom application throttle (game time of the last stack per victim) ──
    private final Map<UUID, Long> bloomMark = new HashMap<>();

    /** This Maelthia is an echo : never saved, removed instead of reset. */
    private boolean echo;

    public MaelthiaEntity(EntityType<? extends MaelthiaEntity> type, Level level)
    {
        super(type, level);
    }

    @Override
    protected String rigName()
    {
        return "maelthia";
    }

    @Override
    protected Map<String, Move> moves()
    {
        return MOVES;
    }

    @Override
    protected Component m_5677_()
    {
        return getPhase() >= 2 ? Component.m_237115_("entity.ralverix.maelthia.blight")
            : super.m_5677_();
    }

    /** 0..6 — builds as she takes melee hits, decays over time. */
    public float aggression() { return aggression; }

    /** 0..6 — builds as she takes projectile hits, decays over time. */
    public float rangedPressure() { return rangedPressure; }

    // ── hooks used by her moves ───────────────────────────────────────────

    /** Arm or drop her counter; while armed, every hit is blocked. */
    void armCounter(boolean on)
    {
        counterArmed = on;
        // Dropping the counter also clears a pending trigger and flag 4; arming leaves both as
        // they are.
        if (!on)
        {
            this.counterTriggered = false;
            setFlag(4, false);
        }
    }

    /** How many cindermoths are within 64 blocks. */
    int mothsAlive()
    {
        return m_9236_().m_45976_(CindermothEntity.class, m_20191_().m_82400_(64.0)).size();
    }

    /** Forward to the fight host's floor rays, if there is a host. */
    void floorRays(int mask, int mode)
    {
        FightHost h = host();
        if (h != null)
            h.floorRays(mask, mode);
    }

    // ── Echo ──────────────────────────────────────────────────────────────

    /** Turn into an echo : play the echo scene, then vanish in a burst (never saved). */
    public void becomeEcho()
    {
        this.echo = true;
        setFlag(32, true);
        perform(MOVES.get("echo"), AbstractGodBoss.State.CINEMATIC, () -> {
            Vec3 p = m_20182_().m_82520_(0, 1.5, 0);
            Vfx.burst(m_9236_(), p, 40, 0.3f, 0, 0.9f);
            Vfx.burst(m_9236_(), p, 20, 0.15f, 2, 0.9f);
            m_146870_();
        });
    }

    /** True once she has become an echo. */
    public boolean isEcho() { return echo; }

    /**
     * An echo is never saved.
     */
    @Override
    public boolean m_142391_() { return !echo && super.m_142391_(); }

    /** Play the opening cinematic, or its short version. */
    public void performIntro(boolean shortVersion)
    {
        perform(MOVES.get(shortVersion ? "intro_short" : "intro"), AbstractGodBoss.State.CINEMATIC, null);
    }

    // ── AbstractGodBoss script slots ──────────────────────────────────────

    @Override @Nullable
    protected Move phaseBreakScript()
    {
        return MOVES.get("phase_break");
    }

    @Override @Nullable
    protected Move defeatScript()
    {
        return MOVES.get("defeat");
    }

    @Override
    protected void onUnboundDefeat()
    {
        // Drops one or two embers; an echo drops nothing.
        if (isEcho() || !(m_9236_() instanceof ServerLevel level))
            return;
        ItemEntity drop = new ItemEntity(
                level, m_20185_(), m_20186_() + 1.0, m_20189_(),
                new ItemStack(ModItems.RALVERIX_EMBER.get(),
                        1 + f_19796_.m_188503_(2)));
        drop.m_149678_();
        drop.m_146915_(true);
        level.m_7967_(drop);
    }

    // ── AbstractGodBoss hooks ─────────────────────────────────────────────

    @Override
    protected void onPhaseEntered(int phase)
    {
        // Each phase starts fresh. The 60 evade cooldown stops her slipping away during the first
        // 60 m_8024_ calls of the new phase.
        this.opened = false;
        this.queued = null;
        this.aggression = 0f;
        this.rangedPressure = 0f;
        this.evadeCooldown = 60;
        this.idleTicks = 0;
        this.towerTicks = 0;
    }

    @Override
    protected void onEscalate(int newStage)
    {
        boolean late = getPhase() >= 2;
        // Stage 2 or more queues last_bloom in phase two and verdict before it; lower stages queue
        // waltz_blight or waltz.
        queued = newStage >= 2 ? late ? "last_bloom" : "verdict" : late ? "waltz_blight" : "waltz";

        Vec3 p = m_20182_().m_82520_(0, 1.8, 0);
        Vfx.flare(m_9236_(), p, 3.2f, 10, late ? 0xFFFF7FB0 : 0xFFFFD27A);
        Vfx.burst(m_9236_(), p, 40, 0.6f, late ? 3 : 0, 0.8f);
        Vfx.shake(m_9236_(), p, 0.4f, 40f);
        m_5496_(ModSounds.VOICE_EFFORT.get(), 1.6f, 0.8f);
    }

    @Override
    protected boolean onPreHurt(DamageSource source, LivingEntity attacker, Player owner, float amount)
    {
        // A hit counts as a projectile if its type carries the tag, or if its direct source is not
        // the attacker itself.
        boolean projectile = source.m_269533_(DamageTypeTags.f_268524_)
            || source.m_7640_() != null && source.m_7640_() != attacker;
        // Checked before the counter, so a dash ignores hits even while the counter is armed.
        if (evading)
            return true; // no damage while an evade dash runs
        if (counterArmed)
        {
            // Projectiles, and attackers at 49.0 or more by m_20280_, are only blocked and never
            // trigger the counter.
            if (projectile || m_20280_(attacker) >= 49.0)
                deflect(); // ranged or too far to counter : just block
            else
            {
                counterTriggered = true;
                runner.victim = attacker; // the counter answers this attacker
                Vfx.hitStop(this, 3);
            }
            return true; // while the counter is armed, the hit is never taken
        }

        State state = getState();
        if (projectile)
        {
            // Counted before the roll, so this hit already raises its own deflect chance. Chance =
            // 0.3 + 0.18 × pressure, capped at 0.9: pressure 1 gives 0.48, pressure 3 gives 0.84,
            // and from pressure 4 it stays at 0.9.
            rangedPressure = Math.min(6f, rangedPressure + 1f);
            // Between moves or during a windup she may deflect the projectile;
            // the chance grows with ranged pressure.
            boolean free = state == State.FIGHT && (!runner.running() || runner.inWindup());
            if (free && f_19796_.m_188501_() < Math.min(0.9f, 0.3f + 0.18f * rangedPressure))
            {
                deflect();
                return true;
            }
            // An undeflected projectile is taken.
            return false;
        }

        aggression = Math.min(6f, aggression + 1f);
        // Between moves she may slip away from a melee hit.
        if (state == State.FIGHT && !runner.running() && evadeCooldown <= 0)
        {
            // Example: stage 1, phase one, aggression at most 3 gives 0.16. Stage 2, phase two,
            // aggression above 3 gives 0.39. A chainChance of 0.5 leaves this unchanged and 1.0
            // doubles it; past 1 she always evades.
            float chance = 0.10f + 0.06f * getStage() + (getPhase() >= 2 ? 0.05f : 0f)
                + (aggression > 3f ? 0.12f : 0f);
            chance *= GFConfig.preset().chainChance / 0.5f;
            if (f_19796_.m_188501_() < chance)
            {
                evadeCooldown = 100;
                slipAway();
                return true;
            }
        }
        return false;
    }

    /** Block a hit : the blade flashes and the hit never lands. */
    private void deflect()
    {
        Vec3 p = locatorNow("blade_base");
        Vfx.burst(m_9236_(), p, 8, 0.4f, 1, 0.1f);
        Vfx.flare(m_9236_(), p, 1.1f, 4, 0xFFFFF4DC);
        m_5496_(ModSounds.TELL_GUARD.get(), 0.9f, 1.7f);
    }

    /** Dash back or sideways, preferring a direction that stays inside the arena. */
    private void slipAway()
    {
        // Half the time the back dash is tried first; otherwise one of the two side-first orders.
        String[] order = f_19796_.m_188501_() < 0.5f
            ? new String[]{ "dash_back", "dash_l", "dash_r" }
            : f_19796_.m_188499_()
            ? new String[]{ "dash_l", "dash_r", "dash_back" }
            : new String[]{ "dash_r", "dash_l", "dash_back" };
        // If no direction fits, she still takes the first one in the order.
        String pick = order[0];
        for (String id : order)
        {
            Vec3 dir = id.equals("dash_back") ? forward().m_82490_(-1.0)
                : id.equals("dash_l") ? left() : left().m_82490_(-1.0);
            Vec3 dest = m_20182_().m_82549_(dir.m_82490_(3.4));
            // The test is by reference: a direction fits only when clampToArena returns dest
            // itself.
            if (clampToArena(dest, 2.0) == dest)
            {
                pick = id;
                break;
            }
        }
        // Cleared again in onMoveEnded.
        evading = true;
        runner.start(MOVES.get(pick));
    }

    @Override
    protected void onHitResolved(LivingEntity victim, HitSpec spec, BossDamage.Outcome outcome)
    {
        // Ashbloom — in phase two, blade and waltz hits apply one stack,
        // at most once every 40 ticks per victim.
        if (getPhase() >= 2 && outcome == BossDamage.Outcome.HIT && spec.bloom == 0
            && (spec.type == ModDamageTypes.BLADE || spec.type == ModDamageTypes.WALTZ))
        {
            // The spec.bloom == 0 test skips hits that already carry a bloom value, such as the
            // cindermoth touch. Marks are keyed by UUID and only cleared by resetEncounter.
            long now = m_9236_().m_46467_();
            Long last = bloomMark.get(victim.m_20148_());
            // 40 ticks of game time: a stack at 100 blocks another until 140.
            if (last == null || now - last >= 40)
            {
                bloomMark.put(victim.m_20148_(), now);
                AshbloomEffect.apply(victim, 1);
            }
        }
    }

    @Override
    public void onMoveStarted(Move move)
    {
        super.onMoveStarted(move);
        moveHits.clear();
        idleTicks = 0;
    }

    @Override
    public void onMoveEnded(Move move, boolean aborted)
    {
        // Counter and evade state never outlive the move that set them.
        this.evading = false;
        counterArmed = false;
        counterTriggered = false;
        if (aborted)
            lastBloom = null;
        super.onMoveEnded(move, aborted);
    }

    @Override
    public void resetEncounter()
    {
        // An echo is removed instead of reset, and the base reset never runs for it.
        if (echo)
        {
            m_146870_();
            return;
        }
        super.resetEncounter();
        opened = false;
        queued = null;
        aggression = 0;
        rangedPressure = 0;
        bloomMark.clear();
        clearHazards();
    }

    @Override
    protected void m_8024_()
    {
        // Per call: from 6, after 100 calls aggression is about 1.3 and rangedPressure about 2.7.
        aggression *= 0.985f;
        rangedPressure *= 0.992f;
        if (evadeCooldown > 0)
            evadeCooldown--;
        if (rollCatchCooldown > 0)
            rollCatchCooldown--;
        super.m_8024_();
    }

    // ── AI ────────────────────────────────────────────────────────────────

    private void begin(Move m)
    {
        idleTicks = 0;
        opened = true;
        runner.start(m);
    }

    @Override
    protected void neutralTick()
    {
        LivingEntity t = getCombatTarget();
        if (t == null)
        {
            super.neutralTick();
            return;
        }
        double d = horizontalDistanceTo(t);
        double dy = t.m_20186_() - m_20186_();
        faceTowards(t.m_20185_(), t.m_20189_(), 14f);
        idleTicks++;

        // A queued escalation move jumps the gap once 12 or fewer ticks remain. The name is
        // cleared even if MOVES has no such move.
        if (queued != null && gapTicks <= 12)
        {
            Move m = MOVES.get(queued);
            queued = null;
            if (m != null)
            {
                begin(m);
                return;
            }
        }

        // Punish a target that keeps standing well above her.
        towerTicks = dy > 3.2 ? towerTicks + 1 : Math.max(0, towerTicks - 2);
        // towerTicks rises by 1 per tick above 3.2 and falls by 2 otherwise, floored at 0, so 41
        // straight ticks above trigger it.
        if (towerTicks > 40)
        {
            towerTicks = 0;
            begin(MOVES.get(getPhase() >= 2 ? "bloomfall" : "plunge"));
            return;
        }

        // Roll catcher — punish a nearby player who keeps dodging.
        if (opened && rollCatchCooldown <= 0 && d <= 9.0 && t instanceof Player player
            && PlayerCombat.recentDodges(player) >= 3)
        {
            // Requires opened, so this never fires before her first move of a phase.
            rollCatchCooldown = 160;
            begin(MOVES.get(getPhase() >= 2 ? "petalstep" : "thrust"));
            return;
        }

        // The gap only runs down on ticks where none of the triggers above started a move.
        if (gapTicks > 0)
        {
            gapTicks--;
        }
        else
        {
            Move m = opened ? selectMove() : opener(d);
            // Patience : idle past 3.5 s and something is wrong — force an
            // opening so a fight is never a staring contest.
            if (m == null && idleTicks > 70)
                m = MOVES.get(getPhase() >= 2 ? "petalstep" : d > 6 ? "emberstep" : "thrust");
            if (m != null)
            {
                begin(m);
                return;
            }
        }

        // Spacing : she circles like a duelist *inside* the arena — near the rim
        // she strafes back towards the centre.
        if (--strafeTimer <= 0)
        {
            strafeTimer = 40 + f_19796_.m_188503_(70);
            strafeDir = f_19796_.m_188499_() ? 1 : -1;
        }
        Vec3 c = arenaCenter();
        if (c != null)
        {
            double fromCentre = Math.sqrt((m_20185_() - c.f_82479_) * (m_20185_() - c.f_82479_)
                + (m_20189_() - c.f_82481_) * (m_20189_() - c.f_82481_));
            // Within 3.5 of the rim, strafeDir follows the sign of the centre offset along left().
            if (fromCentre > arenaRadius() - 3.5)
            {
                Vec3 l = left();
                double toCentre = (c.f_82479_ - m_20185_()) * l.f_82479_ + (c.f_82481_ - m_20189_()) * l.f_82481_;
                strafeDir = toCentre >= 0 ? 1 : -1;
            }
        }
        // Phase two moves 15% faster in every distance band.
        float quick = getPhase() >= 2 ? 1.15f : 1f;
        if (d > 12)
            walk(1f, 0f, 0.13f * quick);
        else if (d > 6.5)
            walk(1f, 0.25f * strafeDir, 0.065f * quick);
        else if (d > 3.4)
            walk(0.25f, 0.9f * strafeDir, 0.04f * quick);
        else if (d > 2.2)
            walk(0f, strafeDir, 0.035f * quick);
        else
            walk(-1f, 0.4f * strafeDir, 0.04f * quick); // too close : give ground
    }

    /** Her first move of a phase, picked by distance. */
    @Nullable
    private Move opener(double dist)
    {
        if (getPhase() >= 2)
            return MOVES.get(dist <= 7 ? "seraph_sweep" : "petalstep");
        return MOVES.get(dist <= 6.5 ? "cadence_a1" : "emberstep");
    }

    public void debugSetHealthFraction(float fraction)
    {
        // The fraction is limited to 0.01..1, and the result is never below 1.
        m_21153_(Math.max(1f, m_21233_() * Mth.m_14036_(fraction, 0.01f, 1f)));
    }
}
