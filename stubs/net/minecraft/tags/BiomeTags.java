// Stand-in for Minecraft's BiomeTags (the game is not available here): the biome tags the mod names, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> f_207609_ = create("is_taiga").with("taiga", "snowy_taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga");
    public static final TagKey<Biome> f_207610_ = create("is_jungle").with("jungle", "sparse_jungle", "bamboo_jungle");
    public static final TagKey<Biome> f_207611_ = create("is_forest").with("forest", "flower_forest", "birch_forest",
        "old_growth_birch_forest", "dark_forest", "grove");

    private BiomeTags() {}

    private static TagKey<Biome> create(String name) {
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
