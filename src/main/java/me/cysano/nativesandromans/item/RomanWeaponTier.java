/*
 * Supplies fixed weapon statistics through five enum constants, each returning its constructor
 * arguments unchanged from the overridden Tier accessors. Every constant lists its arguments in
 * the constructor's order: uses, speed, attack damage bonus, level, enchantment value and repair
 * ingredient.
 */
package me.cysano.nativesandromans.item;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public enum RomanWeaponTier implements Tier {
    /**
     * Only PILUM passes nonzero speed, level and enchantment value; all other constants pass zero
     * for these three.
     */
    GLADIUS(15100, 0.0F, 1.0F, 0, 0, Ingredient.m_43929_(Items.f_42416_)),
    MAINZ_GLADIUS(370, 0.0F, 1.5F, 0, 0, Ingredient.m_43929_(Items.f_42416_)),
    POMPEII_GLADIUS(1600, 0.0F, 2.0F, 0, 0, Ingredient.m_43929_(Items.f_42415_)),
    PILUM(350, 4.0F, 6.0F, 1, 2, Ingredient.m_43929_(Items.f_42416_)),
    BATON(10000, 0.0F, 8.0F, 0, 0, Ingredient.m_43929_(Items.f_42417_));

    private final int uses;
    private final float speed;
    private final float attackDamageBonus;
    private final int level;
    private final int enchantmentValue;
    /**
     * Each ingredient is built once, when its constant is created, and that same instance is
     * returned on every call.
     */
    private final Ingredient repairIngredient;

    RomanWeaponTier(int uses, float speed, float attackDamageBonus, int level, int enchantmentValue, Ingredient repairIngredient) {
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
        this.level = level;
        this.enchantmentValue = enchantmentValue;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int m_6609_() {
        return uses;
    }

    @Override
    public float m_6624_() {
        return speed;
    }

    @Override
    public float m_6631_() {
        return attackDamageBonus;
    }

    @Override
    public int m_6604_() {
        return level;
    }

    @Override
    public int m_6601_() {
        return enchantmentValue;
    }

    @Override
    public Ingredient m_6282_() {
        return repairIngredient;
    }
}
