// Stand-in for Forge's net.minecraftforge.common.ForgeHooks (the host is not served here).
package net.minecraftforge.common;

import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;

/** The hooks the host's entity code calls to fire Forge's events. */
public final class ForgeHooks {
    private ForgeHooks() {
    }

    /** False when a listener cancelled the attack; players fire theirs from Player.hurt. */
    public static boolean onLivingAttack(LivingEntity entity, DamageSource src, float amount) {
        return entity instanceof Player || !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, src, amount));
    }

    public static boolean onPlayerAttack(LivingEntity entity, DamageSource src, float amount) {
        return !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, src, amount));
    }

    public static LivingKnockBackEvent onLivingKnockBack(LivingEntity target, float strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(target, strength, ratioX, ratioZ);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    public static float onLivingHurt(LivingEntity entity, DamageSource src, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(entity, src, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }

    public static float onLivingDamage(LivingEntity entity, DamageSource src, float amount) {
        LivingDamageEvent event = new LivingDamageEvent(entity, src, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }

    /** True when a listener cancelled the death. */
    public static boolean onLivingDeath(LivingEntity entity, DamageSource src) {
        return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, src));
    }

    /** A worn ender mask keeps the enderman calm (Forge's EnderManAngerEvent is not posted: nothing listens). */
    public static boolean shouldSuppressEnderManAnger(net.minecraft.world.entity.monster.EnderMan enderMan, Player player,
                                                      net.minecraft.world.item.ItemStack mask) {
        return mask.m_41720_().isEnderMask(mask, player, enderMan);
    }

    /** False when the attack is cancelled (AttackEntityEvent). */
    public static boolean onPlayerAttackTarget(Player player, Entity target) {
        return !MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
    }

    /** The event when the blow is a critical one (forced by a listener, or vanilla's and not denied). */
    @Nullable
    public static CriticalHitEvent getCriticalHit(Player player, Entity target, boolean vanillaCritical, float damageModifier) {
        CriticalHitEvent hit = new CriticalHitEvent(player, target, damageModifier, vanillaCritical);
        MinecraftForge.EVENT_BUS.post(hit);
        if (hit.getResult() == Event.Result.ALLOW || vanillaCritical && hit.getResult() == Event.Result.DEFAULT) return hit;
        return null;
    }

    /**
     * The item used on a block with the level capturing the blocks it changes; when it took the
     * action, each change is posted as Forge's EntityPlaceEvent (cancelling one puts every change
     * back and the result is FAIL). Buckets place without capture, as in Forge.
     */
    public static net.minecraft.world.InteractionResult onPlaceItemIntoWorld(net.minecraft.world.item.context.UseOnContext context) {
        net.minecraft.world.item.ItemStack stack = context.m_43722_();
        net.minecraft.world.level.Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (player != null && !player.m_150110_().f_35938_) return net.minecraft.world.InteractionResult.PASS;
        int count = stack.m_41613_();
        boolean capture = !(stack.m_41720_() instanceof net.minecraft.world.item.BucketItem);
        if (capture) level.captureBlockSnapshots = true;
        net.minecraft.world.InteractionResult result;
        java.util.List<net.minecraftforge.common.util.BlockSnapshot> snapshots;
        try {
            result = stack.m_41720_().m_6225_(context);
        } finally {
            level.captureBlockSnapshots = false;
            snapshots = new java.util.ArrayList<>(level.capturedBlockSnapshots);
            level.capturedBlockSnapshots.clear();
        }
        if (!result.m_19077_()) return result;
        boolean cancelled = false;
        for (net.minecraftforge.common.util.BlockSnapshot snap : snapshots) {
            cancelled |= MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(snap,
                    level.m_8055_(snap.getPos().m_121945_(context.m_43719_().m_122424_())), player));
        }
        if (cancelled) {
            for (int i = snapshots.size() - 1; i >= 0; i--) snapshots.get(i).restore();
            stack.m_41764_(count);
            return net.minecraft.world.InteractionResult.FAIL;
        }
        return result;
    }

    /** -1 when Forge's BreakEvent is cancelled (or the player may not break there), else the experience to drop. */
    public static int onBlockBreakEvent(net.minecraft.world.level.Level level, net.minecraft.world.level.GameType gameType,
                                        net.minecraft.server.level.ServerPlayer player, net.minecraft.core.BlockPos pos) {
        boolean pre = gameType == net.minecraft.world.level.GameType.SPECTATOR
                || gameType == net.minecraft.world.level.GameType.ADVENTURE;
        if (pre) return -1;
        net.minecraftforge.event.level.BlockEvent.BreakEvent event =
                new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : 0;
    }
}
