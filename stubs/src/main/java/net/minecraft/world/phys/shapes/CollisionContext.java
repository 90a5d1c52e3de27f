// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext (the host is not served here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
