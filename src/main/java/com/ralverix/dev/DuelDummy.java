package com.ralverix.dev;

import com.ralverix.boss.AbstractGodBoss;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Duel stand-ins for playtests: a pilgrim with no connection behind it, set down where a player
 * stood, so a boss can be watched fighting someone from a spectator seat. Bosses take it as a
 * target like any survival player; it turns to the nearest boss and strikes whenever it is in reach.
 */
@Mod.EventBusSubscriber(modid = "ralverix",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DuelDummy {
    private DuelDummy() {}

    /** How far the pilgrim looks for a boss, and how close the boss's box must be to strike it. */
    private static final double SIGHT = 48.0, REACH = 3.0;
    /** Game ticks between two swings. */
    private static final int SWING_EVERY = 12;

    private static final List<ServerPlayer> DUMMIES = new ArrayList<>();

    public static ServerPlayer spawn(ServerLevel level, Vec3 at, float yaw) {
        ServerPlayer p = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "Pilgrim")) {
            // Never creative or spectator, so bosses count it among their targets.
            @Override public boolean m_5833_() { return false; }
            @Override public boolean m_7500_() { return false; }
            // A fake player is invulnerable to everything; the pilgrim takes the boss's blows.
            @Override public boolean m_6673_(DamageSource source) { return m_20147_(); }
            // Nothing runs a fake player's attack timer, so every swing is full strength.
            @Override public float m_36403_(float adjust) { return 1.0F; }
        };
        p.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        p.m_5616_(yaw);
        level.m_8834_(p);
        // A fake player never counts its spawn protection down, so it would never take a blow.
        ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, p, 0, "f_8921_");
        DUMMIES.add(p);
        return p;
    }

    /** Removes every stand-in still in its level; returns how many. */
    public static int clear() {
        int n = 0;
        for (ServerPlayer p : DUMMIES) {
            if (p.m_213877_()) continue;
            p.m_146870_();
            n++;
        }
        DUMMIES.clear();
        return n;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || DUMMIES.isEmpty()) return;
        DUMMIES.removeIf(ServerPlayer::m_213877_);
        for (ServerPlayer p : DUMMIES) duel(p);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clear();
    }

    private static void duel(ServerPlayer p) {
        if (!p.m_6084_()) return;
        ServerLevel level = p.m_284548_();
        AbstractGodBoss boss = level.m_6443_(AbstractGodBoss.class, p.m_20191_().m_82400_(SIGHT), AbstractGodBoss::m_6084_)
                .stream().min(Comparator.comparingDouble(p::m_20280_)).orElse(null);
        if (boss == null) return;
        float yaw = (float) (Mth.m_14136_(-(boss.m_20185_() - p.m_20185_()), boss.m_20189_() - p.m_20189_()) * 57.2957763671875);
        p.m_146922_(yaw);
        p.m_5616_(yaw);
        if (level.m_46467_() % SWING_EVERY == 0 && boss.m_20191_().m_82400_(REACH).m_82390_(p.m_146892_())) {
            p.m_5706_(boss);
            p.m_6674_(InteractionHand.MAIN_HAND);
        }
    }
}
