/*
 * Forge event handlers for gear effects. init installs a PilgrimStep modifier whose bonuses grow
 * with the number of Vowkeeper pieces worn. The server tick advances all Ember Crescents at the
 * end of each tick, and server shutdown discards them. The attack and hurt handlers cancel or
 * halve certain damage for wearers of Bloomwings or holders of the Cinder Cage. The
 * lowest-priority damage handler runs the Last Ember save: it turns a killing blow on a full-set
 * wearer into zero damage and restores the player. Its cooldown is a game-time stamp stored under
 * "last_ember_ready" in the player's record, which is also read by lastEmberWait.
 */
package com.ralverix.combat;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.effect.AshbloomEffect;
import com.ralverix.item.BloomwingsItem;
import com.ralverix.item.CinderCageItem;
import com.ralverix.item.VowkeeperArmorItem;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event rules for gear: the Last Ember save, Bloomwings, the Cinder Cage, the Vowkeeper
 * bonuses to Pilgrim Step, and ticking Ember Crescents.
 */
@Mod.EventBusSubscriber(modid = "ralverix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GearRules {

    private GearRules() {}

    /** Ticks left until Last Ember is ready again. */
    public static long lastEmberWait(Player player) {
        // Stored ready time minus the current game time, floored at zero. A record with no stamp
        // reads as 0, so it is ready at once. With a stamp of 12000 at time 9000, the wait is
        // 3000.
        return Math.max(0L, PlayerRecord.tag(player)
                .m_128454_("last_ember_ready") - player.m_9236_().m_46467_());
    }

    /**
     * Used both as the offset written to the ready stamp and as the item cooldown on the cuirass,
     * so the two stay in step.
     */
    public static final int LAST_EMBER_COOLDOWN = 6_000;   // five minutes
    /**
     * Health after the save, capped at the player's maximum health in lastEmber.
     */
    public static final float LAST_EMBER_HEALTH = 8f;

    public static void init() {
        // Vowkeeper armour pieces improve Pilgrim Step.
        PilgrimStep.modifier = new PilgrimStep.Modifier() {
            @Override
            public int extraIFrames(ServerPlayer player) {
                return VowkeeperArmorItem.fullSet(player) ? 3 : 0;
            }
            @Override
            public float cooldownScale(ServerPlayer player) {
                int worn = VowkeeperArmorItem.worn(player);
                // Four or more pieces give 0.75, two or three give 0.88, and fewer give 1. With
                // two pieces, a 40-tick cooldown becomes 35.2.
                return worn >= 4 ? 0.75f : worn >= 2 ? 0.88f : 1f;
            }

            @Override
            public boolean unlocksEverywhere(ServerPlayer player) {
                return VowkeeperArmorItem.fullSet(player);
            }
        };
    }

    // ── Last Ember ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase ticks crescents, so each crescent advances once per server tick
        // rather than twice.
        if (event.phase == TickEvent.Phase.END) EmberCrescent.tickAll();
    }

    // Crescents in flight do not outlive the server that loosed them.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        EmberCrescent.clear();
    }

    /**
     * Cancelling at the attack stage stops the hit before any hurt or damage handling happens.
     */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Bloomwings cancel this damage type outright.
        if (event.getSource().m_276093_(DamageTypes.f_268576_)
                && BloomwingsItem.worn(event.getEntity()))
            event.setCanceled(true);
    }

    /** Holding the Cinder Cage halves damage of this tag. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only players are covered. A 10-point hit of the tag becomes 5.
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268745_)
                && CinderCageItem.holds(player))
            event.setAmount(event.getAmount() * 0.5f);
    }

    /**
     * Lowest priority lets this see the amount after other handlers have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        // The blow is zeroed rather than cancelled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The final amount must reach current health: at 20 health, a 19.5 hit passes through
        // untouched.
        if (event.getAmount() < player.m_21223_()) return;   // only ever the killing blow
        // Damage carrying this tag never triggers the save.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        if (!VowkeeperArmorItem.fullSet(player)) return;

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        CompoundTag record = PlayerRecord.tag(player);
        // A missing stamp reads as 0, so the first save is always allowed.
        if (now < record.m_128454_("last_ember_ready")) return;   // still cooling down

        // The stamp is written before anything else, so a second lethal hit in the same tick finds
        // the cooldown already running.
        record.m_128356_("last_ember_ready", now + LAST_EMBER_COOLDOWN);
        // Setting the amount to zero lets the event go on to its other listeners instead of
        // cancelling it.
        event.setAmount(0f);
        lastEmber(player, level);
    }

    private static void lastEmber(ServerPlayer player, ServerLevel level) {
        // Sets health to 8, or to maximum health if that is lower.
        player.m_21153_(Math.min(player.m_21233_(), LAST_EMBER_HEALTH));
        player.m_20095_();
        AshbloomEffect.setStacks(player, 0);

        // Durations are in ticks: 100, 60 and 200 are five, three and ten seconds.
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19605_, 100, 1));
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19606_, 60, 2));
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19607_, 200, 0));

        PlayerCombat.State combat = PlayerCombat.of(player);
        // Grants two seconds of invulnerability, keeping any later end time already set.
        combat.iFramesUntil = Math.max(combat.iFramesUntil, level.m_46467_() + 40);

        // Puts the same cooldown on the cuirass item, so the wait shows on it.
        player.m_36335_().m_41524_(ModItems.VOWKEEPER_CUIRASS.get(),
                LAST_EMBER_COOLDOWN);

        Vec3 center = player.m_20182_().m_82520_(0, 1.0, 0);
        Vfx.flare(level, player.m_20182_().m_82520_(0, 0.15, 0), 1.8f, 12, 0xFFFFD27A);
        Vfx.ring(level, player.m_20182_().m_82520_(0, 0.1, 0), 0.5f, 5f, 12, 0.9f, 0xFFFF8A2B);
        Vfx.burst(level, center, 40, 0.5f, 0, 0.5f);
        Vfx.flashPlayer(player, 0.22f, 8, 0xFFFFD27A);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.LAST_EMBER.get(),
                SoundSource.PLAYERS, 1.2f, 1.0f);

        // Nearby mobs are pushed away and set alight.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(4, 2, 4),
                e -> e instanceof Mob && e.m_6084_() && e.m_6072_())) {
            Vec3 away = e.m_20182_().m_82546_(player.m_20182_());
            // Knockback pushes opposite the given direction, so negating the player-to-mob vector
            // sends each mob away from the player.
            e.m_147240_(1.1, -away.f_82479_, -away.f_82481_);
            e.m_20254_(3);
        }

        // The true flag shows the message above the hotbar rather than in chat.
        player.m_5661_(Component.m_237115_("message.ralverix.last_ember")
                .m_130940_(ChatFormatting.GOLD), true);
        GFCriteria.trigger(player, "last_ember");
    }
}
