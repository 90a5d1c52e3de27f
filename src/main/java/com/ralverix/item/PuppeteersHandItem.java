/*
 * Item whose use looks along the player's view for a foe within RANGE, or else a ground point, and
 * schedules a timed clap there through KeptStorm.later. tryCall picks the spot and sets the
 * cooldown after clap has been started. clap spawns two hand props and a telegraph circle at once,
 * plays their clap clip after RISE, and at RISE + CLAP damages foes in the circle, plays impact
 * effects and removes the props.
 */
package com.ralverix.item;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.combat.KeptStorm;
import com.ralverix.combat.StrikeWeight;
import com.ralverix.network.Props;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Telegraph;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Puppeteer's Hand. Aim at a foe within range, or else at a point on the ground:
 * a pair of giant hands appears on either side of that spot, then claps it shut,
 * damaging and slowing foes caught in the circle.
 */
public class PuppeteersHandItem extends Item {
    /**
     * Timing values are delays handed to KeptStorm.later, Props and Telegraph; with RISE 12 and
     * CLAP 9 the hands close at 12 and damage lands at 21.
     */
    public static final int COOLDOWN = 240;
    public static final int RISE = 12;
    public static final int CLAP = 9;
    public static final float RANGE = 14.0F;
    public static final float RADIUS = 2.6F;
    public static final float DAMAGE = 12.0F;

