// Stand-in for Minecraft's Recipe (the game is not available here): a recipe with its id and result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    ResourceLocation m_6423_();

    NonNullList<Ingredient> m_7527_();

    /** matches: whether the container's items make this recipe. */
    boolean m_5818_(C container, Level level);

    /** getResultItem. */
    ItemStack m_8043_(RegistryAccess registries);
}
