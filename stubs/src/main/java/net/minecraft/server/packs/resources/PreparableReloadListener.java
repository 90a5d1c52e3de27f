// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (the host is not served here).
package net.minecraft.server.packs.resources;

// The host's staged reload method (barrier, profilers, executors) is not modelled here.
public interface PreparableReloadListener {
}
