/*
 * Defines a glaive sword item that adds 1.25 entity reach in the main hand and layers three
 * actions on the vanilla sword. Swings play a slash sprite and sound, a hit during a
 * BetterCombatCompat swing only replays that sprite once per game tick, and an otherwise charged
 * hit above 0.9 chains thunder damage to foes in a forward arc. Holding use counts ticks: a
 * release before RING_CHARGE calls the off-hand Puppeteer's Hand, and a release at or after it
 * runs ringOfBells. ringOfBells damages foes around the wielder inside StrikeWeight.ability,
 * schedules six delayed strikes through KeptStorm, and sets the cooldown that gates both use and
 * swing FX.
 */
package com.ralverix.item;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.combat.KeptStorm;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.combat.StrikeWeight;
import com.ralverix.compat.BetterCombatCompat;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Telegraph;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

/**
 * Glaive with extra entity reach.
 * <br>Swing  — a slash-arc in front of the wielder.
 * <br>Smash  — a fully charged hit chains thunder to foes in a forward arc,
 *              0.4x attack damage.
 * <br>Hold   — a full 14-tick hold releases Bell-Ring (ringOfBells); a shorter
 *              hold calls through the off-hand Puppeteer's Hand.
 */
public class AmagoiItem extends SwordItem {
    /** Ticks of holding needed for Bell-Ring. */
    public static final int RING_CHARGE = 14;
    /**
     * Passed to m_41524_ after each Bell-Ring; the same tracker's m_41519_ check then blocks
     * starting a hold and skips swing FX.
     */
    public static final int RING_COOLDOWN = 140;
    /**
     * Horizontal radius of Bell-Ring; a foe counts when its centre distance minus half its width
     * is within this.
     */
    public static final float RING_RADIUS = 4.5f;
    /** Horizontal reach of the charged-smash thunder chain. */
    public static final float ARC_REACH = 4.4f;

    /**
     * A fixed UUID gives the reach modifier the same identity every time it is built.
     */
    private static final UUID REACH_UUID = UUID.fromString("7d1f6c1a-52b3-4a6e-9c0d-3f5b8a2e41c7");
    /**
     * Built once on first main-hand request and then returned for every stack, so it holds nothing
     * specific to any one stack.
     */
    private Multimap<Attribute, AttributeModifier> withReach;

    public AmagoiItem(Tier tier, Item.Properties props) {
        // Passes 5 and -2.9f to SwordItem as its attack damage and speed modifiers on top of the
        // tier.
        super(tier, 5, -2.9f, props);
    }

