// Stand-in for Minecraft's BlockTags (the game is not available here): the block tags the mod names, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13035_ = create("leaves").with("oak_leaves");
    public static final TagKey<Block> f_13106_ = create("logs").with("stripped_oak_log");
    public static final TagKey<Block> f_144280_ = create("mineable/axe");
    public static final TagKey<Block> f_144281_ = create("mineable/hoe");
    public static final TagKey<Block> f_144282_ = create("mineable/pickaxe");
    public static final TagKey<Block> f_144274_ = create("dirt").with("dirt", "grass_block", "podzol", "coarse_dirt");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
    }
}
