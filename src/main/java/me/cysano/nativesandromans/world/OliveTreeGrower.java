/*
 * Makes a sapling grow the configured feature registered as nativesandromans:olive_tree. The
 * random source and the flowers flag are ignored.
 */
package me.cysano.nativesandromans.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class OliveTreeGrower extends AbstractTreeGrower {
    /**
     * Key in the Registries.f_256911_ registry, so a configured feature must exist under this
     * name.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> OLIVE = ResourceKey.m_135785_(
            Registries.f_256911_, new ResourceLocation("nativesandromans", "olive_tree"));

    @Override
    protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource rng,
                                                             boolean hasFlowers) {
        // The same key comes back on every call.
        return OLIVE;
    }
}