    // ---- reach ----

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Other slots get the parent's modifiers unchanged and no reach.
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        if (withReach == null) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
            // The sword's own main-hand modifiers are copied first, so reach is added to them
            // rather than replacing them.
            b.putAll(super.getAttributeModifiers(slot, stack));
            b.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH_UUID,
                    "Glaive reach", 1.25, AttributeModifier.Operation.ADDITION));
            withReach = b.build();
        }
        return withReach;
    }

    // ---- swing FX ----

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // While the item is on the player's cooldown, m_41519_ holds and no swing FX play.
        if (entity instanceof ServerPlayer sp && !sp.m_36335_().m_41519_(this)) {
            swingFx(sp, true);
        }
        return false; // the vanilla swing still plays
    }

    private static void swingFx(ServerPlayer sp, boolean sound) {
        Level level = sp.m_9236_();
        if (sound) {
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), ModSounds.RAIKO_GLAIVE.get(),
                    SoundSource.PLAYERS, 0.7f, 0.95f + level.f_46441_.m_188501_() * 0.15f);
        }
        // Slash arc two blocks ahead of the eyes, its tilt and flip alternating by tick.
        var at = sp.m_146892_().m_82549_(sp.m_20154_().m_82490_(2.0)).m_82520_(0.0, -0.5, 0.0);
        // Tilt and flip alternate with the tick counter: an even tick gives 14 with no flip, an
        // odd tick gives -14 with the arc flipped.
        Sprites.slash(level, SpriteId.SLASH_ARC, at, sp.m_146908_(), 0.0f,
                (sp.f_19797_ % 2 == 0 ? 14.0f : -14.0f), 0.36f, false, sp.f_19797_ % 2 == 1);
    }

    // ---- charged smash: thunder arc ----

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // While BetterCombatCompat reports a swing, hits only trigger FX, and the thunder-arc
        // branch is never reached.
        if (attacker instanceof ServerPlayer sp && BetterCombatCompat.inSwing(sp)) {
            // Play the swing FX once per game tick, however many targets the swing hits.
            PlayerCombat.State st = PlayerCombat.of(sp);
            long t = sp.m_284548_().m_46467_();
            // amagoiLast lives in the per-player combat state, so a second target hit in the same
            // game tick finds an equal time and skips the FX.
            if (t != st.amagoiLast) {
                st.amagoiLast = t;
                swingFx(sp, false);
            }
        } else if (attacker instanceof ServerPlayer sp && StrikeWeight.charge(sp, target) > 0.9f) {
            ServerLevel level = sp.m_284548_();
            Vec3 dir = sp.m_20154_();
            Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
            // Looking almost straight up or down leaves a near-zero horizontal vector; a squared
            // length of 1e-4 or less skips the chain instead of normalising it.
            if (flat.m_82556_() > 1.0e-4) {
                flat = flat.m_82541_();
                // Chain damage is 0.4 times the attribute value; for example, 10 gives 4 to each
                // chained foe.
                float chain = (float) sp.m_21133_(Attributes.f_22281_) * 0.4f;
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        sp.m_20191_().m_82377_(AmagoiItem.ARC_REACH + 1.0f, 1.5, AmagoiItem.ARC_REACH + 1.0f),
                        x -> x != target && KeptStorm.foe(sp, x))) {
                    Vec3 to = e.m_20182_().m_82546_(sp.m_20182_());
                    double d = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
                    // Horizontal centre distance minus half the foe's width; for example, d 4.7
                    // with width 0.6 gives 4.4, which is still in reach.
                    if (d - e.m_20205_() * 0.5 > AmagoiItem.ARC_REACH) continue;
                    // Only foes within the forward arc are chained.
                    if (d > 0.6 && (to.f_82479_ * flat.f_82479_ + to.f_82481_ * flat.f_82481_) / d < 0.4) continue;
                    e.m_6469_(KeptStorm.thunder(sp), chain);
                    Sprites.billboard(level, SpriteId.SPARK_BURST, e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 0.6f, false);
                }
            }
        }
        // The parent's hit behaviour runs after either branch.
        return super.m_7579_(stack, target, attacker);
    }

    // ---- hold: full charge -> Bell-Ring; short hold -> Puppeteer's Hand call ----

    @Override public UseAnim m_6164_(ItemStack s) { return UseAnim.SPEAR; }
    /**
     * Use lasts 72000 ticks, and the hold length is measured back from this value.
     */
    @Override public int m_8105_(ItemStack s) { return 72000; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // During cooldown it returns the m_19100_ result without starting to use the item.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (level.f_46443_) return;
        // Held ticks are 72000 minus remaining; remaining 71986 gives 14 and the ready tell. Holds
        // of 1, 6 and 11 play the charging note at pitches 1.33, 1.48 and 1.63.
        int held = m_8105_(stack) - remaining;
        // Only the exact tick 14 matches, so the tell plays once per hold.
        if (held == RING_CHARGE) {
            // the ready tell: bright glint on the poised blade + one note
            Sprites.facing(level, SpriteId.DRAW_GLINT,
                    AubadeItem.handPoint(entity, entity.m_7655_() == InteractionHand.MAIN_HAND),
                    1.0f, false, 0);
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.RAIKO_TELL.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
        } else if (held < RING_CHARGE && held % 5 == 1) {
            // the held note: climbs in pitch while charging
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.RAIKO_GLAIVE.get(), SoundSource.PLAYERS, 0.4f, 1.3f + held * 0.03f);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity,
                        int timeLeft) {
        if (!(entity instanceof ServerPlayer sp)) return;
        // Releasing with fewer than 14 ticks held calls the off-hand item; 14 or more, for example
        // 20, rings.
        if (m_8105_(stack) - timeLeft < RING_CHARGE) {
            // short hold: call through the off-hand item
            PuppeteersHandItem.tryCall(sp, sp.m_21206_());
        } else {
            ringOfBells(sp, stack);
        }
    }

    // ---- Bell-Ring: area damage around the wielder ----

    public int ringOfBells(ServerPlayer sp, ItemStack stack) {
        // Returns how many foes the immediate ring damaged; the delayed strikes are not counted.
        ServerLevel level = sp.m_284548_();
        Vec3 origin = sp.m_20182_();
        // Ring damage is 1.2 times the attribute value.
        float dmg = (float) sp.m_21133_(Attributes.f_22281_) * 1.2f;
        // A one-element array lets the lambda increment the count.
        int[] struck = {0};
        // Only the direct damage runs inside StrikeWeight.ability; the effects and delayed strikes
        // come after it.
        StrikeWeight.ability(() -> {
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    sp.m_20191_().m_82377_(RING_RADIUS + 1.0, 1.8, RING_RADIUS + 1.0),
                    x -> KeptStorm.foe(sp, x))) {
                Vec3 to = e.m_20182_().m_82546_(origin);
                double d = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
                if (d - e.m_20205_() * 0.5 > RING_RADIUS) continue;
                // Reset to 0 for each foe right before the damage call, and the count rises only
                // when that call returns true.
                e.f_19802_ = 0;
                if (e.m_6469_(sp.m_269291_().m_269075_(sp), dmg)) {
                    struck[0]++;
                    // The knockback direction is the negated horizontal offset; the d check avoids
                    // dividing by zero for a foe at the origin.
                    if (d > 1e-3) e.m_147240_(0.9, -to.f_82479_ / d, -to.f_82481_ / d);
                    Sprites.billboard(level, SpriteId.SPARK_BURST,
                            e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 0.8f, false);
                }
            }
        });

        // the ring: twin slash-arcs front/back, shock ring beneath, a heavy cut and a bell
        Vec3 around = origin.m_82520_(0, 1.0, 0);
        Sprites.slash(level, SpriteId.SLASH_ARC, around, sp.m_146908_(), 0.0f, 0.0f, 0.62f, false, false);
        Sprites.slash(level, SpriteId.SLASH_ARC, around, sp.m_146908_() + 180.0f, 0.0f, 0.0f, 0.62f, false, false);
        Sprites.decal(level, SpriteId.SHOCK_RING, origin.m_82520_(0, 0.03, 0), level.f_46441_.m_188501_() * 360.0f, 0.9f, false, 0, 0);
        Vfx.burst(level, around, 18, 0.45f, 8, 1.6f);
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.RAIKO_CUT_HEAVY.get(), SoundSource.PLAYERS, 1.0f, 0.8f);
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.RAIKO_BELL.get(), SoundSource.PLAYERS, 0.6f, 1.5f);

        // six telegraphed strikes around the ring, landing 10 to 15 ticks later
        float start = level.f_46441_.m_188501_() * (float) Math.PI * 2;
        for (int i = 0; i < 6; i++) {
            float a = start + i * (float) Math.PI * 2 / 6;
            Vec3 p = origin.m_82520_(Mth.m_14089_(a) * (RING_RADIUS - 0.4), 0.02, Mth.m_14031_(a) * (RING_RADIUS - 0.4));
            Telegraph.circle(level, p, 1.6f, 10 + i, 1);
            KeptStorm.later(level, 10 + i, () -> KeptStorm.strikeAt(sp, p, 1.6f, 5.0f, false));
        }

        // The cooldown is set only after the ring and its strikes have been queued.
        sp.m_36335_().m_41524_(this, RING_COOLDOWN);
        stack.m_41622_(2, sp, x -> x.m_21190_(sp.m_7655_()));
        // Fires the amagoi_ring criterion on every ring, even one that damages no foe.
        GFCriteria.trigger(sp, "amagoi_ring");
        return struck[0];
    }

    // ---- tooltip ----

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> lines, TooltipFlag flag) {
        // Adds one grey italic lore line and three gold lines from translation keys.
        lines.add(Component.m_237115_("item.ralverix.amagoi.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.amagoi.arc").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.amagoi.rain").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.amagoi.ring").m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns false for every stack.
        return false;
    }
}
