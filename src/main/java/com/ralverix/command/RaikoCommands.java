/*
 * Builds a Brigadier command subtree of developer and playtest controls for the regent boss, and
 * attach grafts it onto a root supplied by the caller. Most subcommands go through with: it finds
 * the regent nearest the command source through nearest, reports an error when there is none, and
 * otherwise runs a callback on her and sends a confirmation. The attack and beat paths go through
 * attack instead. attack starts a fight, searches her form and stance until a move's condition
 * holds, picks a target and forces the move. Item commands build stacks and pass each one through
 * hand, which fills the inventory and drops any remainder. Animation commands check clip names
 * against the shared "raiko" rig before they touch the entity.
 */
package com.ralverix.command;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Rig;
import com.ralverix.arena.CitadelRewards;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.move.Move;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.combat.PlayerRecord;
import com.ralverix.dev.DuelDummy;
import com.ralverix.registry.ModEntities;
import com.ralverix.registry.ModItems;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The {@code raiko} command subtree. */
final class RaikoCommands {

    /**
     * Holds only static methods, and the private constructor keeps the class from being
     * instantiated.
     */
    private RaikoCommands() {}

    static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
        LiteralArgumentBuilder<CommandSourceStack> raiko = Commands.m_82127_("raiko");
        raiko.then(Commands.m_82127_("spawn").executes(RaikoCommands::spawn));
        raiko.then(Commands.m_82127_("remove")
            .executes(c -> with(c, "is gone", Entity::m_146870_)));
        raiko.then(Commands.m_82127_("wake").executes(c -> with(c, "is awake and waits for orders",
            b -> b.debugState(AbstractGodBoss.State.CINEMATIC))));
        raiko.then(Commands.m_82127_("sleep").executes(c -> with(c, "keeps her hour again",
            b -> b.debugState(AbstractGodBoss.State.DORMANT))));
        raiko.then(Commands.m_82127_("clear").executes(c -> with(c, "stopped her animation", AbstractGodBoss::clearClip)));
        raiko.then(Commands.m_82127_("face").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            return with(c, "faces you", b -> face(b, p.m_20182_()));
        }));
        raiko.then(Commands.m_82127_("watch")
            .then(Commands.m_82129_("right", FloatArgumentType.floatArg())
                .then(Commands.m_82129_("up", FloatArgumentType.floatArg())
                    .then(Commands.m_82129_("ahead", FloatArgumentType.floatArg())
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            float right = FloatArgumentType.getFloat(c, "right");
                            float up = FloatArgumentType.getFloat(c, "up");
                            float ahead = FloatArgumentType.getFloat(c, "ahead");
                            return with(c, "is watched", b -> {
                                // Relative to her facing: +right is her right, +ahead is the way she points, +up the sky.
                                float yr = b.m_146908_() * 0.017453292F;
                                double fx = -Mth.m_14031_(yr), fz = Mth.m_14089_(yr);
                                // Example: facing +z, (fx, fz) is (0, 1), so ahead 5 and right 2
                                // give the offset (0·5 − 1·2, up, 1·5 + 0·2) = (−2, up, 5).
                                Vec3 at = b.m_20182_().m_82520_(fx * ahead - fz * right, up, fz * ahead + fx * right);
                                // The aim point sits above her feet at 55% of her height, scaled
                                // by her model scale.
                                Vec3 look = b.m_20182_().m_82520_(0, b.m_20206_() * 0.55 * b.modelScale(), 0);
                                // dy is measured from 1.62 above the teleport point, so the pitch
                                // is aimed from that height and not from the feet.
                                double dx = look.f_82479_ - at.f_82479_, dy = look.f_82480_ - (at.f_82480_ + 1.62), dz = look.f_82481_ - at.f_82481_;
                                // Turns the angle of (−dx, dz) into degrees, in the same
                                // convention as face: a look point straight along +z gives yaw 0,
                                // and one 5 blocks along +x gives the angle of (−5, 0), which is
                                // −90.
                                float yaw = (float) (Mth.m_14136_(-dx, dz) * 57.2957763671875);
                                // Pitch is the negated elevation angle, so a look point below that
                                // height (negative dy) gives a positive pitch.
                                float pitch = (float) (-Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);
                                p.m_8999_(p.m_284548_(), at.f_82479_, at.f_82480_, at.f_82481_, yaw, pitch);
                            });
                        })))));
        raiko.then(Commands.m_82127_("stance")
            .then(Commands.m_82127_("blade").executes(c -> with(c, "takes the blade", b -> stance(b, 0))))
            .then(Commands.m_82127_("glaive").executes(c -> with(c, "takes the glaive", b -> stance(b, 1)))));
        raiko.then(Commands.m_82127_("form")
            .then(Commands.m_82129_("number", IntegerArgumentType.integer(1, 2)).executes(c -> {
                int n = IntegerArgumentType.getInteger(c, "number");
                // The argument limits n to 1 or 2, so any value other than 2 reads "first".
                return with(c, "is in her " + (n == 2 ? "second" : "first") + " form", b -> b.debugForm(n));
            })));
        // Unrest 1 is the fraction for 100%, the same value that unrest 100 would pass.
        raiko.then(Commands.m_82127_("transform").executes(c -> with(c, "cannot hold it any longer",
            b -> b.debugUnrest(1F))));
        raiko.then(Commands.m_82127_("unrest")
            .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0, 100)).executes(c -> {
                float pct = FloatArgumentType.getFloat(c, "percent");
                // The argument allows 0 to 100 and is divided by 100, so 25 reaches debugUnrest as
                // 0.25.
                return with(c, "has " + pct + "% Unrest", b -> b.debugUnrest(pct / 100f));
            })));
        raiko.then(Commands.m_82127_("tear").executes(c -> with(c, "loses her Stormshroud",
            b -> b.debugTearShroud())));
        raiko.then(Commands.m_82127_("health")
            .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(1, 100)).executes(c -> {
                float pct = FloatArgumentType.getFloat(c, "percent");
                // The lower bound of 1 keeps the fraction at 0.01 or more, so this path never asks
                // for zero health; 50 passes 0.5.
                return with(c, "is at " + pct + "% health", b -> b.debugSetHealthFraction(pct / 100f));
            })));
        // For testing the duel: engage even from a creative-mode player's seat.
        raiko.then(Commands.m_82127_("engage").executes(c -> {
            Entity entity = c.getSource().m_81373_();
            // Only a player source in creative mode sets the flag; a console or any other entity
            // source gives false.
            boolean creative = entity instanceof ServerPlayer p && p.m_7500_();
            return with(c, "takes up the duel", b -> {
                // Set before beginFight so the fight starts with the creative allowance already in
                // place.
                b.debugAllowCreative = creative;
                // A running fight is left as it is; otherwise the count passed is at least 1, even
                // when validTargets is empty.
                if (b.getState() != AbstractGodBoss.State.FIGHT) b.beginFight(Math.max(1, b.validTargets().size()));
            });
        }));
        // Only the debugPassive flag changes here; her state is not touched.
        raiko.then(Commands.m_82127_("passive")
            .then(Commands.m_82127_("on").executes(c -> with(c, "waits for orders", b -> b.debugPassive = true)))
            .then(Commands.m_82127_("off").executes(c -> with(c, "chooses her own moves again",
                b -> b.debugPassive = false))));
        raiko.then(Commands.m_82127_("reset").executes(c -> with(c, "is whole again and keeps her hour",
            AbstractGodBoss::resetEncounter)));
        raiko.then(Commands.m_82127_("break").executes(c -> with(c, "is struck down", AbstractGodBoss::debugBreak)));
        raiko.then(Commands.m_82127_("ward").executes(c -> with(c, "raises the Stillguard", b -> {
            // Both ward and posture first pull a dormant regent into a fight with a count of 1; in
            // any other state she goes straight to the forced effect.
            if (b.getState() == AbstractGodBoss.State.DORMANT) b.beginFight(1);
            b.ward.forceUp();
        })));
        raiko.then(Commands.m_82127_("posture").executes(c -> with(c, "loses her posture", b -> {
            if (b.getState() == AbstractGodBoss.State.DORMANT) b.beginFight(1);
            b.beginStagger(100);
        })));
        raiko.then(Commands.m_82127_("beat")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                        List.of("four_regents", "thunderheads", "still_hour", "verdict"), b))
                .executes(c -> {
                    String id = StringArgumentType.getString(c, "name");
                    return attack(c, id);
                })));
        raiko.then(Commands.m_82127_("attack")
            .then(Commands.m_82129_("move", StringArgumentType.word())
                .suggests((c, b) -> {
                    // Suggestions follow whichever regent is nearest while the player types, and
                    // they are empty when none is in range.
                    RaikoEntity near = nearest(c.getSource());
                    return SharedSuggestionProvider.m_82970_(near != null ? near.moveIds() : Set.of(), b);
                })
                .executes(c -> attack(c, StringArgumentType.getString(c, "move")))));
        raiko.then(Commands.m_82127_("give").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            int n = 0;
            // Walks every registered mod item and gives only the ones that ofTheCitadel accepts.
            for (var ro : ModItems.REG.getEntries()) {
                var item = ro.get();
                if (!ModItems.ofTheCitadel(item)) continue;
                ItemStack s = new ItemStack(item);
                // Caps each stack at 8 or the item's own maximum, whichever is smaller: an item
                // that stacks to 64 comes as 8, and an unstackable one as 1.
                s.m_41764_(Math.min(8, s.m_41741_()));
                hand(p, s);
                n++;
            }
            hand(p, CitadelRewards.ledger());
            // The extra one is the ledger handed out after the loop, so given counts it along with
            // the n registry items.
            int given = n + 1;
            c.getSource().m_288197_(() -> Component.m_237113_("Gave the " + given + " things of the Kuon Citadel."), true);
            return given;
        }));
        // A loaded kit for dueling her: blade, bow, trident, potions, arrows, food, gold and the Citadel's tools.
        //   kit         — the challenger's loadout: netherite armour and an enchanted sword, with a totem;
        //   kit victor  — the regent's own armour, the Shizuri, the Amagoi and the Puppeteer's Hand.
        raiko.then(Commands.m_82127_("kit").executes(c -> kit(c, false))
            .then(Commands.m_82127_("victor").executes(c -> kit(c, true))));
        // The regent's loot roll, outside the duel: plain, flawless, or reset to forget the victories.
        raiko.then(Commands.m_82127_("rewards")
            .executes(c -> rewards(c, false))
            .then(Commands.m_82127_("flawless").executes(c -> rewards(c, true)))
            .then(Commands.m_82127_("reset").executes(c -> {
                ServerPlayer p = c.getSource().m_81375_();
                CompoundTag tag = PlayerRecord.tag(p);
                // Only these four keys are removed; anything else in the player's record tag
                // stays.
                for (String key : new String[] {"raiko_kills", "amagoi_misses", "hand_misses", "raiko_discs"}) {
                    tag.m_128473_(key);
                }
                c.getSource().m_288197_(() -> Component.m_237113_("Your victories over the regent are forgotten."), true);
                return 1;
            })));
        // Stand-ins for duel practice: /raiko dummy spawns a duelling pilgrim facing the regent (or
        // your way); /raiko dummy clear removes them all. Swap them in for playtests while you take a
        // spectator-mode seat.
        raiko.then(Commands.m_82127_("dummy")
            .executes(c -> {
                ServerPlayer p = c.getSource().m_81375_();
                RaikoEntity near = nearest(c.getSource());
                // With a regent in range the dummy faces her, using the same yaw formula as face;
                // with none it takes the player's own yaw.
                float yaw = near == null ? p.m_146908_()
                        : (float) (Mth.m_14136_(-(near.m_20185_() - p.m_20185_()), near.m_20189_() - p.m_20189_()) * 57.2957763671875);
                DuelDummy.spawn(p.m_284548_(), p.m_20182_(), yaw);
                c.getSource().m_288197_(() -> Component.m_237113_(
                        "A pilgrim takes your place. Step aside (spectator mode) and watch."), true);
                return 1;
            })
            .then(Commands.m_82127_("clear").executes(c -> {
                int n = DuelDummy.clear();
                c.getSource().m_288197_(() -> Component.m_237113_("Removed " + n + " stand-in(s)."), true);
                return n;
            })));
        raiko.then(Commands.m_82127_("show")
            .then(Commands.m_82129_("clip", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(clipNames(), b))
                .executes(c -> {
                    String clip = StringArgumentType.getString(c, "clip");
                    // The clip name is checked against the rig before the regent lookup, so an
                    // unknown name fails even with a regent in range.
                    if (!Rig.get("raiko").hasClip(clip)) {
                        c.getSource().m_81352_(Component.m_237113_("Unknown clip: " + clip));
                        return 0;
                    }
                    return with(c, "performs " + clip, b -> b.show(clip));
                })));
        raiko.then(Commands.m_82127_("anim")
            .then(Commands.m_82129_("clip", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(clipNames(), b))
                .executes(c -> anim(c, StringArgumentType.getString(c, "clip"), 1, 0))
                .then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.05F, 4F))
                    .executes(c -> anim(c, StringArgumentType.getString(c, "clip"),
                        FloatArgumentType.getFloat(c, "speed"), 0)))));
        raiko.then(Commands.m_82127_("pose")
            .then(Commands.m_82129_("clip", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(clipNames(), b))
                .then(Commands.m_82129_("seconds", FloatArgumentType.floatArg(0, 60))
                    .executes(c -> anim(c, StringArgumentType.getString(c, "clip"), 0,
                        FloatArgumentType.getFloat(c, "seconds"))))));
        // /raiko walk <forward> <left> <speed> <ticks> — drive her walk by hand for a number of ticks.
        raiko.then(Commands.m_82127_("walk")
            .then(Commands.m_82129_("forward", FloatArgumentType.floatArg(-1, 1))
                .then(Commands.m_82129_("left", FloatArgumentType.floatArg(-1, 1))
                    .then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.01F, 0.5F))
                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 2000))
                            .executes(c -> {
                                float f = FloatArgumentType.getFloat(c, "forward");
                                float l = FloatArgumentType.getFloat(c, "left");
                                float sp = FloatArgumentType.getFloat(c, "speed");
                                int t = IntegerArgumentType.getInteger(c, "ticks");
                                return with(c, "walks", b -> {
                                    // Out of dormancy or the fight, into the cinematic state.
                                    if (b.getState() == AbstractGodBoss.State.DORMANT
                                        || b.getState() == AbstractGodBoss.State.FIGHT) {
                                        b.debugState(AbstractGodBoss.State.CINEMATIC);
                                    }
                                    // Any playing clip is cleared before debugWalk receives the
                                    // forward, left, speed and tick values.
                                    b.clearClip();
                                    b.debugWalk(f, l, sp, t);
                                });
                            }))))));
        root.then(raiko);
    }

    /**
     * Forces one named move on the nearest regent. It fails with a message when no regent is in
     * range or the id is unknown, and starts a fight when none is running. It then adjusts her
     * form and stance for the move's condition and picks a target. The result is 1 when forceMove
     * accepts the id and 0 otherwise.
     */
    private static int attack(CommandContext<CommandSourceStack> ctx, String id) {
        RaikoEntity b = nearest(ctx.getSource());
        if (b == null) {
            ctx.getSource().m_81352_(Component.m_237113_("The regent is not within 128 blocks."));
            return 0;
        }
        Move move = b.move(id);
        if (move == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown move: " + id));
            return 0;
        }
        // caller is null for a non-player source, which leaves the creative allowance false and
        // skips the caller branch below.
        ServerPlayer caller = ctx.getSource().m_81373_() instanceof ServerPlayer p ? p : null;
        if (b.getState() != AbstractGodBoss.State.FIGHT) {
            b.debugAllowCreative = caller != null && caller.m_7500_();
            // beginFight gets a count of 1 here, however many targets exist.
            b.beginFight(1);
        }
        // Try her first-form stances, then her second form, until the move's condition holds.
        if (move.condition != null && !move.condition.test(b)) {
            boolean wasSecond = b.secondForm();
            int wasStance = b.stance();
            // Trial order: kit 0 is the first form with stance 0, kit 1 is the first form with
            // stance 1, and kit 2 is the second form. The condition is checked again before each
            // trial, so the loop stops at the first one that qualifies, leaves her in it, and
            // makes at most three trials.
            int kit = 0;
            while (kit < 3 && !move.condition.test(b)) {
                if (kit == 2) {
                    b.debugForm(2);
                } else {
                    b.debugForm(1);
                    b.setStance(kit);
                }
                kit++;
            }
            if (!move.condition.test(b)) { // none of them qualifies: restore form and stance as found
                b.debugForm(wasSecond ? 2 : 1);
                if (!wasSecond) b.setStance(wasStance);
            }
        }
        // Prefer another player as the target; fall back to the caller unless spectating.
        List<ServerPlayer> others = b.validTargets();
        // The caller is taken off this list so that another player is preferred; when the list
        // held only the caller, it is now empty and the branches below decide.
        others.remove(caller);
        if (!others.isEmpty()) {
            // The first remaining entry wins; no ordering by distance is applied here.
            b.forceTarget(others.get(0));
        } else if (caller != null && !caller.m_5833_()) {
            b.debugAllowCreative = caller.m_7500_();
            b.forceTarget(caller);
        }
        boolean ok = b.forceMove(id);
        ctx.getSource().m_288197_(() -> Component.m_237113_(ok ? "The regent: " + id : "She cannot do that right now."), true);
        return ok ? 1 : 0;
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    static List<String> clipNames() {
        // Names follow the rig's clip order, and the list is built fresh on each call, so
        // suggestions match the rig as it is at that moment.
        List<String> names = new ArrayList<>();
        for (Clip c : Rig.get("raiko").clips) names.add(c.name);
        return names;
    }

    /**
     * Searches the source's level for regents within a box that reaches 128 blocks each way from
     * the source position, and keeps the one with the smallest distance value. A tie keeps the one
     * found first, and null means none was found.
     */
    static RaikoEntity nearest(CommandSourceStack src) {
        Vec3 at = src.m_81371_();
        RaikoEntity best = null;
        // Starts at the largest double so the first candidate always replaces it.
        double bestD = Double.MAX_VALUE;
        for (RaikoEntity b : src.m_81372_().m_45976_(RaikoEntity.class,
                  new AABB(at, at).m_82400_(128))) {
            double d = b.m_20238_(at);
            if (d < bestD) { bestD = d; best = b; }
        }
        return best;
    }

    private static void hand(ServerPlayer player, ItemStack stack) {
        // The inventory add runs first because it shrinks the stack by what fits. Only a remainder
        // that is not empty is dropped, also after a partial fit, for which the add reports true.
        player.m_150109_().m_36054_(stack);
        if (stack.m_41619_()) return;
        ItemEntity drop = player.m_36176_(stack, false);
        // The dropped entity is adjusted and tied to the player's UUID only when the drop call
        // returned one.
        if (drop != null) { drop.m_32061_(); drop.m_266426_(player.m_20148_()); }
    }

    /**
     * Builds the kit list, gives each stack through hand and returns the list size. The challenger
     * gets 19 stacks: two of their own, four armour pieces and thirteen shared. The victor gets
     * 20, with three regent items in place of the two.
     */
    private static int kit(CommandContext<CommandSourceStack> ctx, boolean victor)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        List<ItemStack> kit = new ArrayList<>();
        // Each armour piece, vanilla or regent, gets the same enchantment at level 4 in the loop
        // below.
        Item[] armour = victor ? new Item[]{
                ModItems.REGENT_COMB.get(), ModItems.REGENT_HAORI.get(),
                ModItems.REGENT_HAKAMA.get(), ModItems.REGENT_GETA.get()}
            : new Item[]{Items.f_42480_, Items.f_42481_,
                Items.f_42482_, Items.f_42483_};
        if (victor) {
            kit.add(new ItemStack(ModItems.SHIZURI.get()));
            kit.add(new ItemStack(ModItems.AMAGOI.get()));
            kit.add(new ItemStack(ModItems.PUPPETEERS_HAND.get()));
        } else {
            ItemStack sword = new ItemStack(Items.f_42393_);
            sword.m_41663_(Enchantments.f_44977_, 5);
            kit.add(sword);
            kit.add(new ItemStack(Items.f_42740_));
        }
        for (Item piece : armour) {
            ItemStack s = new ItemStack(piece);
            s.m_41663_(Enchantments.f_44965_, 4);
            kit.add(s);
        }
        ItemStack bow = new ItemStack(Items.f_42411_);
        bow.m_41663_(Enchantments.f_44988_, 5);
        kit.add(bow);
        kit.add(new ItemStack(Items.f_42412_, 64));
        ItemStack trident = new ItemStack(Items.f_42713_);
        trident.m_41663_(Enchantments.f_44955_, 3);
        kit.add(trident);
        // Three potions, each a fresh stack of the same base item with a different potion applied.
        kit.add(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43592_));
        kit.add(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43613_));
        kit.add(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43597_));
        kit.add(new ItemStack(Items.f_42436_, 8));
        kit.add(new ItemStack(Items.f_42677_, 48));
        kit.add(new ItemStack(Items.f_42747_));
        kit.add(new ItemStack(ModItems.STOPPED_HAND.get()));
        kit.add(new ItemStack(ModItems.PETITION_SLIP.get(), 8));
        kit.add(new ItemStack(ModItems.MOORING_COMPASS.get()));
        kit.add(CitadelRewards.ledger());
        // Stacks are given in list order, so when the inventory fills, the later entries are the
        // ones most likely to end up as drops.
        for (ItemStack s : kit) hand(p, s);
        ctx.getSource().m_288197_(() -> Component.m_237113_(victor
            ? "Gave the victor's kit for the Kuon Citadel." : "Gave the challenger's kit for the Kuon Citadel."), true);
        return kit.size();
    }

    /**
     * Rolls loot for the player with their own random source and the flawless flag, then gives
     * every stack. It reports the count from CitadelRewards.kills along with a comma-separated
     * list. The result is the number of stacks rolled, and 0 for an empty roll.
     */
    private static int rewards(CommandContext<CommandSourceStack> ctx, boolean flawless)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        List<ItemStack> loot = CitadelRewards.roll(p, p.m_217043_(), flawless);
        StringBuilder sb = new StringBuilder();
        for (ItemStack s : loot) {
            if (sb.length() > 0) sb.append(", ");
            // The count and name are read before hand, because the inventory add shrinks the
            // stack, and a stack that was fully stored would then read as empty. Example: stacks
            // of 3 and 1 read "3x A, B".
            sb.append(s.m_41613_() > 1 ? s.m_41613_() + "x " : "").append(s.m_41786_().getString());
            hand(p, s);
        }
        int kills = CitadelRewards.kills(p);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Victory " + kills
            + (flawless ? " (flawless)" : "") + ": " + sb), true);
        return loot.size();
    }

    /**
     * Shared executor: finds the nearest regent, runs action on her, then sends "The regent
     * <done>." as a success message and returns 1. It returns 0 with an error message when none is
     * within range. The action runs before the message, so an exception thrown by the action means
     * no success message is sent.
     */
    static int with(CommandContext<CommandSourceStack> ctx, String done, Consumer<RaikoEntity> action) {
        RaikoEntity b = nearest(ctx.getSource());
        if (b == null) {
            ctx.getSource().m_81352_(Component.m_237113_("The regent is not within 128 blocks."));
            return 0;
        }
        action.accept(b);
        ctx.getSource().m_288197_(() -> Component.m_237113_("The regent " + done + "."), true);
        return 1;
    }

    /**
     * Used by the blade branch with stance 0 and the glaive branch with stance 1.
     */
    private static void stance(RaikoEntity b, int stance) {
        b.setForm(0f); // stances belong to the first form
        b.setStance(stance);
    }

    /**
     * Turns the boss toward a point on the horizontal plane and ignores height. It takes the angle
     * of (−dx, dz) in degrees, so a point 5 blocks along +x gives −90 and one along +z gives 0. It
     * then writes that yaw to each of the rotation fields the entity keeps, so they agree.
     */
    private static void face(AbstractGodBoss b, Vec3 at) {
        float yaw = (float) (Mth.m_14136_(-(at.f_82479_ - b.m_20185_()), at.f_82481_ - b.m_20189_()) * 57.2957763671875);
        b.m_146922_(yaw);
        b.f_19859_ = yaw;
        b.m_5618_(yaw);
        b.m_5616_(yaw);
    }

    // ── spawn ───────────────────────────────────────────────────────────────

    private static int spawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Places a new regent 7 blocks ahead of the calling player along their horizontal look, at
        // the player's own feet height. It turns her to face the player, runs spawn setup with the
        // command spawn type and adds her to the level.
        ServerPlayer p = ctx.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking nearly straight up or down leaves almost no horizontal look, so the direction
        // falls back to +z rather than normalising a near-zero vector. Otherwise it becomes a unit
        // vector, which makes the offset exactly 7 blocks.
        flat = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        Vec3 at = p.m_20182_().m_82549_(flat.m_82490_(7));

        RaikoEntity boss = ModEntities.RAIKO.get().m_20615_(level);
        // The factory can return null; that case reports an error and returns 0 without touching
        // the level.
        if (boss == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Could not create the entity."));
            return 0;
        }
        boss.m_7678_(at.f_82479_, p.m_20186_(), at.f_82481_, 0, 0);
        // Facing is set after positioning, because face reads her current x and z.
        face(boss, p.m_20182_());
        // Spawn setup runs before she is added to the level.
        boss.m_6518_(level, level.m_6436_(boss.m_20183_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(boss);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "The regent keeps her hour at " + boss.m_20183_().m_123344_() + "."), true);
        return 1;
    }

    /**
     * Plays or holds a clip on the nearest regent: a speed above 0 plays from time at, and speed 0
     * (from pose) holds the clip at at seconds. The clip is checked against the rig before the
     * regent search, so an unknown name fails without touching her.
     */
    private static int anim(CommandContext<CommandSourceStack> ctx, String clip, float speed, float at) {
        Rig rig = Rig.get("raiko");
        if (!rig.hasClip(clip)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown clip: " + clip));
            return 0;
        }
        return with(ctx, speed > 0 ? "plays " + clip : "holds " + clip + " at " + at + " s", b -> {
            // Wake her if she is dormant.
            if (b.getState() == AbstractGodBoss.State.DORMANT) b.debugState(AbstractGodBoss.State.CINEMATIC);
            // The clip comes from the rig read above, and startClip takes its id rather than its
            // name.
            Clip c = rig.clip(clip);
            b.followClip(c, at);
            b.startClip(c.id, speed, at);
        });
    }
}
