/*
 * Routes Forge game-bus events into the mod's cutscene, combat and arena systems. Server ticks
 * drive CutsceneDirector. Server stop, level unload, logout, dimension change and player death
 * remove cutscene viewers or clear the records kept by SanctumZones and PlayerCombat. Attack
 * handling cancels damage to players who are watching a cutscene or hold dodge i-frames, and
 * Ralverix-typed hurts inside an arena mark that arena as hit. The ward handlers are gated by the
 * protectArena config and ask SanctumZones whether a position lies in a sanctum core; they cancel
 * or deny breaking, placing, bucket and fire use, explosions, pistons, griefing, spawns and
 * boundary-crossing teleports.
 */
package com.ralverix.event;

import com.ralverix.arena.SanctumHeartBlockEntity;
import com.ralverix.arena.SanctumZones;
import com.ralverix.boss.BossDamage;
import com.ralverix.cinematic.CutsceneDirector;
import com.ralverix.combat.PilgrimStep;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.config.GFConfig;
import com.ralverix.effect.AshbloomEffect;
import com.ralverix.registry.ModDamageTypes;
import com.ralverix.registry.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralverix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonEvents {
    private CommonEvents() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Checking for END runs cutscenes once per server tick, after the rest of that tick's
        // work.
        if (e.phase == TickEvent.Phase.END) {
            CutsceneDirector.tickAll();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent e) {
        // Passing null stops cutscenes everywhere rather than in one level, and the zone and
        // combat records are then cleared as well.
        CutsceneDirector.stopAll(null);
        SanctumZones.clearServer();
        PlayerCombat.clearAll();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload e) {
        // Unload events for levels that are not ServerLevel are ignored, since cutscenes are
        // stopped per server level.
        if (e.getLevel() instanceof ServerLevel level) {
            CutsceneDirector.stopAll(level);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Each server player who joins receives PilgrimStep's rules.
        if (e.getEntity() instanceof ServerPlayer sp) PilgrimStep.syncRules(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // Cutscene viewing and combat state end with the session.
            CutsceneDirector.removeViewer(sp);
            PlayerCombat.forget(sp);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // Changing dimension only drops cutscene viewing; combat state is kept, unlike logout.
            CutsceneDirector.removeViewer(sp);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // A dying player also stops viewing, so the cutscene never keeps a dead viewer.
            CutsceneDirector.removeViewer(sp);
        }
    }

    /**
     * HIGHEST priority lets the cancellation happen before handlers of lower priority see the
     * attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;
        // Returns at once when the level's f_46443_ flag is set, so cancellation is decided only
        // where it is clear.
        if (player.m_9236_().f_46443_) return;
        // A cutscene watcher takes no damage of any type, whatever the dodge config says.
        if (CutsceneDirector.isWatching(player)) {
            e.setCanceled(true);
            return;
        }
        // While i-frames last, the dodge blocks all damage if dodgeIFramesAllDamage is set, and
        // otherwise only Ralverix damage types.
        if (PlayerCombat.hasIFrames(player)
                && (GFConfig.COMMON.dodgeIFramesAllDamage.get() || ModDamageTypes.isRalverix(e.getSource()))) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        // Written as !(amount > 0) so that zero, negative and NaN amounts all return early.
        if (!(e.getAmount() > 0.0f) || !ModDamageTypes.isRalverix(e.getSource())) return;
        // The arena is looked up within 4.0 of the player's position, and only a participant marks
        // a hit; bystanders near the arena do not.
        SanctumHeartBlockEntity arena = SanctumZones.arenaAt(player.m_9236_(), player.m_20182_(), 4.0);
        if (arena != null && arena.isParticipant(player)) arena.markHit();
    }

    // Cancels vanilla knockback while BossDamage has its suppress flag set.
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent e) {
        if (BossDamage.suppressVanillaKnockback) e.setCanceled(true);
    }

    // When an Ashbloom effect with a non-zero amplifier expires, re-apply that
    // many stacks on the next server task unless stacks were set meanwhile.
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired e) {
        MobEffectInstance inst = e.getEffectInstance();
        LivingEntity entity = e.getEntity();
        // Nothing happens for a null instance, another effect, an amplifier of zero or below, or a
        // level with f_46443_ set.
        if (inst == null || inst.m_19544_() != ModEffects.ASHBLOOM.get() || inst.m_19564_() <= 0
                || entity.m_9236_().f_46443_) return;
        // The amplifier is captured now because the instance is gone by the time the task runs;
        // for example, an expiring amplifier of 3 later restores 3 stacks.
        int next = inst.m_19564_();
        if (entity.m_9236_() instanceof ServerLevel level) {
            // Queued, not executed: on the server thread execute would run it at once, while the
            // expiring effect is still on the entity.
            level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_(), () -> {
                // Checked again when the task runs: the entity must still pass m_6084_ and have
                // zero stacks, so stacks applied in between are never overwritten.
                if (entity.m_6084_() && AshbloomEffect.stacks(entity) == 0) {
                    AshbloomEffect.setStacks(entity, next);
                }
            }));
        }
    }

    // Every 20 ticks a burning player sheds one Ashbloom stack.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || e.player.m_9236_().f_46443_) return;
        // Uses the player's tick counter; for example, counts 40 and 60 pass and 41 returns.
        if (e.player.f_19797_ % 20 != 0) return;
        if (e.player.m_6060_()) {
            int stacks = AshbloomEffect.stacks(e.player);
            // Stacks never go below zero; a player on 1 stack drops to 0 and then stays there.
            if (stacks > 0) AshbloomEffect.setStacks(e.player, stacks - 1);
        }
    }

    // ---------- ward (Sanctum arena) ----------

    private static boolean protect() {
        // Read on each call rather than cached, so every ward handler sees the config value as it
        // is at that moment.
        return GFConfig.COMMON.protectArena.get();
    }

    private static boolean warded(Level level, BlockPos pos) {
        // A position is warded exactly when SanctumZones finds a core covering it in that level.
        return SanctumZones.coreAt(level, pos) != null;
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        // Players for whom m_7500_ holds may break warded blocks; the check runs before the zone
        // lookup.
        if (!protect() || e.getPlayer().m_7500_()) return;
        if (e.getLevel() instanceof Level l && warded(l, e.getPos())) {
            e.setCanceled(true);
            e.getPlayer().m_5661_(Component.m_237115_("message.ralverix.warded"), true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        // Unlike breaking, the player exemption is checked only after the position proves warded,
        // because the placer may not be a player.
        if (!protect()) return;
        if (e.getLevel() instanceof Level l && warded(l, e.getPos())) {
            if (e.getEntity() instanceof Player p && p.m_7500_()) return;
            // Placement by any non-player entity is cancelled silently; only players get the
            // warded message.
            e.setCanceled(true);
            if (e.getEntity() instanceof Player p) {
                p.m_5661_(Component.m_237115_("message.ralverix.warded"), true);
            }
        }
    }

    // Denies buckets and fire items used on a warded block or next to its clicked face.
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (!protect() || e.getEntity().m_7500_()) return;
        // Only buckets, flint and steel and fire charges are checked; every other item is left
        // alone.
        Item item = e.getItemStack().m_41720_();
        if (!(item instanceof BucketItem) && !(item instanceof FlintAndSteelItem)
                && !(item instanceof FireChargeItem)) return;
        Level level = e.getLevel();
        BlockPos pos = e.getPos();
        Direction face = e.getFace();
        // The neighbour on the clicked face is checked too; clicking the top of a block at y 64
        // also tests y 65. A null face tests only the clicked block.
        if (warded(level, pos) || (face != null && warded(level, pos.m_121945_(face)))) {
            // Denying item use leaves the event itself uncancelled, so only the item's action is
            // blocked.
            e.setUseItem(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        if (!protect() || e.getEntity().m_7500_()) return;
        // Only bucket items are checked here; fire items have no block target in this event.
        if (!(e.getItemStack().m_41720_() instanceof BucketItem)) return;
        // Checks the player's own block and the point 4.5 blocks along their look.
        Player player = e.getEntity();
        Level level = e.getLevel();
        if (warded(level, player.m_20183_())
                || warded(level, BlockPos.m_274446_(
                player.m_146892_().m_82549_(player.m_20154_().m_82490_(4.5))))) {
            // Cancelled outright, unlike the block click, which only denies item use.
            e.setCanceled(true);
        }
    }

    // Keeps warded blocks out of an explosion's affected list.
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate e) {
        if (!protect()) return;
        Level level = e.getLevel();
        // Returns early when the level has no loaded zones, so ordinary explosions skip a ward
        // lookup for every affected block.
        if (SanctumZones.loaded(level).isEmpty()) return;
        // Only warded positions are removed; the rest of the blast still breaks blocks.
        e.getAffectedBlocks().removeIf(pos -> warded(level, pos));
    }

    // Stops pistons that would push into, move or destroy warded blocks.
    @SubscribeEvent
    public static void onPiston(PistonEvent.Pre e) {
        if (!protect() || !(e.getLevel() instanceof Level level)) return;
        if (SanctumZones.loaded(level).isEmpty()) return;
        // The piston block and the position in front of its face are checked first, before the
        // structure helper is consulted.
        if (warded(level, e.getPos()) || warded(level, e.getFaceOffsetPos())) {
            e.setCanceled(true);
            return;
        }
        PistonStructureResolver helper = e.getStructureHelper();
        // Returns without cancelling when there is no helper or m_60422_ is false.
        if (helper == null || !helper.m_60422_()) return;
        Direction dir = helper.m_155942_();
        // Each block in the first list is checked at its own spot and at the spot one step along
        // dir, so a push into a warded block is caught even when the moved block is not warded.
        for (BlockPos pos : helper.m_60436_()) {
            if (warded(level, pos) || warded(level, pos.m_121945_(dir))) {
                e.setCanceled(true);
                return;
            }
        }
        // Blocks in the second list are checked only where they stand.
        for (BlockPos pos : helper.m_60437_()) {
            if (warded(level, pos)) {
                e.setCanceled(true);
                return;
            }
        }
    }

    // Mobs standing in a warded area may not grief.
    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent e) {
        Entity entity = e.getEntity();
        // The null check comes before protect(), and a level with f_46443_ set is skipped.
        if (entity == null || !protect() || entity.m_9236_().f_46443_) return;
        // Judged by the mob's own block position, not by the blocks it would change.
        if (warded(entity.m_9236_(), entity.m_20183_())) {
            e.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onMobSpawn(MobSpawnEvent.FinalizeSpawn e) {
        MobSpawnType type = e.getSpawnType();
        // Command, spawn-egg, summoned, bucket and dispenser spawns are allowed;
        // any other spawn inside a warded area is cancelled.
        if (type == MobSpawnType.COMMAND || type == MobSpawnType.SPAWN_EGG
                || type == MobSpawnType.MOB_SUMMONED || type == MobSpawnType.BUCKET
                || type == MobSpawnType.DISPENSER) return;
        // The spawn coordinates are turned into a block position and tested like any other warded
        // position.
        Level level = e.getLevel().m_6018_();
        if (warded(level, BlockPos.m_274561_(e.getX(), e.getY(), e.getZ()))) {
            // Cancels the spawn through setSpawnCancelled; the event itself is not cancelled.
            e.setSpawnCancelled(true);
        }
    }

    /** While a sanctum fight runs, players may not teleport across its arena boundary; teleport and spreadplayers commands are exempt. */
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent e) {
        if (e instanceof EntityTeleportEvent.TeleportCommand
                || e instanceof EntityTeleportEvent.SpreadPlayersCommand) return;
        Entity entity = e.getEntity();
        // Non-player entities and levels with f_46443_ set are never blocked.
        if (!(entity instanceof Player) || entity.m_9236_().f_46443_) return;
        Level lvl = entity.m_9236_();
        for (SanctumHeartBlockEntity heart : SanctumZones.loaded(lvl)) {
            // Zones whose fight is not running impose no limit.
            if (!heart.isFightRunning()) continue;
            // The origin is tested with margin 0.5 and the target with -0.5, so the two checks use
            // different boundaries.
            boolean fromIn = heart.frame().inArena(e.getPrev(), 0.5);
            boolean toIn = heart.frame().inArena(e.getTarget(), -0.5);
            // Any running fight that sees one end inside and the other outside cancels at once;
            // later hearts are not checked.
            if (fromIn != toIn) {
                e.setCanceled(true);
                return;
            }
        }
    }
}
