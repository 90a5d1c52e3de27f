package com.ralverix.item;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.compat.BetterCombatCompat;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Aubade — a longsword with two arts:
 *   • BAR: every strike leaves a burst and a small heal; the third strike
 *     inside the combo window closes the bar with a burning flourish.
 *   • WALTZ: a charged use dashes forward behind brief i-frames, cutting
 *     every foe along the path three times.
 * Released before the charge, it fires an offhand Cinder Cage instead.
 */
public class AubadeItem extends SwordItem {
    /**
     * All three are tick counts. COMBO_WINDOW is the largest gap between swings that still extends
     * the bar. WALTZ_CHARGE is the hold time that separates the dash from the Cinder Cage shot.
     * WALTZ_COOLDOWN is set after every dash.
     */
    public static final int COMBO_WINDOW = 30, WALTZ_CHARGE = 12, WALTZ_COOLDOWN = 140;

    public AubadeItem(Tier tier, Item.Properties props) { super(tier, 3, -2.2f, props); }

    /** Foe test: not self, not armor stands, not own pets, no harm to protected players. */
    private static boolean foe(Player player, LivingEntity e) {
        if (e == player || !e.m_6084_() || e instanceof ArmorStand) return false;
        if (e instanceof OwnableEntity o && o.m_269323_() == player) return false;
        if (e instanceof Player other && !player.m_7099_(other)) return false;
        return true;
    }

    /** World point at the given hand (parity flips for the offhand). */
    public static Vec3 handPoint(LivingEntity entity, boolean mainHand) {
        // The equality holds for the main hand of a right-armed entity and for the offhand of a
        // left-armed one, so one formula serves all four cases.
        boolean right = (entity.m_5737_() == HumanoidArm.RIGHT) == mainHand;
        // Degrees to radians (pi / 180).
        float yr = entity.m_146908_() * 0.017453292f;
        double side = right ? -0.42 : 0.42;
        // The point is 0.7 forward along the yaw, 0.42 to the side and 0.38 below m_146892_. For
        // example, at yaw 0 the offset is (side, -0.38, 0.7), with x = -0.42 for the right hand.
        return entity.m_146892_().m_82520_(-Mth.m_14031_(yr) * 0.7 + Mth.m_14089_(yr) * side,
                -0.38, Mth.m_14089_(yr) * 0.7 + Mth.m_14031_(yr) * side);
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // Returning false lets the swing go on as normal; this only adds the arc and sound.
        if (entity instanceof ServerPlayer p && !p.m_36335_().m_41519_(this)) swingFx(p, true);
        return false;
    }

