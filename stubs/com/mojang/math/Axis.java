// Stand-in for Minecraft's Axis (the game is not available here): real rotations about the six axis directions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = a -> new Quaternionf().rotationAxis(a, -1, 0, 0); // XN
    Axis f_252495_ = a -> new Quaternionf().rotationAxis(a, 1, 0, 0);  // XP
    Axis f_252436_ = a -> new Quaternionf().rotationAxis(a, 0, 1, 0);  // YP
    Axis f_252403_ = a -> new Quaternionf().rotationAxis(a, 0, 0, 1);  // ZP

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
