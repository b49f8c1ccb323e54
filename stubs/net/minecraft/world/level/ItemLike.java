// Stand-in for Minecraft's ItemLike (the game is not available here).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
