// Stand-in for Minecraft's ClickType (the game is not available here): how a menu slot was clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
