// Stand-in for Minecraft's Mirror (the game is not available here): reflections across a vertical plane.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that gives the same result as this mirror for a block facing the direction. */
    public Rotation m_54846_(Direction d) {
        Direction.Axis axis = d.m_122434_();
        return (this != LEFT_RIGHT || axis != Direction.Axis.Z) && (this != FRONT_BACK || axis != Direction.Axis.X)
            ? Rotation.NONE : Rotation.CLOCKWISE_180;
    }
}
