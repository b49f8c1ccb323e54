// Stand-in for Minecraft's LevelRenderer (the game is not available here): line-box drawing, a no-op.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void m_109646_(PoseStack pose, VertexConsumer lines, AABB box, float r, float g, float b, float a) {
    }
}
