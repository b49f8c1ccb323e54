/*
 * Armor material shared by the three native sets; every constant returns the same stats and only
 * the name string differs. Durability and protection are looked up per slot by the index that
 * m_20749_ gives for the type's m_266308_ value.
 */
package me.cysano.nativesandromans.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public enum NativeAmericanArmorMaterial implements ArmorMaterial {

    HOPEWELL("hopewell"),
    HOHOKAM("hohokam"),
    CIBONEY("ciboney");

    /**
     * Both tables are indexed by that slot index; durability is multiplied by 20, so index 0 gives
     * 13 * 20 = 260.
     */
    private static final int[] DURABILITY_PER_SLOT = { 13, 15, 16, 11 };
    private static final int[] PROTECTION_PER_SLOT = { 2, 5, 6, 2 };

    private final String id;

    NativeAmericanArmorMaterial(String id) { this.id = id; }

    public int m_266425_(ArmorItem.Type type) {
        return DURABILITY_PER_SLOT[type.m_266308_().m_20749_()] * 20;
    }
    public int m_7366_(ArmorItem.Type type) {
        return PROTECTION_PER_SLOT[type.m_266308_().m_20749_()];
    }
    public int m_6646_() { return 16; }
    public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
    public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_42454_); }
    /**
     * Adds the mod namespace to the id, e.g. nativesandromans:hohokam.
     */
    public String m_6082_() { return "nativesandromans:" + id; }
    public float m_6651_() { return 0.0F; }
    public float m_6649_() { return 0.0F; }
}
