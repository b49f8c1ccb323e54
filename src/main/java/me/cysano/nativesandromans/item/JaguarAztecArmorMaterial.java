/*
 * Fixed armor stats for the jaguar set. Durability and defense are looked up per slot index;
 * enchantability, sound, repair item and name are constant, and both float values are 0.
 */
package me.cysano.nativesandromans.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public enum JaguarAztecArmorMaterial implements ArmorMaterial {
    JAGUAR;

    /**
     * Both arrays are indexed by type.m_266308_().m_20749_(), so that index must stay within 0..3.
     * Index 1 gives 15 × 33 = 495 durability and 5 defense.
     */
    private static final int[] DURABILITY = {13, 15, 16, 11};
    private static final int[] DEFENSE = {2, 5, 6, 2};

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return DURABILITY[type.m_266308_().m_20749_()] * 33;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return DEFENSE[type.m_266308_().m_20749_()];
    }

    @Override
    public int m_6646_() {
        return 15;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11676_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.m_43929_(new ItemLike[]{Items.f_42417_});
    }

    @Override
    public String m_6082_() {
        return "nativesandromans:jaguar_aztec";
    }

    @Override
    public float m_6651_() {
        return 0.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
