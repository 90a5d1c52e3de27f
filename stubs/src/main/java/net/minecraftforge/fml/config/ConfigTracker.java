// Stand-in for Forge's net.minecraftforge.fml.config.ConfigTracker (the host is not served here).
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The configs the mods registered; the loader loads each type where Forge does. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    public void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig c : configs) {
            if (c.getType() == type) c.load(dir);
        }
    }
}
