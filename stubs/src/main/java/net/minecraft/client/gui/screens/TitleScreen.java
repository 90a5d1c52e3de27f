// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen (the host is not served here).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The screen the client opens on; a world is started from it (here: through WorldOpenFlows). */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    public boolean m_7043_() { return false; }
}
