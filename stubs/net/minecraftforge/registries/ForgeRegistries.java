// Stand-in for Forge's ForgeRegistries (Forge is not available here): the registries the mod reads, with the vanilla entries it names.
package net.minecraftforge.registries;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(() -> Blocks.f_50016_);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(() -> Items.f_41852_);

    static {
        // The vanilla entries register themselves when their holders load.
        Blocks.f_50016_.getClass();
        Items.f_41852_.getClass();
    }

    private ForgeRegistries() {}
}
