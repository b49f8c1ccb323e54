/*
 * Armor material constants for the Roman ranks. Each carries a texture base, durability
 * multiplier, per-slot defense, enchantment value 9, equip sound, repair ingredient and toughness.
 * The per-slot methods index the shared DURABILITY table and the constant's defense array by the
 * slot index that m_20749_ gives for the type's m_266308_ value. RomanArmorItem reads textureBase
 * to build its texture paths.
 */
package me.cysano.nativesandromans.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public enum RomanArmorMaterial implements ArmorMaterial {

    /**
     * Constructor arguments in order: id, texture base, durability multiplier, defense by slot
     * index, enchantment value, equip sound, repair ingredient, toughness.
     */
    LEGIONNAIRE("legionnaire", "chainmail_", 25,
            new int[]{3, 5, 6, 3}, 9, SoundEvents.f_11672_,
            Ingredient.m_43929_(Items.f_42416_), 0.6F),
    OPTIO("optio", "iron__", 35,
            new int[]{3, 6, 7, 3}, 9, SoundEvents.f_11677_,
            Ingredient.m_43929_(Items.f_42416_), 0.7F),
    CENTURION("centurion", "centurion_", 50,
            new int[]{3, 6, 7, 3}, 9, SoundEvents.f_11677_,
            Ingredient.m_43929_(Items.f_42416_), 2.0F),
    LEGATUS("legatus", "diamond_", 75,
            new int[]{3, 6, 7, 3}, 9, SoundEvents.f_11673_,
            Ingredient.m_43929_(Items.f_42416_), 2.0F),
    CONSUL("consul", "gold_", 35,
            new int[]{3, 6, 7, 3}, 9, SoundEvents.f_11676_,
            Ingredient.m_43929_(Items.f_42417_), 2.0F),
    /**
     * AQUILIFER has the largest multiplier, 250, so at slot index 2 its durability is 16 * 250 =
     * 4000.
     */
    AQUILIFER("aquilifer", "leather__overlay", 250,
            new int[]{3, 5, 6, 3}, 9, SoundEvents.f_11678_,
            Ingredient.m_43929_(Items.f_42454_), 1.0F),
    MILITES("milites", "milites_", 30,
            new int[]{3, 5, 6, 3}, 9, SoundEvents.f_11672_,
            Ingredient.m_43929_(Items.f_42416_), 1.0F),
    PRAETORIAN_CENTURIONES("praetorian_centuriones", "praetorianguard_", 50,
            new int[]{3, 6, 7, 3}, 9, SoundEvents.f_11677_,
            Ingredient.m_43929_(Items.f_42417_), 2.0F);

    /**
     * Each entry is multiplied by the constant's durabilityMultiplier; e.g. CENTURION at index 0
     * gets 13 * 50 = 650.
     */
    private static final int[] DURABILITY = {13, 15, 16, 11}; // boots, leggings, chest, helm

    private final String id;
    private final String textureBase;
    private final int durabilityMultiplier;
    /**
     * The array passed in is stored as given, and its index order must match DURABILITY's.
     */
    private final int[] defense;
    private final int enchantment;
    private final SoundEvent equipSound;
    private final Ingredient repairIngredient;
    private final float toughness;

    RomanArmorMaterial(String id, String textureBase, int durabilityMultiplier,
                       int[] defense, int enchantment, SoundEvent sound,
                       Ingredient repair, float toughness) {
        this.id = id;
        this.textureBase = textureBase;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.enchantment = enchantment;
        this.equipSound = sound;
        this.repairIngredient = repair;
        this.toughness = toughness;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return DURABILITY[type.m_266308_().m_20749_()] * this.durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return this.defense[type.m_266308_().m_20749_()];
    }

    @Override public int m_6646_() { return this.enchantment; }
    @Override public SoundEvent m_7344_() { return this.equipSound; }
    @Override public Ingredient m_6230_() { return this.repairIngredient; }
    /**
     * Adds the mod namespace to the id, e.g. nativesandromans:legatus.
     */
    @Override public String m_6082_() { return "nativesandromans:" + this.id; }
    @Override public float m_6651_() { return this.toughness; }
    /**
     * Returns 0 for every constant, whereas toughness varies by rank.
     */
    @Override public float m_6649_() { return 0.0F; }

    public String textureBase() { return textureBase; }
}
