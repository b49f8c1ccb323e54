/*
 * An armor piece of MayanArmorMaterial with a per-type texture and a cached custom model. On first
 * use the client extension builds MayanHelmetModel for the helmet and MayanArmorModel otherwise.
 * On each call it copies the wearer's pose and, for the helmet only, limits the head part's
 * f_104203_ value.
 */
package me.cysano.nativesandromans.item;

import java.util.function.Consumer;

import me.cysano.nativesandromans.client.MayanArmorModel;
import me.cysano.nativesandromans.client.MayanHelmetModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class MayanArmorItem extends ArmorItem {

    private final String armorTexture;

    public MayanArmorItem(Type type, Properties properties) {
        super(MayanArmorMaterial.MAYAN, type, properties);
        // The suffix is whatever m_266355_ returns for this type, and the path is the same for
        // every slot and layer argument.
        this.armorTexture = "nativesandromans:textures/models/armor/mayan_"
                + type.m_266355_() + ".png";
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return armorTexture;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private HumanoidModel<LivingEntity> model;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                if (model == null) {
                    ModelPart root = Minecraft.m_91087_().m_167973_()
                            .m_171103_(MayanArmorModel.layerFor(m_266204_()));
                    // Both model classes are built from the layer that MayanArmorModel.layerFor
                    // picks for this type.
                    model = m_266204_() == Type.HELMET
                            ? new MayanHelmetModel<>(root)
                            : new MayanArmorModel(root);
                }
                // The pose is copied on every call because one cached model serves every wearer of
                // this item.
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
                // The clamp runs after the copy, which would otherwise overwrite it. A copied
                // value of 0.9 becomes 0.55 and −0.7 becomes −0.55.
                if (m_266204_() == Type.HELMET) {
                    model.f_102808_.f_104203_ = Mth.m_14036_(
                            model.f_102808_.f_104203_, -0.55F, 0.55F);
                }
                return model;
            }
        });
    }
}
