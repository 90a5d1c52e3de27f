package com.ralverix.arena;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.combat.PlayerRecord;
import com.ralverix.config.GFConfig;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Raiko's rewards: the per-player loot roll, its delivery on the arena floor,
 * and the Ledger of Kept Hours, a written book of nine translated pages.
 */
public final class CitadelRewards {

    private CitadelRewards() {}

    /** tag: how many times this player has defeated Raiko */
    public static final String KILLS = "raiko_kills";
    /** tag: kills in a row without an Amagoi drop (pity counter) */
    public static final String AMAGOI_MISSES = "amagoi_misses";
    /** tag: kills in a row without a Puppeteer's Hand drop (pity counter) */
    public static final String HAND_MISSES = "hand_misses";
    /** tag: bitmask of which discs this player already holds: bit0 still hour, bit1 withheld rain */
    public static final String DISCS = "raiko_discs";

    /** number of pages in the ledger */
    public static final int LEDGER_PAGES = 9;

    public static int kills(Player player) {
        // Returns 0 for a player who has never won.
        return PlayerRecord.tag(player).m_128451_(KILLS);
    }

    public static ItemStack ledger() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "The Ledger of Kept Hours");
        tag.m_128359_("author", "the Regent's hand");
        tag.m_128405_("generation", 3); // 3 = tattered: can be read, not copied
        ListTag pages = new ListTag();
        for (int i = 1; i <= LEDGER_PAGES; i++) {
            // Page keys run 1..LEDGER_PAGES. Changing the count needs matching translation keys.
            pages.add(StringTag.m_129297_("{\"translate\":\"book.ralverix.ledger." + i + "\"}"));
        }
        tag.m_128365_("pages", pages);
        CompoundTag display = new CompoundTag();
        // Explicit italic:false, otherwise the custom name renders in italics.
        display.m_128359_("Name", "{\"translate\":\"book.ralverix.ledger.title\",\"italic\":false}");
        tag.m_128365_("display", display);
        return book;
    }

    /**
     * Roll one defeat's loot and update the player's kill, pity and disc
     * counters. The first kill always yields Shizuri and the Mask; a flawless
     * win always yields the Amagoi and the Hand.
     */
    public static List<ItemStack> roll(ServerPlayer player, RandomSource rng, boolean flawless) {
        GFConfig.Common cfg = GFConfig.COMMON;
        GFConfig.Preset preset = GFConfig.preset();
        // The multiplier scales every chance below, pity included: LEGENDARY 1.5, NORMAL 0.75, any
        // other preset 1.
        float luck = preset == GFConfig.Preset.LEGENDARY ? 1.5f : preset == GFConfig.Preset.NORMAL ? 0.75f : 1f;
        CompoundTag tag = PlayerRecord.tag(player);
        int kills = tag.m_128451_(KILLS);
        boolean firstEver = kills == 0;
        // The kill is counted before any roll. A missing tag reads as 0, so a player with no
        // record gets the first-kill drops.
        tag.m_128405_(KILLS, kills + 1);

        List<ItemStack> loot = new ArrayList<>();
        if (firstEver || rng.m_188501_() < cfg.shizuriRepeatChance.get() * luck)
            loot.add(new ItemStack(ModItems.SHIZURI.get()));
        if (firstEver || rng.m_188501_() < cfg.maskRepeatChance.get() * luck)
            loot.add(new ItemStack(ModItems.MASK_OF_THE_REGENT.get()));

        // pity: +15% per kill without the Amagoi, +3% per kill without the Hand
        int amagoiMiss = tag.m_128451_(AMAGOI_MISSES);
        // Flawless short-circuits, so no random draw is made and the counter still resets. The
        // chance grows without cap. With a base of 0.10, two misses and NORMAL it is (0.10 + 0.30)
        // * 0.75 = 0.30; once it reaches 1 every draw in [0,1) hits.
        if (flawless || rng.m_188501_() < (cfg.amagoiChance.get() + 0.15 * amagoiMiss) * luck) {
            loot.add(new ItemStack(ModItems.AMAGOI.get()));
            tag.m_128405_(AMAGOI_MISSES, 0);
        } else tag.m_128405_(AMAGOI_MISSES, amagoiMiss + 1);
        int handMiss = tag.m_128451_(HAND_MISSES);
        // Same pity scheme as the Amagoi, with a slower step: a base of 0.05 after ten misses at
        // luck 1 gives 0.05 + 0.30 = 0.35.
        if (flawless || rng.m_188501_() < (cfg.puppeteerChance.get() + 0.03 * handMiss) * luck) {
            loot.add(new ItemStack(ModItems.PUPPETEERS_HAND.get()));
            tag.m_128405_(HAND_MISSES, 0);
        } else tag.m_128405_(HAND_MISSES, handMiss + 1);

        // a disc drop is the one the player lacks; random if they hold neither or both
        if (rng.m_188501_() < cfg.discChance.get() * luck) {
            int have = tag.m_128451_(DISCS);
            // Bit 0 is the Still Hour and bit 1 the Withheld Rain. Holding only one (1 or 2) picks
            // the other; holding none (0) or both (3) picks at random. The chosen bit is OR-ed in,
            // so the mask only ever gains bits.
            int pick = have == 1 ? 1 : have == 2 ? 0 : rng.m_188503_(2); // whichever you lack
            tag.m_128405_(DISCS, have | (1 << pick));
            loot.add(new ItemStack(pick == 0 ? ModItems.DISC_STILL_HOUR.get() : ModItems.DISC_WITHHELD_RAIN.get()));
        }

        // Ranges from 2 to 5: 2 + 0 or 1 + 1 for flawless + 1 on LEGENDARY.
        int sparks = 2 + rng.m_188503_(2) + (flawless ? 1 : 0) + (preset == GFConfig.Preset.LEGENDARY ? 1 : 0);
        loot.add(new ItemStack(ModItems.STILLED_SPARK.get(), sparks));
        return loot;
    }

    /**
     * Deliver the winnings: each winner gets their own roll, echoed in chat,
     * plus advancements and experience. All drops appear in a ring on the arena
     * floor, each owned by its winner and labelled when several players won.
     */
    public static void grant(ServerLevel level, ArenaHeart heart, List<ServerPlayer> winners, boolean flawless) {
        // With no winners nothing is rolled, so no counters change.
        if (winners.isEmpty()) return;
        Vec3 c = heart.arenaCenter();
        double y = heart.arenaFloorY();

        List<ItemStack> all = new ArrayList<>();
        List<ServerPlayer> owners = new ArrayList<>();
        for (ServerPlayer w : winners) {
            // Each winner rolls separately, so every winner's kill and pity counters advance on
            // their own.
            List<ItemStack> loot = roll(w, level.f_46441_, flawless);
            MutableComponent got = Component.m_237119_();
            for (int i = 0; i < loot.size(); i++) {
                ItemStack s = loot.get(i);
                if (i > 0) got.m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.GRAY));
                if (s.m_41613_() > 1) got.m_7220_(Component.m_237113_(s.m_41613_() + "x ").m_130940_(ChatFormatting.GRAY));
                got.m_7220_(s.m_41786_().m_6881_().m_130938_(s.m_41791_().getStyleModifier()));
                // all and owners grow together, so index i of one always pairs with index i of the
                // other.
                all.add(s); owners.add(w);
            }
            w.m_213846_(Component.m_237110_("message.ralverix.raiko.reward", got).m_130940_(ChatFormatting.GOLD));
            GFCriteria.trigger(w, "raiko_defeated");
            if (flawless) GFCriteria.trigger(w, "raiko_flawless");
            if (GFConfig.preset() == GFConfig.Preset.LEGENDARY) GFCriteria.trigger(w, "raiko_legendary");
            // One 400-point orb per winner, all spawned at the arena centre.
            ExperienceOrb.m_147082_(level, c.m_82520_(0, 1.2, 0), 400);
        }

        int n = all.size();
        // Grows 0.16 per drop and is clamped to 1.6..5.0. One drop gives 1.36, raised to 1.6;
        // eight give 2.48; 24 or more stay at 5.0.
        double r = Mth.m_14008_(1.2 + n * 0.16, 1.6, 5.0);
        for (int i = 0; i < n; i++) {
            // Even spacing by angle, with sin on x and cos on z, so drop 0 sits due +z of the
            // centre.
            double a = 6.2831855f * i / n;
            ItemEntity ent = new ItemEntity(level, c.f_82479_ + Math.sin(a) * r, y + 1.15, c.f_82481_ + Math.cos(a) * r,
                    all.get(i), 0, 0, 0);
            // only the owner can pick it up; it floats still, glows, can't be destroyed and never despawns
            ent.m_266426_(owners.get(i).m_20148_());
            ent.m_20242_(true);
            ent.m_20256_(Vec3.f_82478_);
            ent.m_146915_(true);
            ent.m_20331_(true);
            ent.m_149678_();
            ent.m_32010_(30);
            if (winners.size() > 1) {      // several winners: label each drop with its owner
                ent.m_6593_(Component.m_237110_("message.ralverix.reward.owner",
                        all.get(i).m_41786_(), owners.get(i).m_5446_()));
                ent.m_20340_(true);
            }
            level.m_7967_(ent);
        }

        Vec3 ring = new Vec3(c.f_82479_, y + 0.1, c.f_82481_);
        Vfx.lightShaft(level, ring, 1.2f, 16f, 160, 0xFFFFD36A);
        // Both decals scale with the ring radius so the sigils stay around the drops.
        Sprites.decal(level, SpriteId.DIAL_SIGIL, ring, heart.arenaYaw(), (float) (r + 2.0) / 18f, false, 0, 0);
        Sprites.decal(level, SpriteId.REFUGE_RING, ring, 0f, (float) (r + 1.0) / 5.5f, false, 0, 120);
        Vfx.burst(level, ring, 70, 11f, 13, (float) r + 3f);
        Vfx.burst(level, ring.m_82520_(0, 1.2, 0), 40, 0.3f, 10, (float) r);
        level.m_6263_(null, c.f_82479_, y + 1.0, c.f_82481_, ModSounds.REWARD_APPEAR.get(), SoundSource.PLAYERS, 1.4f, 1.1f);
    }
}
