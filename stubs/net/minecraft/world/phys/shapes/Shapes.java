// Stand-in for Minecraft's Shapes (the game is not available here): the empty and full block shapes and box building.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    public static VoxelShape m_83048_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return x0 >= x1 || y0 >= y1 || z0 >= z1 ? EMPTY : new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

}
