// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm (the host is not served here).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
