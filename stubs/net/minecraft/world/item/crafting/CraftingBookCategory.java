// Stand-in for Minecraft's CraftingBookCategory (the game is not available here): the recipe book tab of a recipe.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC
}
