// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (the host is not served here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    /** width, height */
    public int f_96543_, f_96544_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // init(Minecraft, width, height): the client opens the screen at the window's size.
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_7856_();
    }

    // init: the screen builds its parts.
    protected void m_7856_() { }

    // removed
    public void m_7861_() { }

    // render: nothing is drawn by the screens here.
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    // isPauseScreen: in a singleplayer world an open pause screen stops the game.
    public boolean m_7043_() { return true; }

}
