// Stand-in for Forge's net.minecraftforge.client.gui.ModListScreen (the host is not served here).
package net.minecraftforge.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.widget.ModListWidget;

public class ModListScreen extends Screen {
    private final Screen parentScreen;
    /** Built when the screen opens, as the host's is. */
    @Nullable private ModListWidget modList;
    @Nullable private ModListWidget.ModEntry selected;

    public ModListScreen(Screen parentScreen) {
        super(Component.m_237115_("fml.menu.mods.title"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void m_7856_() {
        this.modList = new ModListWidget(net.minecraftforge.fml.ModList.get().getMods());
    }

    public void setSelected(@Nullable ModListWidget.ModEntry entry) {
        this.selected = entry == this.selected ? null : entry;
    }
}
