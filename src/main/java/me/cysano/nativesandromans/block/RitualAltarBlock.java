/*
 * Block that owns a RitualAltarBlockEntity and routes player clicks to it. Clicks are handled only
 * on the server. Holding a Ritual Guide inscribes the altar, sneaking empty-handed starts the
 * rite, a plain empty hand prints the altar's status, and any other item is offered. Ticking is
 * likewise registered only for the server, and the altar's offerings are dropped when the block is
 * replaced by a different block.
 */
package me.cysano.nativesandromans.block;

import me.cysano.nativesandromans.item.RitualGuideItem;
import me.cysano.nativesandromans.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class RitualAltarBlock extends BaseEntityBlock {
    public RitualAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RitualAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null here means the altar never ticks on the client, so all ceremony state
        // advances on the server and is synced out.
        if (level.f_46443_) {
            return null;
        }
        // The helper hands back the ticker only when the requested type is the altar's registered
        // type, so any other type gets null.
        return m_152132_(type, ModBlockEntities.RITUAL_ALTAR.get(),
                (tickLevel, pos, tickState, altar) -> RitualAltarBlockEntity.serverTick(tickLevel, pos, tickState, altar));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            // The client only acknowledges the click; all altar logic runs in the server branch
            // below.
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(level.m_7702_(pos) instanceof RitualAltarBlockEntity altar)) {
            // Nothing happens unless both the player and the block entity are of the expected
            // server-side types.
            return InteractionResult.PASS;
        }

        ItemStack held = player.m_21120_(hand);
        // Order matters: the guide check comes first, and the sneaking empty-hand test must come
        // before the plain empty-hand test or describe would swallow every begin.
        if (held.m_41720_() instanceof RitualGuideItem) {
            altar.selectRitual(serverPlayer, RitualGuideItem.selected(held));
        } else if (held.m_41619_() && player.m_6144_()) {
            altar.begin(serverPlayer);
        } else if (held.m_41619_()) {
            altar.describe(serverPlayer);
        } else {
            altar.offer(serverPlayer, held);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Offerings are dropped only when the block itself changes, so a state change of this same
        // block keeps them inside.
        if (!state.m_60713_(replacement.m_60734_())
                && level.m_7702_(pos) instanceof RitualAltarBlockEntity altar) {
            altar.dropOfferings();
        }
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
