// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry (the host is not served here).
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // The two accepted-version predicates go unused, so a mismatched protocol version is never
        // refused, unlike Forge, which tests them during login.
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion.get());
        if (CHANNELS.putIfAbsent(name, channel) != null) throw new IllegalArgumentException("Network channel " + name + " already registered");
        return channel;
    }

    /** The channel a custom payload names; null when no mod registered it. */
    @Nullable
    public static SimpleChannel findTarget(ResourceLocation name) {
        return CHANNELS.get(name);
    }
}
