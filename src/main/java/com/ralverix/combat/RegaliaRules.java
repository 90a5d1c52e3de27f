package com.ralverix.combat;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.item.AmagoiItem;
import com.ralverix.item.RegaliaArmorItem;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModEffects;
import com.ralverix.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Regalia armour rules. With at least two regalia pieces worn, each melee hit by the
 * wearer lays a stack of Unrest; at {@link #UNREST_FULL} stacks it discharges:
 *
 * <ul>
 * <li>fewer than four pieces: a delayed bolt of {@link #BURST_DAMAGE} and a short
 *     lockout before Unrest can build again.</li>
 * <li>four pieces: the {@link ModEffects#WITHHELD_STORM} effect for {@link #STORM_TICKS};
 *     while it lasts each melee hit calls a {@link #STORM_DAMAGE} bolt, and Unrest stays
 *     locked for {@link #EDICT_TICKS} after it ends.</li>
 * </ul>
 *
 * A critical hit with Amagoi also calls a bolt. Delayed bolts run through {@link KeptStorm}.
 */
@Mod.EventBusSubscriber(modid = "ralverix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RegaliaRules {

    /** Unrest stacks at which it discharges. */
    public static final int UNREST_FULL = 8;
    /** Duration of the Unrest effect, renewed on each stack, in ticks. */
    public static final int UNREST_TICKS = 120;
    public static final int STORM_TICKS = 160;
    public static final int EDICT_TICKS = 240; // 12s lockout after the storm ends
    /** Damage of the discharge bolt below full regalia. */
    public static final float BURST_DAMAGE = 8.0f;
    /**
     * The storm bolts in gather pass 5.0f directly and do not read this value.
     */
    public static final float STORM_DAMAGE = 5.0f;

    private RegaliaRules() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase, so delayed effects fire once per server tick.
        if (event.phase == TickEvent.Phase.END) KeptStorm.tickAll();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        KeptStorm.clear();
    }

    // ---------------------------------------------------------------- unrest

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCrit(CriticalHitEvent event) {
        // LOWEST priority so the final crit state is read. A crit with Amagoi calls a bolt
        // on the target, at most once per tick.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // The bolt needs a living target.
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        // ALLOW forces a crit, DEFAULT falls back to vanilla's verdict, DENY never counts.
        boolean crit = event.getResult() == Event.Result.ALLOW
                || (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
        if (!crit || !(p.m_21205_().m_41720_() instanceof AmagoiItem)) return;
        PlayerCombat.State s = PlayerCombat.of(p);
        long now = p.m_284548_().m_46467_();
        // Several crit events in one tick call a single bolt.
        if (now == s.rainLast) return;
        s.rainLast = now;
        // Two ticks later, so the bolt reads as a separate event from the swing.
        KeptStorm.later(p.m_284548_(), 2, () -> KeptStorm.bolt(p, target, 5.0f, false));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getAmount() <= 0) return;
        // With the direct-entity check below, projectiles and KeptStorm thunder, which has no
        // direct entity, never lay Unrest.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
        // Only the player's own direct strikes count.
        if (event.getSource().m_7640_() != p) return;
        if (!event.getSource().m_276093_(DamageTypes.f_268464_) || event.getEntity() == p) return;
        int worn = RegaliaArmorItem.worn(p);
        if (worn < 2) return;
        // Ability hits fail melee(), so they lay no stack.
        if (!StrikeWeight.classify(event.getSource(), event.getEntity()).melee()) return;

        PlayerCombat.State s = PlayerCombat.of(p);
        long now = p.m_284548_().m_46467_();
        // One stack per tick, so a sweep hurting several mobs still counts once.
        if (now == s.unrestLast) return;
        s.unrestLast = now;
        gather(p, event.getEntity(), worn);
    }

    /**
     * One melee hit on {@code target}: lays a stack of Unrest, discharging at
     * {@link #UNREST_FULL} according to how many regalia pieces are {@code worn}.
     */
    public static void gather(ServerPlayer p, LivingEntity target, int worn) {
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        PlayerCombat.State s = PlayerCombat.of(p);

        // While the storm is held, Unrest does not build.
        if (p.m_21023_(ModEffects.WITHHELD_STORM.get())) {
            // At most one storm bolt per 4 ticks; each also feeds the wielder a little.
            if (now - s.stormLast >= 4) {
                s.stormLast = now;
                // stormLast is stamped at the hit, not when the bolt lands.
                KeptStorm.later(level, 2, () -> {
                    KeptStorm.bolt(p, target, 5.0f, true);
                    p.m_36324_().m_38707_(1, 0.3f);
                });
            }
            return;
        }
        // Lockout after a discharge.
        if (now < s.edictUntil) return;

        MobEffectInstance cur = p.m_21124_(ModEffects.UNREST.get());
        // The amplifier is stacks minus one. Example: no effect gives 1 stack; amplifier 6 (seven
        // stacks) gives 8, which discharges.
        int stacks = (cur == null ? 0 : cur.m_19564_() + 1) + 1;
        if (stacks < UNREST_FULL) {
            // Removed first so the new instance replaces it outright with a full UNREST_TICKS.
            p.m_21195_(ModEffects.UNREST.get());
            // Unrest lasts UNREST_TICKS from the latest stack, and all stacks drop if no hit lands
            // in that time. The tell plays at pitch 1.0 for stack 1 and 1.6 for stack 7.
            p.m_7292_(new MobEffectInstance(ModEffects.UNREST.get(),
                    UNREST_TICKS, stacks - 1, false, false, true));
            // The tell rises in pitch with each stack.
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.RAIKO_TELL.get(),
                    SoundSource.PLAYERS, 0.35f, 0.9f + stacks * 0.1f);
            return;
        }
        // A discharge clears every stack.
        p.m_21195_(ModEffects.UNREST.get());

        // Effects centre one block above the player's feet.
        Vec3 at = p.m_20182_().m_82520_(0, 1, 0);
        if (worn >= 4) {
            // Full regalia: the storm is held, and Unrest stays locked until it ends plus the edict.
            p.m_7292_(new MobEffectInstance(ModEffects.WITHHELD_STORM.get(),
                    STORM_TICKS, 0, false, false, true));
            // Counted from the discharge: 160 + 240 keeps Unrest locked until now + 400, even if
            // the storm effect ends early.
            s.edictUntil = now + STORM_TICKS + EDICT_TICKS;
            // With 0, now - stormLast is at least 4 from game time 4 onward, so the next hit in
            // the storm may call a bolt.
            s.stormLast = 0; // any prior volley is stale; the storm's first riposte can strike at once
            Sprites.billboard(level, SpriteId.TRANSFORM_BURST, at, 0.3f, false);
            Vfx.burst(level, at, 30, 0.45f, 9, 1.0f);
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.RAIKO_TRANSFORM.get(),
                    SoundSource.PLAYERS, 0.7f, 1.5f);
            p.m_5661_(Component.m_237115_("message.ralverix.regalia.storm")
                    .m_130940_(ChatFormatting.RED), true);
            GFCriteria.trigger(p, "regalia_storm");
            // The first storm bolt lands on the hit that called it.
            KeptStorm.later(level, 2, () -> KeptStorm.bolt(p, target, 5.0f, true));
        } else {
            // Below full regalia: a single bolt and a 40-tick lockout.
            s.edictUntil = now + 40L;
            // The captured target is re-checked by bolt when it fires.
            KeptStorm.later(level, 2, () -> KeptStorm.bolt(p, target, BURST_DAMAGE, false));
        }
    }
}
