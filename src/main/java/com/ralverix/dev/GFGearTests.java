/*
 * Runs server game tests over the Ralverix gear, each building what it needs in the test level,
 * driving the mod's own rewards, items, blocks and data, and checking the result against fixed
 * expectations with a failure message per check. Most tests share standIn, which makes a throwaway
 * fake player that the test removes once finished, usually in a finally block. The Aubade test
 * instead runs as a per-tick callback. A step counter moves it from building a stone lane, through
 * waiting for its husks, to four timed checks. A shared cleanup runnable undoes its forced chunks
 * and entities however it ends.
 */
package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.arena.SanctumRewards;
import com.ralverix.block.EffigyBlockEntity;
import com.ralverix.combat.EmberCrescent;
import com.ralverix.combat.GearRules;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.combat.PlayerRecord;
import com.ralverix.effect.AshbloomEffect;
import com.ralverix.item.AubadeItem;
import com.ralverix.item.CinderCageItem;
import com.ralverix.item.VowkeeperArmorItem;
import com.ralverix.registry.ModItems;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the gear: the rewards, the armour, the weapons, the salve, the
 * effigy, the compass, and the data that goes with them.
 */
@GameTestHolder("ralverix")
@PrefixGameTestTemplate(false)
public class GFGearTests {

    /**
     * Builds a FakePlayer with a random UUID, so every call gives a distinct player, and overrides
     * three of its methods: two return false and the third returns the player's own m_20147_
     * result. The player is added to the level and a private ServerPlayer field is set to 0 by
     * reflection. Callers own it and must remove it when done.
     */
    private static ServerPlayer standIn(ServerLevel level) {
        ServerPlayer p = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "gf-gear")) {
            @Override public boolean m_5833_() { return false; }
            @Override public boolean m_7500_() { return false; }
            @Override public boolean m_6673_(net.minecraft.world.damagesource.DamageSource s) { return m_20147_(); }
        };
        level.m_8834_(p);
        ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, p, 0, "f_8921_");
        return p;
    }

    /**
     * Linear scan that stops at the first stack of the item; an empty loot list gives false. Stack
     * counts are ignored, so a roll with one Aubade and a roll with several score the same.
     */
    private static boolean has(java.util.List<ItemStack> loot, net.minecraft.world.item.Item item) {
        for (ItemStack s : loot) if (s.m_150930_(item)) return true;
        return false;
    }

    /**
     * Rolls rewards three ways: once for a fresh player without the flawless flag, once more for
     * that same player with it, then forty plain rolls for a second fresh player, checking what
     * each must hold.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "gear")
    public static void rewardsFollowTheirRules(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer p = standIn(level);
        try {
            // The first roll is not flawless. It must still carry Aubade, the Effigy and Ralverix
            // Embers, and it must bring the kill count from 0 to 1.
            java.util.List<ItemStack> first = SanctumRewards.roll(p, level.f_46441_, false);
            if (!has(first, ModItems.AUBADE.get()) || !has(first, ModItems.EFFIGY.get())) {
                helper.m_177284_("a first victory did not grant Aubade and the Effigy: " + first);
                return;
            }
            if (!has(first, ModItems.RALVERIX_EMBER.get())) {
                helper.m_177284_("a victory without Ralverix Embers: " + first);
                return;
            }
            if (PlayerRecord.kills(p) != 1) {
                helper.m_177284_("the victory was not recorded");
                return;
            }

            // Same player, now with one recorded kill and the flawless flag set; only the Cinder
            // Cage and the Bloomwings are required from this roll.
            java.util.List<ItemStack> flawless = SanctumRewards.roll(p, level.f_46441_, true);
            if (!has(flawless, ModItems.CINDER_CAGE.get()) || !has(flawless, ModItems.BLOOMWINGS.get())) {
                helper.m_177284_("a flawless victory did not grant the Cinder Cage and the Bloomwings: " + flawless);
                return;
            }

            // Forty more victories for a fresh player: both the Cinder Cage and
            // the Bloomwings must turn up, and the first two music discs must differ.
            ServerPlayer q = standIn(level);
            // The flags are OR-ed across rolls, so a single hit in any of the forty sets them for
            // good; aubades only feeds the log line.
            boolean cage = false, wings = false;
            java.util.List<net.minecraft.world.item.Item> discs = new java.util.ArrayList<>();
            int aubades = 0;
            for (int i = 0; i < 40; i++) {
                java.util.List<ItemStack> loot = SanctumRewards.roll(q, level.f_46441_, false);
                cage |= has(loot, ModItems.CINDER_CAGE.get());
                wings |= has(loot, ModItems.BLOOMWINGS.get());
                aubades += has(loot, ModItems.AUBADE.get()) ? 1 : 0;
                // Every stack in the music disc tag is kept in roll order, so discs.get(0) and
                // get(1) are the first two discs earned, even when both come from one roll.
                for (ItemStack s : loot) if (s.m_204117_(net.minecraft.tags.ItemTags.f_13158_)) discs.add(s.m_41720_());
            }
            // q is removed before the verdicts, so it is gone whichever check fails; p is left to
            // the finally block.
            q.m_146870_();
            if (!cage || !wings) {
                // With both missing the message names the Cinder Cage, since cage decides the
                // wording: cage false and wings false give "40 victories without the Cinder Cage".
                helper.m_177284_("40 victories without " + (cage ? "the Bloomwings" : "the Cinder Cage"));
                return;
            }
            // Fewer than two discs skips this check rather than failing it; items are compared by
            // reference, as each registered item is a single instance.
            if (discs.size() >= 2 && discs.get(0) == discs.get(1)) {
                helper.m_177284_("the second music disc was the same as the first");
                return;
            }
            Ralverix.LOGGER.info("[gametest] rewards: first {}, flawless {}, 40 more: {} Aubades, {} discs",
                    first, flawless, aubades, discs.size());
            helper.m_177412_();
        } finally {
            p.m_146870_();
        }
    }

    /**
     * Checks the Vowkeeper set: three pieces count as three and not as a full set, the full set
     * survives a 500-point blow once and then rests, the voidKills source still kills, and the
     * wall source does not hurt a Bloomwings wearer.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "gear")
    public static void theLastEmberSavesOnceAndRests(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer p = standIn(level);
        try {
            // Every player in this test is placed at this one point, taken from the helper's
            // relative position (0, 2, 0).
            Vec3 at = Vec3.m_82539_(helper.m_177449_(new BlockPos(0, 2, 0)));
            p.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
            p.m_8061_(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(ModItems.VOWKEEPER_CROWN.get()));
            p.m_8061_(net.minecraft.world.entity.EquipmentSlot.CHEST, new ItemStack(ModItems.VOWKEEPER_CUIRASS.get()));
            p.m_8061_(net.minecraft.world.entity.EquipmentSlot.LEGS, new ItemStack(ModItems.VOWKEEPER_TASSETS.get()));
            // Both conditions are needed together: worn must report exactly three and fullSet must
            // still be false, so a set check that fires on three pieces fails here.
            if (VowkeeperArmorItem.worn(p) != 3 || VowkeeperArmorItem.fullSet(p)) {
                helper.m_177284_("three pieces were not counted as three");
                return;
            }
            p.m_8061_(net.minecraft.world.entity.EquipmentSlot.FEET, new ItemStack(ModItems.VOWKEEPER_GREAVES.get()));

            // Health starts full so the 500-point blow is the only cause of any drop; the Last
            // Ember must leave at least 7.99 behind.
            p.m_21153_(p.m_21233_());
            p.m_6469_(level.m_269111_().m_269264_(), 500f);
            if (p.m_21223_() < 7.99f) {
                helper.m_177284_("the Last Ember did not hold: health " + p.m_21223_());
                return;
            }
            // A wait of at least 5995 right after the blow shows the rest began as soon as the
            // Ember held.
            if (GearRules.lastEmberWait(p) < 5995) {
                helper.m_177284_("the Last Ember has no cooldown after it held");
                return;
            }
            if (!PlayerCombat.hasIFrames(p)) {
                helper.m_177284_("no breathing room after the Last Ember");
                return;
            }
            // Both lines run before the second 500-point blow, which must bring health to zero or
            // below: while its rest runs, the Ember may not hold again.
            p.f_19802_ = 0;
            p.m_21219_();
            p.m_6469_(level.m_269111_().m_269264_(), 500f);
            if (p.m_21223_() > 0f) {
                helper.m_177284_("the Last Ember held twice in a row (health " + p.m_21223_() + ")");
                return;
            }

            // A second player wearing the same four pieces takes 500 from a different damage
            // source; voidKills records whether it died, because the Ember must not stop that
            // kill.
            ServerPlayer q = standIn(level);
            q.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
            for (var slot : new net.minecraft.world.entity.EquipmentSlot[] { net.minecraft.world.entity.EquipmentSlot.HEAD,
                    net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.entity.EquipmentSlot.LEGS,
                    net.minecraft.world.entity.EquipmentSlot.FEET }) {
                // Each slot is filled from p's piece in the same slot, so q wears the full set as
                // well.
                q.m_8061_(slot, p.m_6844_(slot).m_41777_());
            }
            q.m_6469_(level.m_269111_().m_287172_(), 500f);
            boolean voidKills = q.m_21223_() <= 0f;

            ServerPlayer w = standIn(level);
            w.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
            w.m_8061_(net.minecraft.world.entity.EquipmentSlot.CHEST, new ItemStack(ModItems.BLOOMWINGS.get()));
            // The hurt call's own return value is kept: true means the 10-point hit went through,
            // which must not happen to a Bloomwings wearer.
            boolean wall = w.m_6469_(level.m_269111_().m_269515_(), 10f);
            // q and w are removed before the verdicts so neither outlives a failed check; only p
            // is left to the finally block.
            q.m_146870_();
            w.m_146870_();

            if (!voidKills) {
                helper.m_177284_("the Last Ember stopped a kill that must not be stopped");
                return;
            }
            if (wall) {
                helper.m_177284_("flying into a wall hurt a Bloomwings wearer");
                return;
            }
            helper.m_177412_();
        } finally {
            p.m_146870_();
        }
    }

    /**
     * Drives Aubade and the Cinder Cage from a tick callback through a state machine in step[0]:
     * -2 builds the lane, -3 waits for the husks, 0 to 3 each run one check, and -1 marks a
     * verdict as given.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "gear2", m_177042_ = 300)
    public static void aubadeAndTheCageDoWhatTheySay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // A lane 600 blocks off along both axes.
        Vec3 at = Vec3.m_82539_(helper.m_177449_(new BlockPos(0, 2, 0))).m_82520_(600, 0, 600);
        // floor is the block directly under the lane's start point, the base for every block
        // placed later.
        BlockPos floor = BlockPos.m_274446_(at).m_7495_();
        // Shifting right by 4 turns block coordinates into chunk coordinates: a floor x of 600
        // gives chunk 37, and -5 gives chunk -1 because the shift rounds down.
        int fx = floor.m_123341_() >> 4, fz = floor.m_123343_() >> 4;
        // Force the lane's chunks until cleanup, and load a wider ring around them.
        for (int cx = fx - 1; cx <= fx + 1; cx++)
            for (int cz = fz - 1; cz <= fz + 2; cz++) {
                // The forced range is three chunks across and four along z (fz-1 to fz+2), twelve
                // in all, since the lane runs 23 blocks forward in z and can cross into a further
                // chunk. done releases exactly this range, so the two loops must stay in step.
                level.m_8602_(cx, cz, true);
                level.m_6325_(cx, cz);
            }
        // The outer ring spans seven by eight chunks, 56 in all, which are loaded once and never
        // forced.
        for (int cx = fx - 3; cx <= fx + 3; cx++)
            for (int cz = fz - 3; cz <= fz + 4; cz++) level.m_6325_(cx, cz);

        ServerPlayer p = standIn(level);
        p.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        ItemStack sword = new ItemStack(ModItems.AUBADE.get());
        p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, sword);
        p.m_21204_().m_22178_(sword.m_41638_(net.minecraft.world.entity.EquipmentSlot.MAINHAND));
        ItemStack cage = new ItemStack(ModItems.CINDER_CAGE.get());
        p.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, cage);

        // Three husks: one near, in the Waltz's path; one further along for the
        // crescent; and one beside that for the kindled burst to reach.
        Husk[] husks = new Husk[3];
        AubadeItem aubade = (AubadeItem) sword.m_41720_();
        // One-element arrays stand in for locals because the lambdas may only capture effectively
        // final variables: step holds the state, wait counts ticks since that state began, and
        // mark carries numbers between states.
        int[] step = { -2 };
        int[] wait = { 0 };
        float[] mark = new float[3];

        // Shared cleanup: removes every husk made so far (null slots are skipped if the lane was
        // never built), the player and all live crescents, then releases the forced chunks. Each
        // path that ends the test sets step to -1 first, so later ticks return at once.
        Runnable done = () -> {
            for (Husk h : husks) if (h != null) h.m_146870_();
            p.m_146870_();
            EmberCrescent.clear();
            for (int cx = fx - 1; cx <= fx + 1; cx++)
                for (int cz = fz - 1; cz <= fz + 2; cz++) {
                    level.m_8602_(cx, cz, false);
                }
        };

        helper.m_177423_(() -> {
            // -1 means a verdict was already given, so every later tick does nothing.
            if (step[0] == -1) return;
            wait[0]++;
            if (step[0] == -2) {
                // After 40 ticks of settling, build a closed stone lane, clear
                // its inside and place the husks.
                if (wait[0] < 40) return;
                net.minecraft.world.level.block.state.BlockState stone =
                        net.minecraft.world.level.block.Blocks.f_50069_.m_49966_();
                // Floor at y 0 and ceiling at y 4 cover x -4..4 and z -3..23, a 9 by 27 slab;
                // walls fill y 1..3 on the rim, where |x| is 4 or z is -3 or 23.
                for (int x = -4; x <= 4; x++) for (int z = -3; z <= 23; z++) {
                    level.m_46597_(floor.m_7918_(x, 0, z), stone);
                    level.m_46597_(floor.m_7918_(x, 4, z), stone);
                    if (Math.abs(x) == 4 || z == -3 || z == 23)
                        for (int y = 1; y <= 3; y++) level.m_46597_(floor.m_7918_(x, y, z), stone);
                }
                // The inside, x -3..3 and z -2..22 for y 1..3, is then cleared, leaving a closed
                // tunnel seven blocks wide and three high inside the walls.
                for (int x = -3; x <= 3; x++) for (int z = -2; z <= 22; z++)
                    for (int y = 1; y <= 3; y++)
                        level.m_46597_(floor.m_7918_(x, y, z), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                // The husks stand 3 blocks along z (near), 9 blocks along with 0.6 sideways (far),
                // and 9.6 along with 1.6 sideways (beside), all inside the cleared part.
                husks[0] = husk(level, at.m_82520_(0, 0, 3));
                husks[1] = husk(level, at.m_82520_(0.6, 0, 9));
                husks[2] = husk(level, at.m_82520_(1.6, 0, 9.6));
                // Moving to -3 and zeroing wait restarts the tick count, so the 200-tick limit
                // below is measured from the moment the husks were placed.
                step[0] = -3;
                wait[0] = 0;
                return;
            }
            if (step[0] == -3) {
                // Wait, for at most 200 ticks, until all three husks can be seen.
                int seen = level.m_45976_(Husk.class,
                        new net.minecraft.world.phys.AABB(at, at).m_82377_(6, 4, 14)).size();
                if (seen == 3) {
                    step[0] = 0;
                    wait[0] = 0;
                } else if (wait[0] > 200) {
                    step[0] = -1;
                    done.run();
                    helper.m_177284_("the test lane never finished loading (" + seen + " of 3 husks visible)");
                }
                return;
            }
            // States 0 to 3 are reached only after all three husks were seen, so these slots are
            // filled from here on.
            Husk near = husks[0], far = husks[1], beside = husks[2];
            String problem = null;
            switch (step[0]) {
                case 0 -> {
                    if (wait[0] < 5) return;
                    // The Waltz: it must cut the near husk, start its cooldown
                    // and keep the dancer from being struck.
                    float before = near.m_21223_();
                    // The use is released with a value 12 lower than case 1's tap; that longer
                    // hold is what the checks below expect to give the Waltz.
                    aubade.m_5551_(sword, level, p, aubade.m_8105_(sword) - 12 - 2);
                    // cut is the health the near husk lost in this one call, since before is read
                    // just ahead of it.
                    float cut = before - near.m_21223_();
                    if (cut <= 0f) problem = "the Waltz did not cut the husk in its path";
                    else if (!p.m_36335_().m_41519_(aubade)) problem = "the Waltz has no cooldown";
                    else if (!PlayerCombat.hasIFrames(p)) problem = "the dancer can be struck during the Waltz";
                    else if (far.m_21223_() < far.m_21233_()) problem = "the Waltz cut a husk far beyond its reach ("
                            + "health " + far.m_21223_() + " of " + far.m_21233_() + ", last hurt by "
                            + (far.m_21225_() == null ? "nothing" : far.m_21225_().m_19385_())
                            + ", standing in " + level.m_8055_(far.m_20183_()).m_60734_()
                            + " under " + level.m_8055_(far.m_20183_().m_6630_(2)).m_60734_() + ")";
                    // mark[0] keeps the Waltz cut for the final log line; the near husk is then
                    // removed so it no longer stands between the thrower and far.
                    mark[0] = cut;
                    near.m_146870_();
                    step[0] = 1;
                    wait[0] = 0;
                }
                case 1 -> {
                    if (wait[0] < 3) return;
                    // A short use throws the crescent and puts the cage on cooldown.
                    p.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
                    aubade.m_5551_(sword, level, p, aubade.m_8105_(sword) - 2);
                    // Exactly one crescent must exist right after the tap, and the cage, never
                    // used yet, must already be on cooldown from the cast.
                    if (EmberCrescent.count() != 1) problem = "a tap of use did not throw the crescent";
                    else if (!p.m_36335_().m_41519_(cage.m_41720_())) problem = "the cage has no cooldown after a cast";
                    step[0] = 2;
                    wait[0] = 0;
                }
                case 2 -> {
                    // 24 ticks give the crescent time to reach far and to expire, and both are
                    // checked here together.
                    if (wait[0] < 24) return;
                    // Fails when far is still at full health or is not burning.
                    if (far.m_21223_() >= far.m_21233_() || !far.m_6060_()) {
                        problem = "the crescent did not cut and light the husk in its path"
                                + " (health " + far.m_21223_() + ", fire " + far.m_6060_()
                                + "; crescent " + EmberCrescent.lastReport
                                + "; husk at " + far.m_20182_() + ", thrower at " + p.m_20182_() + ")";
                    } else if (EmberCrescent.count() != 0) problem = "a crescent outlived its range";
                    else if (beside.m_21223_() < beside.m_21233_() - 0.01f && !beside.m_6060_())
                        problem = "the husk beside the path was hurt without being lit";
                    // mark[1] is the crescent's damage to far and mark[2] is beside's health now,
                    // the baseline for the burst check in case 3.
                    mark[1] = far.m_21233_() - far.m_21223_();
                    mark[2] = beside.m_21223_();
                    // Clear the cage's cooldown and fire it.
                    p.m_36335_().m_41527_(cage.m_41720_());
                    far.f_19802_ = 0;
                    if (!CinderCageItem.tryFire(p, cage)) problem = "the cooled cage did not fire";
                    step[0] = 3;
                    wait[0] = 0;
                }
                case 3 -> {
                    if (wait[0] < 24) return;
                    // second is far's damage since case 2: total lost minus the crescent's cut.
                    // With a crescent cut of 4 and 10 lost in all, second is 6, which beats 4 +
                    // 0.01, so kindling passes.
                    float second = (far.m_21233_() - far.m_21223_()) - mark[1];
                    // A husk may die on this blow; only living ones are checked.
                    if (far.m_6084_() && second <= mark[1] + 0.01f)
                        problem = "a burning target was not kindled (first cut " + mark[1] + ", second " + second + ")";
                    else if (beside.m_6084_() && beside.m_21223_() >= mark[2] - 0.01f)
                        problem = "the kindled burst did not reach the husk standing beside";
                    if (problem == null) {
                        Ralverix.LOGGER.info(
                                "[gametest] gear: waltz cut {}, crescent {}, kindled {}", mark[0], mark[1], second);
                        step[0] = -1;
                        done.run();
                        helper.m_177412_();
                    }
                }
            }
            // Any state that set a problem ends here: step goes to -1, cleanup runs, and the
            // problem becomes the failure message.
            if (problem != null) {
                step[0] = -1;
                done.run();
                helper.m_177284_(problem);
            }
        });
    }

    /**
     * Spawns a husk at the point with two setup calls before it joins the level; a null from
     * creation throws, so it surfaces as an error rather than a checked failure.
     */
    private static Husk husk(ServerLevel level, Vec3 at) {
        Husk h = EntityType.f_20458_.m_20615_(level);
        if (h == null) throw new IllegalStateException("could not create a husk");
        h.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        h.m_21557_(true);
        h.m_21530_();
        level.m_7967_(h);
        return h;
    }

    /**
     * Applies three Ashbloom stacks, drops health to 6 and uses one of two salves, then expects no
     * stacks, one salve left, health of 9.9 or more, a cooldown, and a fresh two-stack Ashbloom
     * that does not take.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "gear")
    public static void theSalveBurnsOutTheBloom(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer p = standIn(level);
        try {
            AshbloomEffect.setStacks(p, 3);
            if (AshbloomEffect.stacks(p) != 3) {
                helper.m_177284_("could not apply Ashbloom to the stand-in");
                return;
            }
            p.m_21153_(6f);
            // Two salves are made so that after one use the count can be checked as exactly 1
            // rather than as an empty stack.
            ItemStack salve = new ItemStack(ModItems.CAUTERIZING_SALVE.get(), 2);
            salve.m_41720_().m_5922_(salve, level, p);
            if (AshbloomEffect.stacks(p) != 0) {
                helper.m_177284_("the salve left Ashbloom behind");
                return;
            }
            if (salve.m_41613_() != 1) {
                helper.m_177284_("the salve was not used up");
                return;
            }
            if (p.m_21223_() < 9.9f) {
                helper.m_177284_("the salve did not mend: health " + p.m_21223_());
                return;
            }
            if (!p.m_36335_().m_41519_(salve.m_41720_())) {
                helper.m_177284_("the salve has no cooldown");
                return;
            }
            // Ashbloom applied straight after the salve must leave zero stacks.
            AshbloomEffect.apply(p, 2);
            if (AshbloomEffect.stacks(p) != 0) {
                helper.m_177284_("Ashbloom took hold in a freshly cauterized wound");
                return;
            }
            helper.m_177412_();
        } finally {
            p.m_146870_();
        }
    }

    /**
     * Places the effigy, uses it once as the player and checks it turned; then saves its data into
     * a new block entity, which must keep the turned form.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "gear")
    public static void theEffigyTurnsAndRemembers(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(0, 2, 0));
        level.m_46597_(pos, com.ralverix.registry.ModBlocks.EFFIGY.get().m_49966_());
        ServerPlayer p = standIn(level);
        try {
            // be is bound only when the block entity is an EffigyBlockEntity; anything else, null
            // included, fails here.
            if (!(level.m_7702_(pos) instanceof EffigyBlockEntity be)) {
                helper.m_177284_("the effigy has no block entity");
                return;
            }
            // The use is aimed at the block's own position from above, with the main hand.
            level.m_8055_(pos).m_60664_(level, p, net.minecraft.world.InteractionHand.MAIN_HAND,
                    new net.minecraft.world.phys.BlockHitResult(Vec3.m_82512_(pos),
                            net.minecraft.core.Direction.UP, pos, false));
            if (!be.isBlight()) {
                helper.m_177284_("using the effigy did not turn it");
                return;
            }
            // And it should remember itself: reload a fresh entity from the NBT.
            EffigyBlockEntity copy = new EffigyBlockEntity(pos, level.m_8055_(pos));
            copy.m_142466_(be.m_187482_());
            if (!copy.isBlight()) {
                helper.m_177284_("the effigy forgot its form on save");
                return;
            }
            helper.m_177412_();
        } finally {
            p.m_146870_();
            // The effigy block is taken away on every path, passing false as the second argument.
            level.m_7471_(pos, false);
        }
    }

    /**
     * Uses the compass in the Nether from near its origin, timing the search, and expects a target
     * in the Nether; a second compass used in the test level must find nothing.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "gear3", m_177042_ = 1200)
    public static void theCompassFindsASanctum(GameTestHelper helper) {
        ServerLevel nether = helper.m_177100_().m_7654_().m_129880_(net.minecraft.world.level.Level.f_46429_);
        // No players exist yet when the Nether is missing, so returning here needs no cleanup.
        if (nether == null) {
            helper.m_177284_("this server has no Nether");
            return;
        }
        ServerPlayer p = standIn(nether);
        ServerPlayer o = standIn(helper.m_177100_());
        try {
            p.m_7678_(0.5, 80, 0.5, 0, 0);
            ItemStack compass = new ItemStack(ModItems.EMBERWARD_COMPASS.get());
            p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, compass);
            // ms times only the use call, search included, and is reported both in failures and in
            // the log.
            long t0 = System.nanoTime();
            compass.m_41720_().m_7203_(nether, p, net.minecraft.world.InteractionHand.MAIN_HAND);
            long ms = (System.nanoTime() - t0) / 1_000_000;
            var target = com.ralverix.item.EmberwardCompassItem.target(compass);
            if (target == null) {
                helper.m_177284_("the compass found no sanctum within 100 chunks of the Nether's origin (" + ms + " ms)");
                return;
            }
            // A target in any other dimension fails, naming that dimension.
            if (target.m_122640_() != net.minecraft.world.level.Level.f_46429_) {
                helper.m_177284_("the compass points into " + target.m_122640_().m_135782_());
                return;
            }
            ItemStack other = new ItemStack(ModItems.EMBERWARD_COMPASS.get());
            o.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, other);
            other.m_41720_().m_7203_(helper.m_177100_(), o, net.minecraft.world.InteractionHand.MAIN_HAND);
            if (com.ralverix.item.EmberwardCompassItem.target(other) != null) {
                helper.m_177284_("the compass found a sanctum outside the Nether");
                return;
            }
            Ralverix.LOGGER.info("[gametest] compass: sanctum at {} found in {} ms",
                    target.m_122646_().m_123344_(), ms);
            helper.m_177412_();
        } finally {
            p.m_146870_();
            o.m_146870_();
        }
    }

    /**
     * Checks the data loaded: twenty advancements, seven recipes, a smithing result that keeps its
     * enchantment, two disc tags, a trim tag, item namespaces and the effigy's loot table.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "gear")
    public static void everyRecipeTagAndAdvancementLoaded(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        var server = level.m_7654_();

        // Each id here must resolve under Ralverix.id, so a new advancement needs an entry to be
        // covered.
        for (String id : new String[] { "root", "compass", "find_sanctum", "rest_at_hearth", "read_tablet",
                "echo", "attune_altar", "start_ritual", "dodge", "perfect_guard", "phase_two", "salve",
                "defeat_maelthia", "flawless", "legendary", "waltz", "cinder_cage", "vowkeeper",
                "last_ember", "bloomwings" }) {
            // The first id that does not resolve fails the test and stops the loop.
            var adv = server.m_129889_().m_136041_(Ralverix.id(id));
            if (adv == null) {
                helper.m_177284_("advancement ralverix:" + id + " did not load");
                return;
            }
        }

        for (String id : new String[] { "votive_ember", "emberward_compass", "cauterizing_salve",
                "vowkeeper_crown_smithing", "vowkeeper_cuirass_smithing", "vowkeeper_tassets_smithing",
                "vowkeeper_greaves_smithing" }) {
            // A recipe counts as loaded when the lookup by id gives a non-empty Optional.
            if (server.m_129894_().m_44043_(Ralverix.id(id)).isEmpty()) {
                helper.m_177284_("recipe ralverix:" + id + " did not load");
                return;
            }
        }

        // The smithing recipe must accept its inputs and keep the enchantment.
        net.minecraft.world.item.ItemStack base = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42481_);
        // The base is enchanted to level 4 so the result can be checked for that same level.
        base.m_41663_(net.minecraft.world.item.enchantment.Enchantments.f_44965_, 4);
        // The container holds, in order, the ember, the enchanted base and a third item, the order
        // named in the failure message below.
        var table = new net.minecraft.world.SimpleContainer(
                new ItemStack(ModItems.RALVERIX_EMBER.get()), base,
                new ItemStack(net.minecraft.world.item.Items.f_42417_));
        // The unchecked cast lets the recipe take a SimpleContainer; orElseThrow cannot fire, as
        // the loop above already fails when vowkeeper_cuirass_smithing is missing.
        @SuppressWarnings("unchecked")
        var smith = (net.minecraft.world.item.crafting.Recipe<net.minecraft.world.SimpleContainer>) server.m_129894_()
                .m_44043_(Ralverix.id("vowkeeper_cuirass_smithing")).orElseThrow();
        if (!smith.m_5818_(table, level)) {
            helper.m_177284_("the Vowkeeper smithing recipe does not accept ember + netherite chestplate + gold ingot");
            return;
        }
        // The result must be the cuirass and carry the enchantment at exactly 4; a different item
        // or level fails.
        ItemStack out = smith.m_5874_(table, level.m_9598_());
        if (!out.m_150930_(ModItems.VOWKEEPER_CUIRASS.get())
                || net.minecraft.world.item.enchantment.EnchantmentHelper.m_44843_(
                        net.minecraft.world.item.enchantment.Enchantments.f_44965_, out) != 4) {
            helper.m_177284_("smithing gave " + out + " and lost the enchantment");
            return;
        }

        // Both music discs must be in the music disc tag.
        var vigil = new ItemStack(ModItems.DISC_VIGIL.get());
        var requiem = new ItemStack(ModItems.DISC_REQUIEM.get());
        if (!vigil.m_204117_(net.minecraft.tags.ItemTags.f_13158_)
                || !requiem.m_204117_(net.minecraft.tags.ItemTags.f_13158_)) {
            helper.m_177284_("the music discs are not tagged as music discs");
            return;
        }

        // The Vowkeeper crown must be in the trimmable armour tag.
        if (!new ItemStack(ModItems.VOWKEEPER_CROWN.get()).m_204117_(net.minecraft.tags.ItemTags.f_265942_)) {
            helper.m_177284_("Vowkeeper armour is not trimmable");
            return;
        }

        // Every registered item must be in the ralverix namespace, and the
        // effigy must have a loot table.
        for (net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> ro : ModItems.REG.getEntries()) {
            // Each registered item's key must sit in the ralverix namespace.
            var key = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(ro.get());
            // Only the namespace is compared, so a key's path may be anything.
            if (!key.m_135827_().equals("ralverix")) {
                helper.m_177284_("an item registered under the wrong namespace: " + key);
                return;
            }
        }
        // The lookup is compared by identity with LootTable's constant f_79105_, and matching it
        // fails the test.
        if (level.m_7654_().m_278653_().m_278676_(Ralverix.id("blocks/effigy_of_the_unfallen"))
                == net.minecraft.world.level.storage.loot.LootTable.f_79105_) {
            helper.m_177284_("the effigy has no loot table");
            return;
        }
        helper.m_177412_();
    }
}
