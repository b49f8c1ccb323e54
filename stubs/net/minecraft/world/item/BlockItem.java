// Stand-in for Minecraft's BlockItem (the game is not available here): an item that stands for a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;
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

    /** The block's translation key ("block.<ns>.<path>"): a block item is named after its block. */
    @Override
    public String m_5524_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(m_40614_());
        return id == null ? super.m_5524_() : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /**
     * useOn: the block's placement state goes where the context points (if that spot can be replaced), then the
     * block's setPlacedBy and Forge's EntityPlaceEvent (cancelled: the spot is restored); the stack shrinks unless creative.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        if (!level.m_8055_(pos).m_247087_()) return InteractionResult.FAIL;
        BlockState state = m_40614_().m_5573_(place);
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        if (state == null || !level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = place.m_43723_();
        ItemStack stack = place.m_43722_();
        BlockState placed = level.m_8055_(pos);
        placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        if (!level.f_46443_ && player != null && MinecraftForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(snapshot, level.m_8055_(context.m_8083_()), player))) {
            snapshot.restore();
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
