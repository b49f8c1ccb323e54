// Stand-in for Minecraft's BlockItem (the game is not available here): an item that stands for a block.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockItem extends Item {
    private Block block;
    private final ResourceLocation blockId;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        this.blockId = null;
    }

    /** A vanilla block item whose block is looked up by the same id when first asked for. */
    BlockItem(ResourceLocation blockId, Item.Properties properties) {
        super(properties);
        this.blockId = blockId;
    }

    public Block m_40614_() {
        if (block == null && blockId != null) block = ForgeRegistries.BLOCKS.getValue(blockId);
        return block;
    }
}
