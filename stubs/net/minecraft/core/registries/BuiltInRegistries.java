// Stand-in for Minecraft's BuiltInRegistries (the game is not available here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry<>(ForgeRegistries.BLOCKS);

    private BuiltInRegistries() {}
}
