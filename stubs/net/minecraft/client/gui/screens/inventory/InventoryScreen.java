// Stand-in for Minecraft's InventoryScreen (the game is not available here): only its entity preview helper, a no-op.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY,
                                 LivingEntity entity) {
    }
}
