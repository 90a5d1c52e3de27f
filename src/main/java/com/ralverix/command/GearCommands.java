/*
 * Registers operator subcommands on a root node supplied by the caller. They hand items to the
 * player running the command, roll victory rewards, clear per-player progress, and read or change
 * the difficulty preset and cinematic mode in GFConfig. Every item handout goes through hand,
 * which puts what fits into the inventory and drops the rest beside the player. The player-bound
 * commands throw CommandSyntaxException when the source is not a player, and each command returns
 * a count or 1 as its result.
 */
package com.ralverix.command;

import com.ralverix.arena.SanctumRewards;
import com.ralverix.combat.PlayerRecord;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModItems;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;

/** Operator handouts: kit, rewards, preset, victory reset. */
public final class GearCommands {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private GearCommands() {}

    /**
     * Adds each subcommand as a literal child of root. Subcommands with optional flags print the
     * current value when run bare and change it when a flag is given.
     */
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.m_82127_("give").executes(GearCommands::giveAll));
        root.then(Commands.m_82127_("kit")
                .executes(c -> kit(c, false))
                .then(Commands.m_82127_("victor").executes(c -> kit(c, true))));
        root.then(Commands.m_82127_("rewards")
                .executes(c -> rewards(c, false))
                .then(Commands.m_82127_("flawless").executes(c -> rewards(c, true)))
                .then(Commands.m_82127_("reset").executes(GearCommands::rewardsReset)));

        // preset [name] - difficulty at runtime.
        LiteralArgumentBuilder<CommandSourceStack> preset = Commands.m_82127_("preset")
                .executes(c -> {
                    // The final false keeps this read-only report out of other operators' chat.
                    c.getSource().m_288197_(
                            () -> Component.m_237113_("Difficulty preset: " + GFConfig.preset().name()), false);
                    return 1;
                });
        // Builds one literal per enum constant, so adding a Preset constant adds a subcommand with
        // no other change. Locale.ROOT keeps the lowercased names the same on servers with any
        // default locale.
        for (GFConfig.Preset p : GFConfig.Preset.values()) {
            preset.then(Commands.m_82127_(p.name().toLowerCase(java.util.Locale.ROOT))
                    .executes(c -> setPreset(c, p)));
        }
        root.then(preset);

        // cinematics [on|off]. No flag: prints the current mode.
        root.then(Commands.m_82127_("cinematics")
                .executes(c -> {
                    c.getSource().m_288197_(() -> Component.m_237113_("Cinematics are "
                            + (GFConfig.COMMON.cinematics.get() ? "on." : "off.")), false);
                    return 1;
                })
                .then(Commands.m_82127_("on").executes(c -> setCinematics(c, true)))
                .then(Commands.m_82127_("off").executes(c -> setCinematics(c, false))));
    }

    /**
     * The stack is changed in place, so callers pass a new stack or a copy, never one they still
     * need.
     */
    private static void hand(ServerPlayer player, ItemStack stack) {
        // The add shrinks the stack by what fits and reports true for a partial fit too, so
        // only the stack left over decides the drop.
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) {
            // The drop call can return null. In that case the leftover is not tracked any further.
            ItemEntity drop = player.m_36176_(stack, false);
            if (drop != null) {
                // The dropped leftover can be picked up at once, and its target is set to the
                // player's UUID so only that player can collect it.
                drop.m_32061_();
                drop.m_266426_(player.m_20148_());
            }
        }
    }

    private static int giveAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        int n = 0;
        for (net.minecraftforge.registries.RegistryObject<Item> ro : ModItems.REG.getEntries()) {
            net.minecraft.world.item.Item item = ro.get();
            // Stackable items get their max stack size capped at 16, and other items get 1. A max
            // of 64 gives 16, a max of 8 gives 8 and a max of 1 gives 1.
            int count = item.getMaxStackSize(new ItemStack(item)) > 1 ? Math.min(16, item.getMaxStackSize(new ItemStack(item))) : 1;
            hand(player, new ItemStack(item, count));
            n++;
        }
        // The lambda below needs an effectively final copy, because n changes inside the loop.
        int given = n;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Gave all " + given + " Ralverix items."), true);
        // Returns the number of registered items, not the total item count handed out.
        return n;
    }

    private static int kit(CommandContext<CommandSourceStack> ctx, boolean victor) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        List<ItemStack> kit = new ArrayList<>();
        // The victor kit is mod gear only. The default kit is enchanted vanilla gear. Both kits
        // then get the shared potions, consumables and mod items added from the potion lines on.
        if (victor) {
            kit.add(new ItemStack(ModItems.AUBADE.get()));
            kit.add(new ItemStack(ModItems.CINDER_CAGE.get()));
            kit.add(new ItemStack(ModItems.VOWKEEPER_CROWN.get()));
            kit.add(new ItemStack(ModItems.VOWKEEPER_CUIRASS.get()));
            kit.add(new ItemStack(ModItems.VOWKEEPER_TASSETS.get()));
            kit.add(new ItemStack(ModItems.VOWKEEPER_GREAVES.get()));
            kit.add(new ItemStack(ModItems.BLOOMWINGS.get()));
        } else {
            ItemStack sword = new ItemStack(Items.f_42393_);
            sword.m_41663_(Enchantments.f_44977_, 5);
            kit.add(sword);
            kit.add(new ItemStack(Items.f_42740_));
            for (net.minecraft.world.item.Item piece : new net.minecraft.world.item.Item[] {
                    Items.f_42480_, Items.f_42481_, Items.f_42482_, Items.f_42483_ }) {
                ItemStack armour = new ItemStack(piece);
                armour.m_41663_(Enchantments.f_44965_, 4);
                kit.add(armour);
            }
            kit.add(new ItemStack(Items.f_42411_));
            kit.add(new ItemStack(Items.f_42412_, 64));
        }
        kit.add(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43592_));
        kit.add(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43613_));
        kit.add(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43588_));
        kit.add(new ItemStack(Items.f_42436_, 8));
        kit.add(new ItemStack(Items.f_42580_, 32));
        kit.add(new ItemStack(Items.f_42455_));
        kit.add(new ItemStack(ModItems.CAUTERIZING_SALVE.get(), 8));
        kit.add(new ItemStack(ModItems.DAWNLESS_SIGIL.get()));
        kit.add(new ItemStack(ModItems.VOTIVE_EMBER.get(), 8));
        kit.add(new ItemStack(ModItems.EMBERWARD_COMPASS.get()));
        for (ItemStack s : kit) {
            hand(player, s);
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                victor ? "Gave the victor's kit." : "Gave the pilgrim's kit."), true);
        // The count includes the shared stacks, so each kit reports its full number of stacks.
        return kit.size();
    }

    /** Rolls a victory's rewards for the player's current record and hands them over. */
    private static int rewards(CommandContext<CommandSourceStack> ctx, boolean flawless) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // The kill count is read before rolling, and the message shows before + 1 as the number of
        // this victory. With 2 recorded kills it reads "Victory 3".
        int before = PlayerRecord.kills(player);
        List<ItemStack> loot = SanctumRewards.roll(player, player.m_217043_(), flawless);
        StringBuilder sb = new StringBuilder();
        for (ItemStack s : loot) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(s.m_41613_() > 1 ? s.m_41613_() + "x " : "").append(s.m_41786_().getString());
            // A copy is handed over because hand shrinks the stack it receives. The stacks in the
            // rolled list stay unchanged.
            hand(player, s.m_41777_());
        }
        // Only the caller sees the result. Unlike the handout commands, it is not broadcast.
        ctx.getSource().m_288197_(() -> Component.m_237113_("Victory " + (before + 1)
                + (flawless ? " (flawless)" : "") + " on " + GFConfig.preset().name() + ": " + sb), false);
        return loot.size();
    }

    private static int rewardsReset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // If the player has no "PlayerPersisted" compound yet, the lookup yields an empty tag, and
        // the removal below does nothing.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        // Removing the single "ralverix" key clears every per-player value the mod keeps under
        // the persisted tag at once. That covers victories and bad-luck counters.
        persisted.m_128473_("ralverix");
        // Clearing the cooldown on the cuirass item is what resets the Last Ember timer named in
        // the reply.
        player.m_36335_().m_41527_(ModItems.VOWKEEPER_CUIRASS.get());
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Your victories, bad-luck counters and Last Ember timer are reset."), false);
        return 1;
    }

    private static int setPreset(CommandContext<CommandSourceStack> ctx, GFConfig.Preset preset) {
        // Saving right after set writes the new preset to the config file, so it also applies
        // after a restart. As the reply says, boss health only picks it up when the next duel
        // starts.
        GFConfig.COMMON.preset.set(preset);
        GFConfig.COMMON.preset.save();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Difficulty preset set to " + preset.name()
                + ". Tempo, damage and lifesteal change at once; her health is set when a duel starts."), true);
        return 1;
    }

    private static int setCinematics(CommandContext<CommandSourceStack> ctx, boolean on) {
        // Set and then saved, like the preset, so the mode is stored and not just held in memory.
        GFConfig.COMMON.cinematics.set(on);
        GFConfig.COMMON.cinematics.save();
        ctx.getSource().m_288197_(() -> Component.m_237113_(on
                ? "Cinematics on: intro, transformation and death play as cutscenes."
                : "Cinematics off: the scenes play in the world without taking the camera, and the intro is the short one."), true);
        return 1;
    }
}
