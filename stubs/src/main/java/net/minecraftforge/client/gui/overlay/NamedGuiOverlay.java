// Stand-in for Forge's net.minecraftforge.client.gui.overlay.NamedGuiOverlay (the host is not served here).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
