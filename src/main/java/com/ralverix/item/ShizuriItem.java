package com.ralverix.item;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.combat.KeptStorm;
import com.ralverix.combat.PlayerCombat;
import com.ralverix.combat.StrikeWeight;
import com.ralverix.compat.BetterCombatCompat;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Vfx;
import com.ralverix.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Shizuri katana. Two layers:
 *
 * <ul>
 *   <li>Every third consecutive swing cracks a bolt at the target
 *       (the {@link KeptStorm#bolt} mechanic).</li>
 *   <li>Held 0.6 s to full draw (a glint and a sound confirm the charge),
 *       release cuts <b>the still-cut</b>: a forward lunge and a wide arc
 *       hitting for 150% damage. Released right on the full draw it hits
 *       for 200% and drops bolts on up to three struck foes. Releasing
 *       before full draw hands off to the Puppeteer's Hand in the off hand.</li>
 * </ul>
 *
 * <p>Swings are counted once per game tick, so a sweep that hits several
 * targets in one swing advances the combo by a single step.</p>
 */
public class ShizuriItem extends SwordItem {

    /** Consecutive-hit window: 1.5 s. */
    public static final int COMBO_WINDOW = 30;
    /** Draw reaches full power at 12 ticks (0.6 s). */
    public static final int DRAW_CHARGE = 12;
    /** Ticks past full draw that still count as "on the hour". */
    public static final int ON_THE_HOUR = 7;
    /**
     * 100 ticks is 5 s. It is applied only after a completed still-cut, not after an early
     * release.
     */
    public static final int DRAW_COOLDOWN = 100; // 5 s
    /**
     * Horizontal distance in blocks, measured to the target's near edge.
     */
    public static final float REACH = 5.2F;

    /**
     * The colour is ARGB with full alpha.
     */
    public static final int THUNDER = 0xFFC3A6FF;

    public ShizuriItem(Tier tier, Properties props) {
        // Adds 3 attack damage on top of the tier and sets attack speed to -2.2.
        super(tier, 3, -2.2F, props);
    }

    // ===== Combo storm =====================================================

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // Swing arc and sound on every swing while the draw is off cooldown.
        if (entity instanceof ServerPlayer p && !p.m_36335_().m_41519_(this)) {
            // Swings with no sound are left to the hit handler, which draws the arc only for
            // Better Combat swings.
            swingFx(p, true);
        }
        // Returning false leaves normal swing handling in place.
        return false;
    }

    /** The swing arc, alternating direction each combo step. */
    private static void swingFx(ServerPlayer p, boolean sound) {
        Level level = p.m_9236_();
        PlayerCombat.State s = PlayerCombat.of(p);
        if (sound) level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.RAIKO_CUT.get(), SoundSource.PLAYERS, 0.6F, 1.05F + level.f_46441_.m_188501_() * 0.15F);
        Vec3 at = p.m_146892_().m_82549_(p.m_20154_().m_82490_(1.3)).m_82520_(0, -0.45, 0);
        // The combo's parity flips the smear's tilt between +22 and -22 and mirrors it, so
        // consecutive swings alternate.
        Sprites.slash(level, SpriteId.SLASH_SMEAR, at, p.m_146908_(), 0,
                s.keptCombo % 2 == 0 ? 22F : -22F, 0.24F, false, (s.keptCombo % 2) == 1);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer p) {
            ServerLevel level = p.m_284548_();
            long now = level.m_46467_();
            PlayerCombat.State s = PlayerCombat.of(p);
            // Swings through Better Combat get their arc here, without sound.
            if (now != s.keptLast && BetterCombatCompat.inSwing(p)) swingFx(p, false);
            // One combo step per swing, not per target.
            boolean newSwing = now != s.keptLast;
            if (newSwing) {
                // A gap of up to 30 ticks continues the combo, longer restarts it. Last hit at 100
                // and now 125 gives +1. Now 131 gives 1.
                s.keptCombo = (now - s.keptLast <= COMBO_WINDOW) ? s.keptCombo + 1 : 1;
                // Updated only on a new swing, so other targets hit in the same tick see now ==
                // keptLast and add nothing.
                s.keptLast = now;
            }
            Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
            // The spark shows on every target, including extra ones hit in the same swing.
            Sprites.billboard(level, SpriteId.SPARK_BURST, at, 0.7F, false);
            // Every third swing drops the bolt on that swing's first victim.
            if (newSwing && s.keptCombo >= 3) {
                // Resetting to 0 makes the next swing in the window count 1, so a bolt falls on
                // every third swing.
                s.keptCombo = 0;
                int beat = 3;
                LivingEntity first = target;
                // The bolt lands 3 ticks after the hit.
                KeptStorm.later(level, beat, () -> KeptStorm.bolt(p, first, 5.0F, false));
            }
        }
        return super.m_7579_(stack, target, attacker);
    }

    // ===== Draw-and-release: the still-cut ================================

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BLOCK; }

    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // While on cooldown no draw starts, so neither release nor off-hand hand-off can happen.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        if (!level.f_46443_) level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.RAIKO_SHEATHE.get(), SoundSource.PLAYERS, 0.7F, 1.1F);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // One crisp confirmation that the draw is full.
        if (!level.f_46443_ && m_8105_(stack) - remaining == DRAW_CHARGE) {
            Sprites.facing(level, SpriteId.DRAW_GLINT,
                    AubadeItem.handPoint(entity, entity.m_7655_() == InteractionHand.MAIN_HAND), 1.0F, false, 0);
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.RAIKO_TELL.get(), SoundSource.PLAYERS, 0.7F, 1.4F);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof ServerPlayer p)) return;
        // Ticks the draw was held before release.
        int held = m_8105_(stack) - timeLeft;
        if (held < DRAW_CHARGE) {
            // Released early: hand off to the off-hand item.
            PuppeteersHandItem.tryCall(p, p.m_21206_());
            return;
        }
        // On the hour means 12 to 19 ticks held, both inclusive. Holding 20 or more gives the 150%
        // cut.
        stillCut(p, stack, held <= DRAW_CHARGE + ON_THE_HOUR);
    }

    /** The still-cut proper; returns how many foes were struck. */
    public int stillCut(ServerPlayer p, ItemStack stack, boolean onTheHour) {
        ServerLevel sl = p.m_284548_();
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal look vector, so the yaw is used
        // instead. The threshold 1.0E-4 is a squared length, so a length of 0.01.
        flat = flat.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, p.m_146908_()) : flat.m_82541_();
        Vec3 dir = flat;

        PlayerCombat.State s = PlayerCombat.of(p);
        // Grants 6 ticks of i-frames. Math.max keeps a longer window already running.
        s.iFramesUntil = Math.max(s.iFramesUntil, sl.m_46467_() + 6);
        // The lunge moves 0.85 blocks per tick along the flat direction, with a small lift only
        // when on the ground.
        p.m_20256_(dir.m_82490_(0.85).m_82520_(0, p.m_20096_() ? 0.08 : 0.0, 0));
        // Marks the new motion to be sent to the client.
        p.f_19864_ = true;

        // The base is the attack damage attribute. An 8 attack gives 16 on the hour and 12
        // otherwise.
        float dmg = (float) p.m_21133_(Attributes.f_22281_) * (onTheHour ? 2.0F : 1.5F);
        List<LivingEntity> struck = new ArrayList<>();
        // Broad box only. The exact reach and arc checks follow per entity.
        AABB box = p.m_20191_().m_82377_(REACH + 1.0, 2.2, REACH + 1.0);
        StrikeWeight.ability(() -> {
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, box,
                x -> KeptStorm.foe(p, x))) {
            Vec3 to = e.m_20182_().m_82546_(p.m_20182_());
            double d = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
            // A 0.6-wide mob whose centre is 5.4 away has its edge at 5.1, so it is in reach.
            if (d - e.m_20205_() * 0.5 > REACH) continue;
            // The arc: only foes in front, except those right on top of the player.
            if (d > 0.6 && (to.f_82479_ * dir.f_82479_ + to.f_82481_ * dir.f_82481_) / d < 0.25)
                continue;
            e.f_19802_ = 0; // the still-cut clears i-frames
            // Only damage that lands counts as struck. The box's iteration order decides which
            // foes are first.
            if (e.m_6469_(p.m_269291_().m_269075_(p), dmg)) {
                struck.add(e);
                Sprites.billboard(sl, onTheHour ? SpriteId.IMPACT_STAR : SpriteId.SPARK_BURST,
                        e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 0.9F, false);
            }
        }
        });

        // A flat horizontal arc swept forward.
        Vec3 chest = p.m_20182_().m_82520_(0, 1.1, 0);
        Sprites.slash(sl, SpriteId.SLASH_ARC, chest.m_82549_(dir.m_82490_(1.4)),
                p.m_146908_(), 0F, 0F, 0.5F, false, false);
        Sprites.slash(sl, SpriteId.SLASH_SMEAR, chest.m_82549_(dir.m_82490_(2.6)),
                p.m_146908_(), 0F, 8F, 0.42F, false, true);
        Vfx.burst(sl, chest.m_82549_(dir.m_82490_(2.2)), onTheHour ? 22 : 12, 0.4F, 8, 1.4F);
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.RAIKO_CUT_HEAVY.get(), SoundSource.PLAYERS, 1.0F, onTheHour ? 1.0F : 1.15F);

        if (onTheHour) {
            Vfx.flashPlayer(p, 0.14F, 4, THUNDER);
            // The first three struck foes each take a staggered bolt.
            int n = Math.min(3, struck.size());
            for (int i = 0; i < n; i++) {
                LivingEntity e = struck.get(i);
                // The bolts fall 4, 6 and 8 ticks after the cut.
                KeptStorm.later(sl, 4 + i * 2, () -> KeptStorm.bolt(p, e, 4.0F, false));
            }
            GFCriteria.trigger(p, "shizuri_hour");
        }

        // The sheathe sound plays 9 ticks after the cut.
        KeptStorm.later(sl, 9, () -> sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.RAIKO_SHEATHE.get(), SoundSource.PLAYERS, 0.6F, 1.25F));
        // The cooldown applies even when nothing was struck.
        p.m_36335_().m_41524_(this, DRAW_COOLDOWN);
        // Costs 2 durability. On break, the break event is sent for the hand in use.
        stack.m_41622_(2, p, x -> x.m_21190_(p.m_7655_()));
        // 0 when the arc struck nothing.
        return struck.size();
    }

    // ===== Tooltip =========================================================

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
                        TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.shizuri.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.shizuri.combo")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.shizuri.draw")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.shizuri.hour")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return false; }
}
