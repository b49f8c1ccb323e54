/*
 * Armor items for three native sets, each pairing a texture id with a NativeAmericanArmorMaterial.
 * The constructor fixes one texture path per set and armor type, and that path is returned for
 * every slot and entity. The client extension builds a NativeAmericanArmorModel for the item's set
 * and type on first use, then on every call copies flags and parts from the original model so the
 * cached model follows the wearer's current pose.
 */
package me.cysano.nativesandromans.item;

import java.util.function.Consumer;

import me.cysano.nativesandromans.client.NativeAmericanArmorModel;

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

public class NativeAmericanArmorItem extends ArmorItem {

    /**
     * Each set links a texture prefix to its material; the constructor reads both fields.
     */
    public enum Set {
        HOPEWELL("hopewell",  NativeAmericanArmorMaterial.HOPEWELL),
        HOHOKAM("hohokam",    NativeAmericanArmorMaterial.HOHOKAM),
        CIBONEY("ciboney",    NativeAmericanArmorMaterial.CIBONEY);

        private final String id;
        private final NativeAmericanArmorMaterial material;
        Set(String id, NativeAmericanArmorMaterial material) {
            this.id = id; this.material = material;
        }
    }

    private final Set set;
    private final String armorTexture;

    public NativeAmericanArmorItem(Set set, Type type, Properties props) {
        super(set.material, type, props);
        this.set = set;
        // The path joins the set id and the type's m_266355_ value with an underscore, so HOPEWELL
        // yields a path starting nativesandromans:textures/models/armor/hopewell_ and ending .png.
        this.armorTexture = "nativesandromans:textures/models/armor/"
                + set.id + "_" + type.m_266355_() + ".png";
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity,
                                   EquipmentSlot slot, String type) {
        // Stack, entity, slot and layer type are all ignored, so one texture serves every layer of
        // this item.
        return armorTexture;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built once per extension instance, on the first request, from the layer that
            // layerFor picks for this set and this item's m_266204_ value.
            private HumanoidModel<LivingEntity> model;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                           EquipmentSlot slot, HumanoidModel<?> original) {
                if (model == null) {
                    ModelPart root = Minecraft.m_91087_().m_167973_()
                            .m_171103_(NativeAmericanArmorModel.layerFor(set, m_266204_()));
                    model = new NativeAmericanArmorModel(root);
                }
                // Three flags and seven parts are copied from original on every call, because the
                // one cached model serves every wearer and would otherwise keep the pose from the
                // previous call.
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
