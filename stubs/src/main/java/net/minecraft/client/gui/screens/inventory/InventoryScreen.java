// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen (the host is not served here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    private final Player player;

    public InventoryScreen(Player player) {
        super(Component.m_237115_("container.crafting"));
        this.player = player;
    }

    /** A player in creative mode gets the creative inventory instead, as the host's does. */
    @Override
    protected void m_7856_() {
        if (player.m_7500_()) f_96541_.m_91152_(new CreativeModeInventoryScreen(player));
    }

    @Override
    public boolean m_7043_() { return false; }
}
