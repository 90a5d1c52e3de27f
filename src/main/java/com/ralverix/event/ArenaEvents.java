package com.ralverix.event;

import com.ralverix.arena.ArenaHeart;
import com.ralverix.arena.ArenaZones;
import com.ralverix.combat.StrikeWeight;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModDamageTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Arena-zone hooks: participant hit tracking, ward protection (block breaking and placing, item use,
 * explosions, pistons, mob griefing), the quiet zone (mob spawns and teleports), and cleanup of arena
 * and per-player swing memory.
 */
@Mod.EventBusSubscriber(modid = "ralverix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArenaEvents {

    private ArenaEvents() {}

    /**
     * The config is read on every event, so a changed value applies from the next event on.
     */
    private static boolean protect() {
        return GFConfig.COMMON.protectArena.get();
    }

    private static boolean warded(Level level, BlockPos pos) {
        return ArenaZones.wardedAt(level, pos) != null;
    }

    // ---- heart + swing bookkeeping ---------------------------------------------------------------

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Without this, static state would outlive the server and carry into the next one started
        // in the same process.
        ArenaZones.clearServer();
        StrikeWeight.clearAll();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        StrikeWeight.forget(event.getEntity());
    }

    /**
     * Lowest priority lets other handlers cancel first. A cancelled attack never reaches here, so
     * no swing is recorded for it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAttackEntity(AttackEntityEvent event) {
        Player p = event.getEntity();
        if (p.m_9236_().f_46443_ || event.getTarget() == null) return;
        StrikeWeight.swingStarted(p, event.getTarget());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCritical(CriticalHitEvent event) {
        Player p = event.getEntity();
        if (p.m_9236_().f_46443_ || event.getTarget() == null) return;
        // ALLOW forces a crit and DEFAULT falls back to the vanilla check. DENY never counts as a
        // crit.
        boolean crit = event.getResult() == Event.Result.ALLOW
                || (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
        StrikeWeight.swingCrit(p, event.getTarget(), crit);
    }

    // ---- participant hit tracking ----------------------------------------------------------------

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // A participant hurt by Ralverix damage inside an arena marks that arena as hit.
        if (event.getEntity() instanceof ServerPlayer sp && event.getAmount() > 0.0f
                && ModDamageTypes.isRalverix(event.getSource())) {
            // Reached only for ServerPlayer victims with a positive amount, so hits on mobs never
            // mark an arena.
            ArenaHeart heart = ArenaZones.arenaAt(sp.m_9236_(), sp.m_20182_(), 4.0);
            if (heart != null && heart.isParticipant(sp)) heart.markHit();
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Players for whom m_7500_ is true are exempt. Everyone else is cancelled and sees the
        // warded message.
        if (protect() && !event.getPlayer().m_7500_()
                && event.getLevel() instanceof Level level && warded(level, event.getPos())) {
            event.setCanceled(true);
            event.getPlayer().m_5661_(Component.m_237115_("message.ralverix.warded"), true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!protect() || !(event.getLevel() instanceof Level level) || !warded(level, event.getPos())) return;
        // Non-player placers are cancelled too but get no message. Only a player with m_7500_ true
        // is let through.
        if (event.getEntity() instanceof Player p && p.m_7500_()) return;
        event.setCanceled(true);
        if (event.getEntity() instanceof Player p) {
            p.m_5661_(Component.m_237115_("message.ralverix.warded"), true);
        }
    }

    /**
     * Right-click BLOCK interactions with buckets, flint & steel or fire charges: deny use on a warded
     * block, or when the face it would open into is warded.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!protect() || event.getEntity().m_7500_()) return;
        Item item = event.getItemStack().m_41720_();
        boolean deny = item instanceof BucketItem;
        // Fire from a held item counts as well.
        if (item instanceof FlintAndSteelItem
                || item instanceof FireChargeItem) deny = true;
        if (!deny) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        Direction face = event.getFace();
        // Buckets and fire act on the neighbour across the clicked face, so that block is checked
        // too. With no face, only the clicked block counts. Only item use is denied.
        if (warded(level, pos) || (face != null && warded(level, pos.m_121945_(face))))
            event.setUseItem(Event.Result.DENY);
    }

    /**
     * Right-click ITEM interactions with a bucket: cancelled when the player stands on a warded block, or
     * when the point 4.5 blocks along the look direction from the eyes is warded.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!protect() || event.getEntity().m_7500_()
                || !(event.getItemStack().m_41720_() instanceof BucketItem)) return;
        Player player = event.getEntity();
        Level level = event.getLevel();
        // With no arena loaded, both position checks are skipped.
        if (ArenaZones.loaded(level).isEmpty()) return;
        BlockPos feet = player.m_20183_();
        if (warded(level, feet)) { event.setCanceled(true); return; }
        // Looking straight down from eyes at y 65.6 gives y 61.1, which is block 61. Only this
        // single point is tested, not the blocks in between.
        BlockPos toward = BlockPos.m_274446_(
                player.m_146892_().m_82549_(player.m_20154_().m_82490_(4.5)));
        if (warded(level, toward))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!protect() || ArenaZones.loaded(event.getLevel()).isEmpty()) return; // no arena up: skip the sweep
        Level level = event.getLevel();
        // Only warded positions are dropped, and the rest of the blast still breaks blocks.
        // Entities are not touched here.
        event.getAffectedBlocks().removeIf(pos -> warded(level, pos));
    }

    /**
     * Pistons must not act on or next to warded blocks: no pushing warded blocks or pushing into them,
     * and no destroying warded blocks.
     */
    @SubscribeEvent
    public static void onPiston(PistonEvent.Pre event) {
        if (!protect() || !(event.getLevel() instanceof Level level) || ArenaZones.loaded(level).isEmpty()) return;
        if (warded(level, event.getPos()) || warded(level, event.getFaceOffsetPos())) {
            event.setCanceled(true);
            return;
        }
        PistonStructureResolver helper = event.getStructureHelper();
        // Without a resolved structure only the two checks above apply, and the piston is not
        // cancelled.
        if (helper == null || !helper.m_60422_()) return;
        Direction dir = helper.m_155942_();
        // Blocks to be moved: neither the block nor its destination may be warded.
        for (BlockPos p : helper.m_60436_()) {
            // Each moved block lands one step along dir, so both its old and its new position are
            // tested.
            if (warded(level, p) || warded(level, p.m_121945_(dir))) {
                event.setCanceled(true);
                return;
            }
        }
        // Blocks to be destroyed: none may be warded.
        for (BlockPos p : helper.m_60437_()) {
            if (warded(level, p)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /** Mobs standing on a warded position may not grief. */
    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        var e = event.getEntity();
        if (e == null || !protect() || e.m_9236_().f_46443_) return;
        if (ArenaZones.loaded(e.m_9236_()).isEmpty()) return; // no arena up: skip the warded-at lookup
        // Only the mob's own block is checked, not the block it would change.
        if (warded(e.m_9236_(), e.m_20183_())) event.setResult(Event.Result.DENY);
    }

    // ---- quiet zone ------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onMobSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Deliberate spawns (commands, spawn eggs, summons, buckets, dispensers) are exempt.
        MobSpawnType type = event.getSpawnType();
        // Every other spawn type is checked against both the ward and the quiet zone.
        if (type == MobSpawnType.COMMAND
                || type == MobSpawnType.SPAWN_EGG
                || type == MobSpawnType.MOB_SUMMONED
                || type == MobSpawnType.BUCKET
                || type == MobSpawnType.DISPENSER) return;
        Level level = event.getLevel().m_6018_();
        if (ArenaZones.loaded(level).isEmpty()) return; // no arena up: skip the quiet-zone scan
        BlockPos at = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());
        for (ArenaHeart heart : ArenaZones.loaded(level)) {
            // Hearts for which m_58901_ is true are skipped. The first matching heart cancels the
            // spawn.
            if (!heart.m_58901_() && (heart.isWarded(at) || heart.quiet(at))) {
                event.setSpawnCancelled(true);
                return;
            }
        }
    }

    /**
     * Non-command teleports: players may not cross the dome boundary while a fight is running; other
     * entities may not teleport from outside into the dome or into the quiet zone.
     */
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        if (event instanceof EntityTeleportEvent.TeleportCommand
                || event instanceof EntityTeleportEvent.SpreadPlayersCommand) return;
        Entity e = event.getEntity();
        if (e.m_9236_().f_46443_) return;
        Level level = e.m_9236_();
        Vec3 from = event.getPrev();
        Vec3 to = event.getTarget();
        for (ArenaHeart heart : ArenaZones.loaded(level)) {
            // Players and other entities follow separate rules. A non-player starting inside the
            // dome (margin 0.0) may teleport anywhere.
            if (e instanceof Player) {
                // Any change of inside/outside between the start (margin 0.5) and the destination
                // (margin -0.5) cancels, in either direction. Moves that stay on one side pass.
                if (heart.isFightRunning() && heart.inDome(from, 0.5) != heart.inDome(to, -0.5)) {
                    event.setCanceled(true);
                    return;
                }
            } else if (!heart.inDome(from, 0.0) && (heart.inDome(to, 1.0) || heart.quiet(BlockPos.m_274446_(to)))) {
                event.setCanceled(true);
                return;
            }
        }
    }
}
