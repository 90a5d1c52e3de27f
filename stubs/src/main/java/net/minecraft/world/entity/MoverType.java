// Stand-in for Minecraft's net.minecraft.world.entity.MoverType (the host is not served here).
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
