// Stand-in for Minecraft's RecipeManager (the game is not available here): the server's recipes by id (none ship here; data packs or code put them in).
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    /** getRecipes. */
    public Collection<Recipe<?>> m_44051_() {
        return List.copyOf(recipes.values());
    }

    /** byKey. */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(recipes.get(id));
    }

    /** replaceRecipes: the given recipes become the whole set. */
    public void m_44024_(Iterable<Recipe<?>> replacements) {
        recipes.clear();
        for (Recipe<?> recipe : replacements) recipes.put(recipe.m_6423_(), recipe);
    }

    /** The first crafting recipe the grid makes (the game asks by recipe type; every recipe here is a crafting one). */
    @SuppressWarnings("unchecked")
    public Optional<Recipe<Container>> craftingRecipeFor(Container grid, Level level) {
        for (Recipe<?> recipe : recipes.values()) {
            if (((Recipe<Container>) recipe).m_5818_(grid, level)) return Optional.of((Recipe<Container>) recipe);
        }
        return Optional.empty();
    }
}
