// Stand-in for Minecraft's net.minecraft.world.level.GameType (the host is not served here).
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
