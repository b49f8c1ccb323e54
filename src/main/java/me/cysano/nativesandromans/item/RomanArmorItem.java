/*
 * Armor items for the Roman materials. The constructor picks a texture path once from the
 * material's textureBase and a layer number, and getArmorTexture returns that path for every slot
 * and entity.
 */
package me.cysano.nativesandromans.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RomanArmorItem extends ArmorItem {
    private final RomanArmorMaterial romanMaterial;
    private final String armorTexture;

    public RomanArmorItem(RomanArmorMaterial material, Type type, Properties props) {
        super(material, type, props);
        this.romanMaterial = material;
        // Legs use layer 2, everything else layer 1
        int layer = type == Type.LEGGINGS ? 2 : 1;
        // For example, LEGIONNAIRE with base "chainmail_" gives chainmail__layer_1.png for
        // non-leggings and chainmail__layer_2.png for leggings.
        this.armorTexture = "nativesandromans:textures/models/armor/"
                + romanMaterial.textureBase() + "_layer_" + layer + ".png";
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity,
                                   EquipmentSlot slot, String type) {
        return armorTexture;
    }
}
