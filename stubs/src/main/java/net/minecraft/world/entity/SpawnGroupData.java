// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData (the host is not served here).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
