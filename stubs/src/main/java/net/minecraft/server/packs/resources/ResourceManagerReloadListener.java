// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener (the host is not served here).
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    // onResourceManagerReload
    void m_6213_(ResourceManager manager);
}
