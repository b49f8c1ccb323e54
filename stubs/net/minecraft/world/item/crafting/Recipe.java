// Stand-in for Minecraft's Recipe (the game is not available here): a recipe with its id and result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    ResourceLocation m_6423_();

    NonNullList<Ingredient> m_7527_();

    ItemStack m_8043_();
}
