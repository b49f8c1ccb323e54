// Stand-in for Minecraft's Frustum (the game is not available here): a view volume that sees every box.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean m_113029_(AABB box) {
        return true;
    }
}
