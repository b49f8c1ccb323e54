/*
 * Registers a helmet-slot armour item of any given material whose client extension replaces the
 * armour model with a humanoid model holding no geometry. The extension creates that model once
 * when it is constructed and returns the same instance on every request.
 */
package me.cysano.nativesandromans.item;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class WarbonnetItem extends ArmorItem {
    public WarbonnetItem(ArmorMaterial material, Item.Properties properties) {
        super(material, ArmorItem.Type.HELMET, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Created when the extension object is created and shared by every call and wearer.
            private final HumanoidModel<LivingEntity> invisibleModel = createInvisibleModel();

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // m_8009_(false) is reapplied on each call, so the returned model has it set no
                // matter what an earlier caller changed.
                invisibleModel.m_8009_(false);
                return invisibleModel;
            }
        });
    }

    // Humanoid model with all parts empty, so the default helmet layer draws nothing.
    private static HumanoidModel<LivingEntity> createInvisibleModel() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeListBuilder empty = CubeListBuilder.m_171558_();
        // The HumanoidModel constructor fetches its parts by these seven names, so all seven must
        // exist; the shared empty CubeListBuilder gives each part no cubes, at the pose f_171404_.
        root.m_171599_("head", empty, PartPose.f_171404_);
        root.m_171599_("hat", empty, PartPose.f_171404_);
        root.m_171599_("body", empty, PartPose.f_171404_);
        root.m_171599_("right_arm", empty, PartPose.f_171404_);
        root.m_171599_("left_arm", empty, PartPose.f_171404_);
        root.m_171599_("right_leg", empty, PartPose.f_171404_);
        root.m_171599_("left_leg", empty, PartPose.f_171404_);
        // The 16 by 16 texture size has no visible effect because no part has cubes to map.
        return new HumanoidModel<>(LayerDefinition.m_171565_(mesh, 16, 16).m_171564_());
    }
}
