/*
 * Defines MAYAN-material armour pieces that render with a custom model and a texture chosen by
 * piece type. The constructor fixes the texture path from the type, and getArmorTexture returns it
 * for every slot and entity. initializeClient registers a client extension that builds a
 * TeotihuacanArmorModel from the layer for this item's type on first use, then copies the wearer's
 * pose onto it before returning it.
 */
package me.cysano.nativesandromans.item;

import java.util.function.Consumer;

import me.cysano.nativesandromans.client.TeotihuacanArmorModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class TeotihuacanArmorItem extends ArmorItem {
    private final String armorTexture;

    public TeotihuacanArmorItem(ArmorItem.Type type, Item.Properties properties) {
        super(MayanArmorMaterial.MAYAN, type, properties);
        // The path is computed once per item, with type.m_266355_() placed between the fixed
        // prefix and .png.
        this.armorTexture = "nativesandromans:textures/models/armor/teotihuacan_" + type.m_266355_() + ".png";
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The stack, entity, slot and type arguments are ignored.
        return armorTexture;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built on the first call rather than at registration, then reused for every later
            // call.
            private HumanoidModel<LivingEntity> model;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                if (model == null) {
                    // The layer is picked from this item's own type through
                    // TeotihuacanArmorItem.this, so each piece gets the layer
                    // TeotihuacanArmorModel.layerFor maps it to.
                    ModelPart root = Minecraft.m_91087_().m_167973_()
                            .m_171103_(TeotihuacanArmorModel.layerFor(TeotihuacanArmorItem.this.m_266204_()));
                    model = new TeotihuacanArmorModel(root);
                }
                // Mirror the wearer's pose onto the custom armor model.
                model.f_102817_ = original.f_102817_;
                model.f_102609_ = original.f_102609_;
                model.f_102610_ = original.f_102610_;
                // The one model is reused for every wearer, so every part must be overwritten on
                // each call; any part left out would keep the pose from the previous call.
                model.f_102808_.m_104315_(original.f_102808_);
                model.f_102809_.m_104315_(original.f_102809_);
                model.f_102810_.m_104315_(original.f_102810_);
                model.f_102811_.m_104315_(original.f_102811_);
                model.f_102812_.m_104315_(original.f_102812_);
                model.f_102813_.m_104315_(original.f_102813_);
                model.f_102814_.m_104315_(original.f_102814_);
                return model;
            }
        });
    }
}
