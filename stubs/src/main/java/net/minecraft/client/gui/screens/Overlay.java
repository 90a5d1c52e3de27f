// Stand-in for Minecraft's net.minecraft.client.gui.screens.Overlay (the host is not served here).
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
