/*
 * Draws two floating items over the altar of each loaded, attuned citadel heart within 56 blocks
 * of the camera. A turning hand item is always drawn there. A rising, spinning slip item is added
 * only when the block at the altar position is an HourAltar whose STATE is 2. All positions are
 * taken relative to the camera. The two ItemStacks are built once, on first need, and then shared
 * by every later frame and heart.
 */
package com.ralverix.client.vfx;

import com.ralverix.arena.ArenaHeart;
import com.ralverix.arena.ArenaZones;
import com.ralverix.arena.CitadelHeartBlockEntity;
import com.ralverix.block.CitadelBlocks;
import com.ralverix.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Hour Altar's two set pieces. The Stopped Hand floats over the altar and turns; while the altar is lit
 * (state 2), the Petition Slip keeps rising above the hand.
 */
public final class AltarFx {
    private AltarFx() {}

    private static ItemStack hand, slip;

    @SuppressWarnings("deprecation")
    public static void render(PoseStack ps, Camera cam, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        List<ArenaHeart> hearts = ArenaZones.loaded(mc.f_91073_);
        if (hearts.isEmpty()) return;
        Vec3 cp = cam.m_90583_();
        // Wrapping game time at 72000 keeps the float small enough that the partial tick isn't
        // lost to float precision; the bob and spin jump once per wrap.
        float time = (mc.f_91073_.m_46467_() % 72000L) + partial;
        var buf = mc.m_91269_().m_110104_();
        for (int k = 0; k < hearts.size(); k++) {
            // Only citadel hearts count, and a heart flagged by m_58901_ or not attuned is
            // skipped.
            if (!(hearts.get(k) instanceof CitadelHeartBlockEntity c) || c.m_58901_() || !c.attuned()) continue;
            BlockPos ap = c.altarPos();
            // Anchor point at the block's horizontal centre, 13/16 of a block up from its base.
            double hx = ap.m_123341_() + 0.5, hy = ap.m_123342_() + 13.0 / 16.0, hz = ap.m_123343_() + 0.5;
            double ex = hx - cp.f_82479_, ey = hy - cp.f_82480_, ez = hz - cp.f_82481_;
            // Squared distances are compared against 56² = 3136, so no square root is needed.
            if (ex * ex + ey * ey + ez * ez > 56 * 56) continue;
            // The stacks are built on first render rather than at class load, and both are always
            // assigned together.
            if (hand == null) {
                hand = new ItemStack(ModItems.STOPPED_HAND.get());
                slip = new ItemStack(ModItems.PETITION_SLIP.get());
            }

            // Push and pop keep the hand's translate, rotate and scale from leaking into the slip
            // or the next heart.
            ps.m_85836_();
            // Bobs ±0.03 around 0.30 above the anchor, with a period of about 2π/0.07 ≈ 90 ticks.
            ps.m_85837_(ex, ey + 0.30 + 0.03 * Mth.m_14031_(time * 0.07f), ez);
            // 1.2 degrees per tick gives one full turn every 300 ticks.
            ps.m_252781_(Axis.f_252436_.m_252977_(time * 1.2f));
            ps.m_85841_(0.7f, 0.7f, 0.7f);
            // 0xF000F0 is full packed block and sky light, so the item stays bright in a dark
            // room.
            mc.m_91291_().m_269128_(hand, ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.f_118083_,
                    ps, buf, mc.f_91073_, 0);
            ps.m_85849_();

            BlockState st = mc.f_91073_.m_8055_(ap);
            if (!(st.m_60734_() instanceof CitadelBlocks.HourAltar)
                    || st.m_61143_(CitadelBlocks.HourAltar.STATE) != 2) continue; // only a lit altar shows the slip
            // k2 ramps from 0 to 1 every 70 ticks; at time 105, k2 = 35/70 = 0.5, so the slip sits
            // 0.75 + 0.6 = 1.35 above the anchor, then snaps back to 0.75.
            float k2 = (time % 70.0f) / 70.0f;
            ps.m_85836_();
            ps.m_85837_(ex, ey + 0.75 + k2 * 1.2, ez);
            // 9 degrees per tick gives one full spin every 40 ticks, much faster than the hand.
            ps.m_252781_(Axis.f_252436_.m_252977_(time * 9f));
            ps.m_85841_(0.55f, 0.55f, 0.55f);
            mc.m_91291_().m_269128_(slip, ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.f_118083_,
                    ps, buf, mc.f_91073_, 0);
            ps.m_85849_();
        }
    }
}
