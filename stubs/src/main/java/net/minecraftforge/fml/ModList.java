// Stand-in for Forge's net.minecraftforge.fml.ModList (the host is not served here).
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {

    /** Only the game and Forge: the stand-in host loads no third-party mods. */
    private static final ModList INSTANCE = new ModList(Set.of("minecraft", "forge"));

    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = modIds;
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
