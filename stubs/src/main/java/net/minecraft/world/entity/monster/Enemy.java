// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy (the host is not served here).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