    /** Swing arc in front of the player, rolled by combo parity; optionally with the swing sound. */
    private static void swingFx(ServerPlayer p, boolean sound) {
        var level = p.m_9236_();
        if (sound) level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.AUBADE_SWING.get(),
                SoundSource.PLAYERS, 0.7f, 0.95f + level.f_46441_.m_188501_() * 0.15f);
        var s = PlayerCombat.of(p);
        // Alternating the roll by parity mirrors each swing against the one before it.
        float roll = (s.aubadeCombo % 2 == 0) ? 25f : -25f;
        Vfx.arc(level, p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.9)).m_82520_(0, -0.35, 0),
                p.m_146908_(), roll, 1.7f, 120f, 0xFFFF8A2B);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer p) {
            ServerLevel level = p.m_284548_();
            long now = level.m_46467_();
            var s = PlayerCombat.of(p);
            boolean newSwing = now != s.aubadeLast;        // one tick = one swing, AoE-safe
            if (newSwing) {
                // During a Better Combat swing the arc is drawn on the hit, without sound.
                if (BetterCombatCompat.inSwing(p)) swingFx(p, false);
                // A gap of at most 30 ticks continues the bar, and a longer one restarts it at 1.
                // For example, swings at ticks 100, 125 and 150 count 1, 2, 3, while a swing at
                // 190 after 150 counts 1.
                s.aubadeCombo = now - s.aubadeLast <= COMBO_WINDOW ? s.aubadeCombo + 1 : 1;
                s.aubadeLast = now;
            }
            // Hit burst, and a small heal at most every 8 ticks.
            Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
            Vfx.burst(level, at, 6, 0.25f, 1, 0.15f);
            // The heal runs before the reset below, so the closing third strike heals 2 instead of
            // 1.
            if (now - s.aubadeHeal >= 8 && target.m_21233_() > 1f) {
                s.aubadeHeal = now;
                p.m_5634_(s.aubadeCombo >= 3 ? 2f : 1f);
            }
            // The newSwing guard keeps extra targets hit in the same tick from firing a second
            // flourish. Resetting to 0 makes the next swing inside the window count as 1 and open
            // a new bar.
            if (newSwing && s.aubadeCombo >= 3) {
                s.aubadeCombo = 0;
                flourish(p, level);
            }
        }
        return super.m_7579_(stack, target, attacker);
    }

    /** Bar-closer: foes in a forward cone within 3.8 blocks take half attack damage and burn for 4 s. */
    private void flourish(ServerPlayer p, ServerLevel level) {
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (flat.m_82556_() < 1e-4) return;                    // looking straight up or down — no horizontal direction
        flat = flat.m_82541_();
        Vec3 origin = p.m_20182_().m_82520_(0, 1, 0);
        float dmg = (float) p.m_21133_(Attributes.f_22281_) * 0.5f;
        // The box is only a coarse prefilter; the 3.8 radius and the cone are checked exactly
        // below.
        AABB box = p.m_20191_().m_82377_(4, 1.5, 4);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, x -> foe(p, x))) {
            Vec3 to = e.m_20182_().m_82546_(p.m_20182_());
            double d = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
            // A cosine of at least 0.45 keeps foes within about 63 degrees of the horizontal look
            // direction. Foes closer than 0.5 blocks skip the angle test, which would be unstable
            // at that range.
            if (d > 3.8 || (d > 0.5 && (to.f_82479_ * flat.f_82479_ + to.f_82481_ * flat.f_82481_) / d < 0.45)) continue;
            // This is reset to 0 before the hit, the same way the Waltz does before each of its
            // cuts.
            e.f_19802_ = 0;
            // Burning is applied only when the damage call returns true.
            if (e.m_6469_(p.m_269291_().m_269075_(p), dmg)) e.m_20254_(4);
        }
        Vfx.arc(level, origin.m_82549_(flat.m_82490_(1.2)), p.m_146908_(), 0f, 3.4f, 160f, 0xFFFF8A2B);
        Vfx.burst(level, origin.m_82549_(flat.m_82490_(2.0)), 26, 0.45f, 0, 1.2f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.AUBADE_FLOURISH.get(),
                SoundSource.PLAYERS, 1f, 1f);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }

    /**
     * A 72000-tick duration makes the hold effectively unbounded. The held time is then computed
     * as 72000 minus the ticks remaining.
     */
    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level, Player player, InteractionHand hand) {
        var stack = player.m_21120_(hand);
        // While on cooldown the use fails and no charge starts.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity,
                        ItemStack stack, int remaining) {
        // This runs only on the server, and only on the exact tick the charge completes, so the
        // flare and sound play once per hold.
        if (level.f_46443_ || m_8105_(stack) - remaining != WALTZ_CHARGE) return;
        Vfx.flare(level, handPoint(entity, entity.m_7655_() == InteractionHand.MAIN_HAND),
                0.32f, 6, 0xFFFFD27A);
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.TELL_GUARD.get(),
                SoundSource.PLAYERS, 0.5f, 1.4f);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level,
                        LivingEntity entity, int timeLeft) {
        if (!(entity instanceof ServerPlayer p)) return;
        // A release after 11 held ticks fires the cage; 12 or more performs the Waltz.
        if (m_8105_(stack) - timeLeft < WALTZ_CHARGE) {
            // Released before the charge: fire an offhand Cinder Cage instead.
            CinderCageItem.tryFire(p, p.m_21206_());
            return;
        }
        ServerLevel sl = p.m_284548_();
        // Clamp the vertical component so the dash stays near-flat.
        Vec3 look = p.m_20154_();
        // The vertical part is clamped to [-0.25, 0.35] before normalizing. For example, a
        // 45-degree downward look (0, -0.707, 0.707) becomes about (0, -0.33, 0.94).
        Vec3 dir = new Vec3(look.f_82479_, Mth.m_14008_(look.f_82480_, -0.25, 0.35), look.f_82481_).m_82541_();
        Vec3 from = p.m_20182_().m_82520_(0, 0.9, 0);
        double reach = 6.5;
        HitResult hit = sl.m_45547_(new ClipContext(from, from.m_82549_(dir.m_82490_(reach)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The dash stops 0.6 short of the block that was hit, but never shorter than 1. For
        // example, a wall 3 blocks ahead gives a reach of 2.4.
        if (hit.m_6662_() != HitResult.Type.MISS) reach = Math.max(1, hit.m_82450_().m_82554_(from) - 0.6);
        Vec3 to = from.m_82549_(dir.m_82490_(reach));

        // Brief i-frames and a dash toward the end of the lane.
        var s = PlayerCombat.of(p);
        // Math.max keeps a longer window that is already active from being shortened.
        s.iFramesUntil = Math.max(s.iFramesUntil, sl.m_46467_() + 12);
        // Speed is 0.5 + 0.24 × reach, capped at 1.9. A full reach of 6.5 gives 2.06, which is
        // capped to 1.9; a reach of 2.4 gives about 1.08. The 0.12 adds a slight lift.
        p.m_20256_(dir.m_82490_(Math.min(1.9, 0.5 + reach * 0.24)).m_82520_(0, 0.12, 0));
        p.f_19864_ = true;
        p.m_183634_();

        // Three hits on every foe within the dash's capsule.
        float dmg = (float) p.m_21133_(Attributes.f_22281_) * 0.55f;
        // The box only covers the lane coarsely; the capsule test below decides the hits.
        AABB box = new AABB(from, to).m_82377_(1.9, 1.6, 1.9);
        int cut = 0;
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> foe(p, x))) {
            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            // The projection onto dir, clamped to [0, reach], gives the nearest point on the dash
            // segment.
            double t = Mth.m_14008_(c.m_82546_(from).m_82526_(dir), 0, reach);
            // 3.61 is 1.9 squared, and the foe's width is added in squares. For example, a width
            // of 0.6 allows a distance up to √3.97, about 1.99 blocks.
            if (c.m_82557_(from.m_82549_(dir.m_82490_(t))) > 3.61 + e.m_20205_() * e.m_20205_()) continue;
            // Clear i-frames before each hit so all three can land.
            boolean any = false;
            for (int k = 0; k < 3; k++) {
                e.f_19802_ = 0;
                any |= e.m_6469_(p.m_269291_().m_269075_(p), dmg);
            }
            // A foe counts as cut if at least one of its three hits returned true.
            if (any) { cut++; Vfx.burst(sl, c, 12, 0.35f, 0, 0.3f); }
        }
        // Heal 1.5 per foe cut, capped at 4.
        if (cut > 0) p.m_5634_(Math.min(4f, cut * 1.5f));
        // The arc centres sit at 1/6, 1/2 and 5/6 of the reach.
        for (int k = 0; k < 3; k++)   // alternating arcs along the dash lane
            Vfx.arc(sl, from.m_82549_(dir.m_82490_(reach * (k + 0.5) / 3)), p.m_146908_(),
                    k % 2 == 0 ? 35f : -35f, 2.4f, 150f, 0xFFFF8A2B);
        Vfx.burst(sl, from, 16, 0.3f, 0, 0.5f);
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.AUBADE_WALTZ.get(),
                SoundSource.PLAYERS, 1.1f, 1f);
        // The cooldown is set only after a full dash; a short release never sets it.
        p.m_36335_().m_41524_(this, WALTZ_COOLDOWN);
        // Each dash costs 2 durability.
        stack.m_41622_(2, p, x -> x.m_21190_(p.m_7655_()));
        GFCriteria.trigger(p, "aubade_waltz");
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.aubade.lore").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.aubade.combo").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.aubade.steal").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.aubade.waltz").m_130940_(ChatFormatting.GOLD));
    }

    @Override public boolean m_5812_(ItemStack stack) { return false; }
}