    public PuppeteersHandItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        // The result of tryCall is ignored, so the returned holder is the same whether or not a
        // clap started.
        if (player instanceof ServerPlayer sp) tryCall(sp, stack);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    public static boolean tryCall(ServerPlayer p, ItemStack stack) {
        // Repeats the item and cooldown checks so callers that bypass use still get them; both
        // cases return false with nothing spawned.
        if (!(stack.m_41720_() instanceof PuppeteersHandItem item)) return false;
        if (p.m_36335_().m_41519_(item)) return false;
        ServerLevel sl = p.m_284548_();

        Vec3 eye = p.m_146892_(), look = p.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
        // Entity ray from the eye out to RANGE along the look vector, over that segment's box
        // grown by 1; only living foes per KeptStorm.foe for which m_5833_ is false qualify.
        EntityHitResult eh = ProjectileUtil.m_37304_(sl, p, eye, end, new AABB(eye, end).m_82400_(1.0),
                e -> e instanceof LivingEntity le && KeptStorm.foe(p, le) && !e.m_5833_());
        Vec3 spot;
        if (eh != null) {
            spot = eh.m_82443_().m_20182_();
        } else {
            BlockHitResult bh = sl.m_45547_(new ClipContext(eye, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            // On a block hit the point is pulled back 0.3 along the look so it sits on the near
            // side of the struck face; on a miss it is 6 blocks ahead.
            Vec3 at = bh.m_6662_() == HitResult.Type.MISS ? eye.m_82549_(look.m_82490_(6.0))
                    : bh.m_82450_().m_82546_(look.m_82490_(0.3));
            // Drops up to 6 blocks to find ground under that point; with nothing within 6 the clap
            // happens in the air at the point itself.
            BlockHitResult down = sl.m_45547_(new ClipContext(at, at.m_82520_(0, -6, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            spot = down.m_6662_() == HitResult.Type.MISS ? at : down.m_82450_();
        }

        clap(p, spot);
        // Set only after a clap is scheduled, so the early false returns cost no cooldown.
        p.m_36335_().m_41524_(item, COOLDOWN);
        return true;
    }

    public static void clap(ServerPlayer p, Vec3 spot) {
        ServerLevel sl = p.m_284548_();
        // Yaw converted from degrees to radians. With yaw 0, side is (-1, 0, 0), putting hand a at
        // spot plus (-3.2, 1.2, 0) and hand b at spot plus (3.2, 1.2, 0).
        float yr = p.m_146908_() * 0.017453292F;
        Vec3 side = new Vec3(-Mth.m_14089_(yr), 0, -Mth.m_14031_(yr));   // player's right
        double reach = 3.2;
        Vec3 a = spot.m_82549_(side.m_82490_(reach)).m_82520_(0, 1.2, 0);
        Vec3 b = spot.m_82549_(side.m_82490_(-reach)).m_82520_(0, 1.2, 0);
        // Each hand's yaw comes from its offset to the spot, scaled by 180/π into degrees, so the
        // two hands face each other across it.
        float ya = (float) (Mth.m_14136_(-(spot.f_82479_ - a.f_82479_), spot.f_82481_ - a.f_82481_) * 57.2957763671875);
        float yb = (float) (Mth.m_14136_(-(spot.f_82479_ - b.f_82479_), spot.f_82481_ - b.f_82481_) * 57.2957763671875);

        // Prop lifetime 45 (12 + 9 + 24) outlasts the damage step at 21; ids ha and hb are
        // captured by the later callbacks so they clip and remove these exact hands.
        int life = RISE + CLAP + 24;
        int ha = Props.spawn(sl, "puppet_hand", "hover", a, ya, 1.5F, life, RISE - 1);
        int hb = Props.spawn(sl, "puppet_hand", "hover", b, yb, 1.5F, life, RISE - 1);
        Telegraph.circle(sl, spot.m_82520_(0, 0.02, 0), (float) RADIUS, CLAP + 12, 2);
        sl.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                ModSounds.RAIKO_TELL.get(), SoundSource.PLAYERS, 1.0F, 0.7F);

        KeptStorm.later(sl, RISE, () -> {
            Props.clip(sl, spot, ha, "clap", 1.0F, false);
            Props.clip(sl, spot, hb, "clap", 1.0F, false);
        });
        KeptStorm.later(sl, RISE + CLAP, () -> {
            // One-element array so the lambda can count hits, since Java lambdas cannot assign to
            // a captured local.
            int[] n = {0};
            // Damage is skipped if the caster has died or changed level, but impact visuals, sound
            // and prop removal still run.
            if (p.m_6084_() && p.m_9236_() == sl) {
                StrikeWeight.ability(() -> {
                    // The box extends RADIUS + 1 = 3.6 horizontally and 3 vertically as a coarse
                    // prefilter for the exact test below.
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                            new AABB(spot, spot).m_82377_(RADIUS + 1, 3, RADIUS + 1),
                            x -> KeptStorm.foe(p, x))) {
                        double dx = e.m_20185_() - spot.f_82479_, dz = e.m_20189_() - spot.f_82481_;
                        // Horizontal distance minus half of m_20205_ is compared to RADIUS, so
                        // wider entities are caught further out: at 3.0 away, a 0.6-wide foe gives
                        // 2.7 and is skipped, while a 1.0-wide one gives 2.5 and is hit.
                        if (Math.sqrt(dx * dx + dz * dz) - e.m_20205_() * 0.5 > RADIUS) continue;
                        e.f_19802_ = 0;   // clear i-frames so the clap lands on every foe
                        // Only hits where m_6469_ returns true are counted, and only those can
                        // receive the effect (40 duration, amplifier 5) when m_6072_ holds.
                        if (e.m_6469_(p.m_269291_().m_269075_(p), DAMAGE)) {
                            n[0]++;
                            if (e.m_6072_()) e.m_7292_(
                                    new MobEffectInstance(MobEffects.f_19597_, 40, 5, false, true));
                        }
                    }
                });
            }
            Sprites.billboard(sl, SpriteId.IMPACT_STAR, spot.m_82520_(0, 1.3, 0), 1.4F, true);
            Sprites.upright(sl, SpriteId.HAND_DUST, spot, 0.9F, true, 0);
            Vfx.shake(sl, spot, 0.3F, 16.0F);
            sl.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    ModSounds.RAIKO_HAND.get(), SoundSource.PLAYERS, 1.3F, 1.05F);
            Props.remove(sl, spot, ha, 12);
            Props.remove(sl, spot, hb, 12);
            // The advancement fires only when at least one foe took damage.
            if (n[0] > 0) GFCriteria.trigger(p, "puppeteer_clap");
        });
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.puppeteers_hand.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.puppeteers_hand.clap").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.puppeteers_hand.tap").m_130940_(ChatFormatting.GOLD));
    }
}
