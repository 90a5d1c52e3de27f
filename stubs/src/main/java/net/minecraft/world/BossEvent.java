// Stand-in for Minecraft's net.minecraft.world.BossEvent (the host is not served here).
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/**
 * Keeps no darken-screen, music or fog flags, and its color and overlay enums carry no names or
 * formatting, unlike the game's.
 */
public abstract class BossEvent {
    private final UUID id;
    protected Component f_18840_;
    protected float f_146638_;
    protected BossBarColor f_18842_;
    protected BossBarOverlay f_18843_;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.f_18840_ = name;
        this.f_18842_ = color;
        this.f_18843_ = overlay;
        this.f_146638_ = 1.0F;
    }

    public UUID m_18860_() {
        return id;
    }

    public void m_6456_(Component name) {
        this.f_18840_ = name;
    }

    public void m_142711_(float progress) {
        this.f_146638_ = progress;
    }

    public void m_6451_(BossBarColor color) {
        this.f_18842_ = color;
    }

    public Component m_18861_() { return f_18840_; }

    public float m_142717_() { return f_146638_; }

    public BossBarColor m_18862_() { return f_18842_; }

    public BossBarOverlay m_18863_() { return f_18843_; }

    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
