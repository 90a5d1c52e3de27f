package com.ralverix.arena;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The presentation half of an arena reward: the reward chat line, and the drops
 * placed in a ring on the arena floor, one entity per stack, each owned by its
 * winner.
 */
public final class RewardDrops {

    private RewardDrops() {}

    /** one winner's take */
    public record Share(ServerPlayer owner, List<ItemStack> items) {}

    /** the reward line, each piece in its own rarity colour */
    public static MutableComponent describe(List<ItemStack> loot) {
        // An empty list gives an empty component.
        MutableComponent got = Component.m_237119_();
        for (int i = 0; i < loot.size(); i++) {
            ItemStack s = loot.get(i);
            if (i > 0) got.m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.GRAY));
            if (s.m_41613_() > 1) got.m_7220_(Component.m_237113_(s.m_41613_() + "x ").m_130940_(ChatFormatting.GRAY));
            got.m_7220_(s.m_41786_().m_6881_().m_130938_(s.m_41791_().getStyleModifier()));
        }
        return got;
    }

    /**
     * Scatter the shares on the arena floor, skipping empty stacks. Returns the
     * radius used, so the caller places its own VFX to match. No VFX/sound/chat
     * here.
     */
    public static double present(ServerLevel level, Vec3 c, double y, List<Share> shares) {
        List<ItemStack> all = new ArrayList<>();
        List<ServerPlayer> owners = new ArrayList<>();
        // Empty stacks are dropped here, so n and the radius count only the stacks that get
        // spawned.
        for (Share s : shares) for (ItemStack st : s.items()) if (!st.m_41619_()) {
            all.add(st);
            owners.add(s.owner());
        }

        int n = all.size();
        // With nothing to place this still returns 1.6, the lower clamp, so the caller's VFX get a
        // usable radius.
        double r = Mth.m_14008_(1.2 + n * 0.16, 1.6, 5.0);
        // Labelling depends on the number of shares, not on distinct players, so two shares for
        // one player are still labelled.
        boolean shared = shares.size() > 1;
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
            if (shared) {                  // several winners: label each drop with its owner
                ent.m_6593_(Component.m_237110_("message.ralverix.reward.owner",
                        all.get(i).m_41786_(), owners.get(i).m_5446_()));
                ent.m_20340_(true);
            }
            level.m_7967_(ent);
        }
        // The caller sizes its VFX from this radius.
        return r;
    }
}
