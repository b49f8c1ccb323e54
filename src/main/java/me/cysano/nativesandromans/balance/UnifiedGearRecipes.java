/*
 * Replaces the crafting recipes of four specific romancraft fur armor pieces with 3x3 shaped
 * recipes built in code. replaceLoaded walks every loaded recipe and, when shouldReplace accepts a
 * recipe's result, asks create for a substitute. It keeps the original whenever create returns
 * null. create works out the armor slot and fur ingredient, and furArmor then lays them out with
 * shaped around a romancraft base item.
 */
package me.cysano.nativesandromans.balance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

public final class UnifiedGearRecipes {
    /**
     * True only for a non-empty stack whose item id has the "romancraft" part and one of the four
     * fur-override paths.
     */
    public static boolean shouldReplace(ItemStack result) {
        if (result.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(result.m_41720_());
        return id != null
                && id.m_135827_().equals("romancraft")
                && isFurOverride(id.m_135815_());
    }

    public static Recipe<?> create(Item item) {
        ItemStack result = new ItemStack(item);
        if (!shouldReplace(result)) return null;
        ResourceLocation sourceId = ForgeRegistries.ITEMS.getKey(item);
        if (sourceId == null) return null;
        String path = sourceId.m_135815_().toLowerCase(Locale.ROOT);
        // The recipe id uses the path as registered, while the fur lookup uses the lowercased
        // copy.
        ResourceLocation recipeId = new ResourceLocation("nativesandromans", "roman_armor/" + sourceId.m_135815_());
        EquipmentSlot armorSlot = armorSlot(result);
        Ingredient fur = fur(path);
        // Null when the slot or fur is unknown. furArmor can also return null, for example for a
        // slot other than HEAD or CHEST.
        return armorSlot != null && fur != null ? furArmor(recipeId, result, armorSlot, fur) : null;
    }

    /**
     * Run once the server's recipes are loaded: each recipe whose result shouldReplace accepts
     * gives way to the one create builds.
     */
    public static void replaceLoaded(MinecraftServer server) {
        List<Recipe<?>> recipes = new ArrayList<>();
        for (Recipe<?> recipe : server.m_129894_().m_44051_()) {
            ItemStack result = recipe.m_8043_(server.m_206579_());
            Recipe<?> unified = shouldReplace(result) ? create(result.m_41720_()) : null;
            recipes.add(unified != null ? unified : recipe);
        }
        // The whole list, with originals and substitutes in their original order, is handed back
        // to the manager in a single call.
        server.m_129894_().m_44024_(recipes);
    }

    private static Recipe<?> furArmor(ResourceLocation id, ItemStack result, EquipmentSlot slot, Ingredient fur) {
        Ingredient leather = Ingredient.m_43929_(Items.f_42454_);
        // HEAD pieces are built on romancraft's imperial_italic_helmet and everything else on
        // lorica_hamata_chestplate. If that id is not registered, no recipe is made.
        Item baseItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(
                "romancraft",
                slot == EquipmentSlot.HEAD ? "imperial_italic_helmet" : "lorica_hamata_chestplate"
        ));
        if (baseItem == null || baseItem == Items.f_41852_) return null;
        Ingredient base = Ingredient.m_43929_(baseItem);
        return switch (slot) {
            // HEAD layout: fur at top middle, base in the center, the f_42454_ material on the
            // four side cells, and the bottom row empty.
            case HEAD -> shaped(id, result, "MSM", "MBM", "   ", leather, fur, base);
            // CHEST layout: material on the side columns and bottom middle, base in the center,
            // fur on the bottom row, and the top middle empty.
            case CHEST -> shaped(id, result, "M M", "MBM", "MSM", leather, fur, base);
            default -> null;
        };
    }

    // Builds a 3x3 recipe where 'M' is the material, 'S' the secondary, 'B' the base and anything else empty
    private static ShapedRecipe shaped(ResourceLocation id, ItemStack result, String row1, String row2, String row3,
                                       Ingredient material, Ingredient secondary, Ingredient base) {
        // Starts with nine empty slots so any character other than M, S or B leaves its cell
        // empty. Each row must be at least 3 characters long, because charAt is read at indexes 0
        // to 2.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(9, Ingredient.f_43901_);
        String[] rows = {row1, row2, row3};
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                char symbol = rows[y].charAt(x);
                // Row-major index: row 1 column 0 lands at 1 × 3 + 0 = 3.
                ingredients.set(y * 3 + x, symbol == 'M' ? material : symbol == 'S' ? secondary : symbol == 'B' ? base : Ingredient.f_43901_);
            }
        }
        // All replacements share the recipe-book group "nativesandromans_unified" and the
        // EQUIPMENT category.
        return new ShapedRecipe(id, "nativesandromans_unified", CraftingBookCategory.EQUIPMENT,
                3, 3, ingredients, result);
    }

    private static Ingredient fur(String path) {
        // Both aquilifer pieces accept either lion pelt, and both signifer pieces accept any of
        // the four bear hides.
        if (path.equals("aquilifer_helmet") || path.equals("lorica_hamata_aquilifer_bear_chestplate")) {
            return Ingredient.m_43929_(ModItems.ANIMAL_HIDES.get("lion_pelt").get(), ModItems.ANIMAL_HIDES.get("lioness_pelt").get());
        }
        if (path.equals("imperial_italic_signifer_bear_helmet") || path.equals("lorica_hamata_signifer_bear_chestplate")) {
            return Ingredient.m_43929_(ModItems.ANIMAL_HIDES.get("bear_hide").get(), ModItems.ANIMAL_HIDES.get("black_bear_hide").get(),
                    ModItems.ANIMAL_HIDES.get("polar_bear_hide").get(), ModItems.ANIMAL_HIDES.get("golden_bear_hide").get());
        }
        return null;
    }

    private static boolean isFurOverride(String path) {
        return path.equals("aquilifer_helmet")
                || path.equals("lorica_hamata_aquilifer_bear_chestplate")
                || path.equals("imperial_italic_signifer_bear_helmet")
                || path.equals("lorica_hamata_signifer_bear_chestplate");
    }

    private static EquipmentSlot armorSlot(ItemStack stack) {
        // When the item type does not give a slot, the first of HEAD, CHEST, LEGS and FEET whose
        // m_41638_ map holds f_22284_ is used.
        if (stack.m_41720_() instanceof ArmorItem armor) return armor.m_40402_();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (stack.m_41638_(slot).containsKey(Attributes.f_22284_)) return slot;
        }
        return null;
    }

    private UnifiedGearRecipes() {
    }
}
