// Stand-in for Minecraft's net.minecraft.client.gui.components.LerpingBossEvent (the host is not served here).
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * No progress easing is declared here; the game's class blends progress toward its target.
 */
public class LerpingBossEvent extends BossEvent {
    protected float f_169018_;
    protected long f_95786_;

    public LerpingBossEvent(UUID id, Component name, float progress, BossEvent.BossBarColor color,
                            BossEvent.BossBarOverlay overlay) {
        super(id, name, color, overlay);
        this.f_169018_ = progress;
        this.f_146638_ = progress;
        this.f_95786_ = System.currentTimeMillis();
    }
}
