// Stand-in for Minecraft's ServerPlayerGameMode (the game is not available here): what a player's clicks do on the server: use an item, use it on a block, break a block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    /** useItem: a right-click in the air, after Forge's RightClickItem; the stack the item returns goes into the hand. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
        ItemStack out = result.m_19095_();
        if (out != stack || out.m_41619_()) player.m_21008_(hand, out.m_41619_() ? ItemStack.f_41583_ : out);
        return result.m_19089_();
    }

    /** useItemOn: a right-click on a block: Forge's RightClickBlock, the block's use (unless sneaking with something in hand), then the item's useOn. */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (!player.m_6144_() || player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) {
            BlockState state = level.m_8055_(pos);
            InteractionResult used = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41661_(new UseOnContext(player, hand, hit));
    }

    /** destroyBlock: Forge's BreakEvent, then the block breaks, dropping its loot unless the player is creative or the block needs a tool the player lacks. */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = f_9245_.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, f_9245_))) return false;
        boolean harvest = !state.m_60734_().m_49967_().requiresCorrectToolForDrops
                || f_9245_.m_21205_().m_41720_() instanceof DiggerItem tool && tool.m_8096_(state);
        return level.m_46953_(pos, !f_9245_.m_7500_() && harvest, f_9245_);
    }
}
