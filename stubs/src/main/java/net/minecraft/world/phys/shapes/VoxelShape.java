// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (the host is not served here).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

// The host packs shapes into bit grids; here a shape is the union of its boxes.
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public List<AABB> m_83299_() { return boxes; }
}
