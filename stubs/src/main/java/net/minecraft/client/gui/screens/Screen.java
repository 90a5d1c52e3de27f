// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (the host is not served here).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public boolean m_7043_() { return true; }
}
