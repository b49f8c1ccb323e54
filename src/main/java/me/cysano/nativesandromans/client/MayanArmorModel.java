/*
 * Holds the layer locations of the Mayan chestplate, leggings and boots, and maps each armour slot
 * to the location a renderer bakes for that slot. The model itself is a plain humanoid over
 * whatever root part it is given.
 */
package me.cysano.nativesandromans.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;

/**
 * Mayan chestplate, leggings and boots: plain inflated boxes shaped like the jaguar set's, on the
 * Mayan textures. The helmet is MayanHelmetModel.
 */
public class MayanArmorModel extends HumanoidModel<LivingEntity> {
    public static final ModelLayerLocation CHEST = layer("mayan_chestplate");
    public static final ModelLayerLocation LEGS = layer("mayan_leggings");
    public static final ModelLayerLocation BOOTS = layer("mayan_boots");

    public MayanArmorModel(ModelPart root) {
        super(root);
    }

    private static ModelLayerLocation layer(String name) {
        // Every location sits in the mod's namespace under the given name, with the layer name
        // main.
        return new ModelLayerLocation(new ResourceLocation("nativesandromans", name), "main");
    }

    public static ModelLayerLocation layerFor(ArmorItem.Type type) {
        return switch (type) {
            // This class holds no helmet location, so HELMET resolves to MayanHelmetModel's own
            // layer.
            case HELMET -> MayanHelmetModel.LAYER;
            case CHESTPLATE -> CHEST;
            case LEGGINGS -> LEGS;
            case BOOTS -> BOOTS;
        };
    }
}
