// Stand-in for Minecraft's net.minecraft.world.level.DataPackConfig (the host is not served here).
package net.minecraft.world.level;

import java.util.List;

public record DataPackConfig(List<String> enabled, List<String> disabled) {
    public static final DataPackConfig f_45842_ = new DataPackConfig(List.of("vanilla"), List.of());
}
