// Stand-in for Minecraft's net.minecraft.world.InteractionResult (the host is not served here).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL }
