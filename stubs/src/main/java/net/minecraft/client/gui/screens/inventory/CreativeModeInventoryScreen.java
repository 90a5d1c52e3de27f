// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen (the host is not served here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeInventoryScreen extends Screen {
    /** The tab shown; static as in the host, so a reopened inventory keeps it. */
    private static CreativeModeTab selectedTab;
    private final Player player;

    public CreativeModeInventoryScreen(Player player) {
        super(Component.m_237119_());
        this.player = player;
    }

    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
    }

    @Override
    public boolean m_7043_() { return false; }
}
