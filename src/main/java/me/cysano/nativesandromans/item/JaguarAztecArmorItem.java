/*
 * An armor piece of JaguarAztecArmorMaterial that draws with its own model. The texture path is
 * fixed at construction from the piece type's name. The client extension builds one
 * JaguarAztecArmorModel per item on first use and copies the wearer's pose into it before each
 * return.
 */
package me.cysano.nativesandromans.item;

import java.util.function.Consumer;

import me.cysano.nativesandromans.client.JaguarAztecArmorModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class JaguarAztecArmorItem extends ArmorItem {

    private final String armorTexture;

    public JaguarAztecArmorItem(Type type, Properties properties) {
        super(JaguarAztecArmorMaterial.JAGUAR, type, properties);
        // The suffix is whatever m_266355_ returns for this piece type. The same path is returned
        // for every slot and layer argument.
        this.armorTexture = "nativesandromans:textures/models/armor/jaguar_aztec_"
                + type.m_266355_() + ".png";
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return armorTexture;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // The model is cached per item, so the baked layer is looked up and the model built
            // only once.
            private HumanoidModel<LivingEntity> model;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                if (model == null) {
                    ModelPart root = Minecraft.m_91087_().m_167973_()
                            .m_171103_(JaguarAztecArmorModel.layerFor(m_266204_()));
                    model = new JaguarAztecArmorModel(root);
                }
                // Three fields and seven parts are copied from original on every call. The cached
                // model is shared by every wearer of this item, so without the copy it would keep
                // the pose of whoever was drawn last.
                model.f_102817_ = original.f_102817_;
                model.f_102609_ = original.f_102609_;
                model.f_102610_ = original.f_102610_;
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
