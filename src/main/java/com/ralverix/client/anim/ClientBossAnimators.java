package com.ralverix.client.anim;

import com.ralverix.boss.AbstractGodBoss;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;

/**
 * Client-only cache of one {@link BossAnimator} per boss, plus the list of bosses that have ticked
 * their animation in the current level.
 */
public final class ClientBossAnimators {
    private ClientBossAnimators() {}

    /**
     * Keys are weak, so an animator can be collected with its boss. ACTIVE still holds strong
     * references until active() prunes them.
     */
    private static final Map<AbstractGodBoss, BossAnimator> MAP = new WeakHashMap<>();

    /** Builds the animator for a boss; replaceable. */
    public static Function<AbstractGodBoss, BossAnimator> factory = b -> new BossAnimator(b.rig());

    public static BossAnimator get(AbstractGodBoss boss) {
        BossAnimator a = MAP.get(boss);
        if (a == null) {
            a = factory.apply(boss);
            MAP.put(boss, a);
        }
        return a;
    }

    /** Advance this boss's animation one tick and mark it active. */
    public static void tick(AbstractGodBoss boss) {
        get(boss).tick(boss);
        // The linear check keeps each boss in the list once.
        if (!ACTIVE.contains(boss)) ACTIVE.add(boss);
    }

    private static final List<AbstractGodBoss> ACTIVE = new ArrayList<>();

    /** Active bosses; removed ones and ones from another level are dropped first. */
    public static List<AbstractGodBoss> active() {
        Minecraft mc = Minecraft.m_91087_();
        // A boss is dropped once it is removed or its level is not the client's current level.
        ACTIVE.removeIf(b -> b.m_213877_() || b.m_9236_() != mc.f_91073_);
        return ACTIVE;
    }

    /** Drop all cached animators and the active list. */
    public static void clear() {
        MAP.clear();
        ACTIVE.clear();
    }
}
