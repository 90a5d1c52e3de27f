// Stand-in for Minecraft's net.minecraft.client.ParticleStatus (the host is not served here).
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
