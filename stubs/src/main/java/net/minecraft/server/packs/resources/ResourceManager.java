// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (the host is not served here).
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
