package com.ralverix.arena;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.combat.PlayerRecord;
import com.ralverix.config.GFConfig;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModItems;
import com.ralverix.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Maelthia's rewards: the per-player loot roll and its delivery on the Sanctum
 * arena floor.
 *
 * <p>The first kill always yields the Aubade and the Effigy; the Cinder Cage
 * and the Bloomwings gain a pity bonus for every kill without them.
 */
public final class SanctumRewards {

    private SanctumRewards() {}

    /**
     * Roll one defeat's loot for a player and update their kill, pity and disc
     * counters. A flawless win always yields the Cinder Cage and the Bloomwings.
     */
    public static List<ItemStack> roll(ServerPlayer player, RandomSource rng, boolean flawless) {
        GFConfig.Common cfg = GFConfig.COMMON;
        GFConfig.Preset preset = GFConfig.preset();
        // Scales every chance below: LEGENDARY 1.5, NORMAL 0.75, otherwise 1.
        float luck = preset == GFConfig.Preset.LEGENDARY ? 1.5f : preset == GFConfig.Preset.NORMAL ? 0.75f : 1f;
        CompoundTag tag = PlayerRecord.tag(player);
        int kills = tag.m_128451_("maelthia_kills");
        boolean firstEver = kills == 0;
        // Counted before rolling. A missing tag reads as 0, which marks the first kill.
        tag.m_128405_("maelthia_kills", kills + 1);

        List<ItemStack> loot = new ArrayList<>();
        if (firstEver || rng.m_188501_() < cfg.aubadeRepeatChance.get() * luck)
            loot.add(new ItemStack(ModItems.AUBADE.get()));
        if (firstEver || rng.m_188501_() < cfg.effigyRepeatChance.get() * luck)
            loot.add(new ItemStack(ModItems.EFFIGY.get()));

        // pity: +15% per kill without the Cage
        int cageMisses = tag.m_128451_("cage_misses");
        // Flawless skips the draw but still resets the counter. The chance has no cap: a base of
        // 0.10 after four misses on LEGENDARY gives (0.10 + 0.60) * 1.5 = 1.05, so the drop is
        // certain.
        if (flawless || rng.m_188501_() < (cfg.cinderCageChance.get() + 0.15 * cageMisses) * luck) {
            loot.add(new ItemStack(ModItems.CINDER_CAGE.get()));
            tag.m_128405_("cage_misses", 0);
        } else tag.m_128405_("cage_misses", cageMisses + 1);

        // pity: +3% per kill without the Bloomwings
        int wingMisses = tag.m_128451_("wings_misses");
        // Slower pity step: a base of 0.05 after ten misses at luck 1 gives 0.35.
        if (flawless || rng.m_188501_() < (cfg.bloomwingsChance.get() + 0.03 * wingMisses) * luck) {
            loot.add(new ItemStack(ModItems.BLOOMWINGS.get()));
            tag.m_128405_("wings_misses", 0);
        } else tag.m_128405_("wings_misses", wingMisses + 1);

        // a disc drop is the one the player lacks; random if they hold neither or both
        if (rng.m_188501_() < cfg.discChance.get() * luck) {
            int have = tag.m_128451_("discs");
            // Bit 0 is the Vigil and bit 1 the Requiem. These bits live under "discs", separate
            // from the Citadel's mask. Holding one picks the other; holding none or both picks at
            // random.
            int pick = have == 1 ? 1 : have == 2 ? 0 : rng.m_188503_(2); // whichever you lack
            tag.m_128405_("discs", have | (1 << pick));
            loot.add(new ItemStack(pick == 0 ? ModItems.DISC_VIGIL.get() : ModItems.DISC_REQUIEM.get()));
        }

        // Between 2 and 5 embers.
        int embers = 2 + rng.m_188503_(2) + (flawless ? 1 : 0) + (preset == GFConfig.Preset.LEGENDARY ? 1 : 0);
        loot.add(new ItemStack(ModItems.RALVERIX_EMBER.get(), embers));
        return loot;
    }

    /**
     * Deliver the winnings: each winner gets their own roll, echoed in chat,
     * plus advancements and experience. All drops appear in a ring on the arena
     * floor, each owned by its winner and labelled when several players won.
     */
    public static void grant(ServerLevel level, SanctumHeartBlockEntity heart, List<ServerPlayer> winners, boolean flawless) {
        if (winners.isEmpty()) return;
        Vec3 c = heart.arenaCenter();
        double y = heart.arenaFloorY();

        List<ItemStack> all = new ArrayList<>();
        List<ServerPlayer> owners = new ArrayList<>();
        for (ServerPlayer w : winners) {
            List<ItemStack> loot = roll(w, level.f_46441_, flawless);
            MutableComponent got = Component.m_237119_();
            for (int i = 0; i < loot.size(); i++) {
                ItemStack s = loot.get(i);
                if (i > 0) got.m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.GRAY));
                if (s.m_41613_() > 1) got.m_7220_(Component.m_237113_(s.m_41613_() + "x ").m_130940_(ChatFormatting.GRAY));
                got.m_7220_(s.m_41786_().m_6881_().m_130938_(s.m_41791_().getStyleModifier()));
                // Parallel lists: owners.get(i) owns all.get(i).
                all.add(s); owners.add(w);
            }
            w.m_213846_(Component.m_237110_("message.ralverix.reward", got).m_130940_(ChatFormatting.GOLD));
            GFCriteria.trigger(w, "maelthia_defeated");
            if (flawless) GFCriteria.trigger(w, "maelthia_flawless");
            if (GFConfig.preset() == GFConfig.Preset.LEGENDARY) GFCriteria.trigger(w, "maelthia_legendary");
            // 350 experience per winner, at the arena centre.
            ExperienceOrb.m_147082_(level, c.m_82520_(0, 1.2, 0), 350);
        }

        int n = all.size();
        // Clamped to 1.6..5.0: three drops give 1.68, 24 or more give 5.0.
        double r = Mth.m_14008_(1.2 + n * 0.16, 1.6, 5.0);
        for (int i = 0; i < n; i++) {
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
        Vfx.lightShaft(level, ring, 1.1f, 14f, 160, 0xFFFFE9B0);
        // The ring reaches 2 blocks past the drops, matching their radius.
        Vfx.ring(level, ring, 0.5f, (float) r + 2.0f, 16, 0.8f, 0xFFFFE9B0);
        Vfx.burst(level, ring.m_82520_(0, 1.2, 0), 50, 0.3f, 6, (float) r);
        level.m_6263_(null, c.f_82479_, y + 1.0, c.f_82481_, ModSounds.REWARD_APPEAR.get(), SoundSource.PLAYERS, 1.4f, 1.0f);
    }
}
