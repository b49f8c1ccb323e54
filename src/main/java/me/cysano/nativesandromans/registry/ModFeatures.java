/*
 * Registers the olive tree as a world generation feature that takes no configuration of its own.
 */
package me.cysano.nativesandromans.registry;

import me.cysano.nativesandromans.world.OliveTreeFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModFeatures {

    private ModFeatures() {}

    /**
     * The feature receives NoneFeatureConfiguration.f_67815_ in its constructor, matching the
     * Feature<NoneFeatureConfiguration> type on OLIVE_TREE, so placements of it carry no settings.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "nativesandromans");

    /** The olive tree feature. */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> OLIVE_TREE =
            FEATURES.register("olive_tree",
                    () -> new OliveTreeFeature(NoneFeatureConfiguration.f_67815_));
}
