// Stand-in for Forge's net.minecraftforge.fml.ModList (the host is not served here).
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {

    /** The game, Forge, and each mod the ModLoader loads (it adds them). */
    private static final ModList INSTANCE = new ModList(new java.util.concurrent.CopyOnWriteArraySet<>(Set.of("minecraft", "forge")));

    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = modIds;
    }

    public static ModList get() {
        return INSTANCE;
    }

    void add(String modId) {
        modIds.add(modId);
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    /** Each loaded mod's info (here its id). */
    public java.util.List<net.minecraftforge.forgespi.language.IModInfo> getMods() {
        return modIds.stream().<net.minecraftforge.forgespi.language.IModInfo>map(id -> () -> id).toList();
    }
}
