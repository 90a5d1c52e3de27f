// Stand-in for Minecraft's net.minecraft.world.Difficulty (the host is not served here).
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
