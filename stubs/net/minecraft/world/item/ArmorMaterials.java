// Stand-in for Minecraft's ArmorMaterials (the game is not available here): the vanilla armour kinds used here.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public enum ArmorMaterials implements ArmorMaterial {
    /**
     * Only the leather, chainmail and iron materials are defined here. Minecraft also has gold,
     * diamond, turtle and netherite.
     */
    LEATHER("leather", 5, new int[] {1, 2, 3, 1}, 15, SoundEvents.f_11678_, 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42454_)),
    CHAIN("chainmail", 15, new int[] {1, 4, 5, 2}, 12, SoundEvents.f_11672_, 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42416_)),
    IRON("iron", 15, new int[] {2, 5, 6, 2}, 9, SoundEvents.f_11677_, 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42416_));

    /** Durability factor per type, in the order boots, leggings, chestplate, helmet. */
    private static final int[] HEALTH = {13, 15, 16, 11};

    private final String name;
    private final int durabilityMultiplier;
    private final int[] protection;
    private final int enchantmentValue;
    private final SoundEvent sound;
    private final float toughness;
    private final float knockbackResistance;
    private final Supplier<Ingredient> repairIngredient;

    ArmorMaterials(String name, int durabilityMultiplier, int[] protection, int enchantmentValue, SoundEvent sound,
                   float toughness, float knockbackResistance, Supplier<Ingredient> repairIngredient) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.protection = protection;
        this.enchantmentValue = enchantmentValue;
        this.sound = sound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairIngredient = repairIngredient;
    }

    private static int index(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> 0;
            case LEGGINGS -> 1;
            case CHESTPLATE -> 2;
            case HELMET -> 3;
        };
    }

    @Override public int m_266425_(ArmorItem.Type type) { return HEALTH[index(type)] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return protection[index(type)]; }
    @Override public int m_6646_() { return enchantmentValue; }
    @Override public SoundEvent m_7344_() { return sound; }
    @Override public Ingredient m_6230_() { return repairIngredient.get(); }
    @Override public String m_6082_() { return name; }
    @Override public float m_6651_() { return toughness; }
    @Override public float m_6649_() { return knockbackResistance; }
}
