// Stand-in for Minecraft's ShapedRecipe (the game is not available here): a fixed grid of ingredients and its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return recipeItems;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registries) {
        return result;
    }

    /** matches: the pattern, at any offset and either way round, fills a square grid and every other cell is empty. */
    @Override
    public boolean m_5818_(Container grid, Level level) {
        // The side is the rounded square root of the slot count, so a non-square container is read
        // as a square; the game reads a crafting container's own width and height.
        int size = (int) Math.round(Math.sqrt(grid.m_6643_()));
        for (int dx = 0; dx <= size - width; dx++)
            for (int dy = 0; dy <= size - height; dy++)
                if (matches(grid, size, dx, dy, false) || matches(grid, size, dx, dy, true)) return true;
        return false;
    }

    private boolean matches(Container grid, int size, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) {
                int px = x - dx, py = y - dy;
                Ingredient wanted = Ingredient.f_43901_;
                if (px >= 0 && py >= 0 && px < width && py < height)
                    wanted = recipeItems.get((mirrored ? width - px - 1 : px) + py * width);
                if (!wanted.test(grid.m_8020_(x + y * size))) return false;
            }
        return true;
    }

}
