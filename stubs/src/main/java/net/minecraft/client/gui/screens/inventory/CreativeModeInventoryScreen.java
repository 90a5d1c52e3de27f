// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen (the host is not served here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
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

    /** CreativeModeTabs.tryRebuildTabContents: every tab lists its items when the inventory opens. */
    @Override
    protected void m_7856_() {
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) tab.m_269498_(new CreativeModeTab.ItemDisplayParameters());
        if (selectedTab != null) selectTab(selectedTab);
    }

    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
    }

    @Override
    public boolean m_7043_() { return false; }
}
