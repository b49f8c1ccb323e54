/*
 * Places a block whose entity is a CommandTableBlockEntity and draws it with its model. On use, it
 * sends the server player a command table snapshot flagged to open the table.
 */
package me.cysano.nativesandromans.block;

import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The Table of Command: using it opens the tactical map of the player's groups. */
public class CommandTableBlock extends BaseEntityBlock {
    public CommandTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * BaseEntityBlock defaults to an invisible render shape, so MODEL is returned to have the
     * block's model drawn at all.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CommandTableBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only reports success and sends nothing; the snapshot comes from the server's
        // handling of the same use.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // The only path that opens the table; every refresh is sent with open false.
        if (player instanceof ServerPlayer serverPlayer) {
            NpcNetworking.sendCommandTableSnapshot(serverPlayer, pos, true);
        }
        // CONSUME ends the interaction on the server, even for a player that is not a
        // ServerPlayer, so the held item is not used afterwards.
        return InteractionResult.CONSUME;
    }
}
