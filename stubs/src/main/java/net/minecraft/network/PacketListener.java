// Stand-in for Minecraft's net.minecraft.network.PacketListener (the host is not served here).
package net.minecraft.network;

public interface PacketListener {
}
