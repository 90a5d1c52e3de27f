// Stand-in for Forge's net.minecraftforge.client.gui.widget.ModListWidget (the host is not served here).
package net.minecraftforge.client.gui.widget;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModListWidget {
    private final List<ModEntry> children = new ArrayList<>();
    @Nullable private ModEntry selected;

    /**
     * Entries come straight from the given mods, while Forge's widget takes its parent screen and
     * list bounds, and the screen fills it.
     */
    public ModListWidget(List<IModInfo> mods) {
        for (IModInfo mod : mods) children.add(new ModEntry(mod));
    }

    public List<ModEntry> m_6702_() { return children; }

    public void m_6987_(@Nullable ModEntry entry) { this.selected = entry; }

    public static class ModEntry {
        private final IModInfo modInfo;

        ModEntry(IModInfo info) { this.modInfo = info; }

        public IModInfo getInfo() { return modInfo; }
    }
}
