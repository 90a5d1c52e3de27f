// Stand-in for Minecraft's net.minecraft.client.gui.Gui (the host is not served here).
package net.minecraft.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;

/** The in-game HUD's state: the boss bars and the action-bar message (how it is drawn is ForgeGui's). */
public class Gui {
    protected final Minecraft f_92986_;
    private final BossHealthOverlay bossOverlay;
    @Nullable protected String f_92990_;
    protected int f_92991_;

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
        this.bossOverlay = new BossHealthOverlay(minecraft);
    }

    // getBossOverlay
    public BossHealthOverlay m_93090_() { return bossOverlay; }

    /** setOverlayMessage: the action-bar text, shown for 60 ticks. */
    public void setOverlayMessage(String message) {
        this.f_92990_ = message;
        this.f_92991_ = 60;
    }

    // tick
    public void m_193832_() {
        if (f_92991_ > 0) f_92991_--;
    }

    // render
    public void m_280421_(GuiGraphics graphics, float partialTick) {
    }
}
