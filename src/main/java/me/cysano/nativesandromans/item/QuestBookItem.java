package me.cysano.nativesandromans.item;

import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The quest book: opens the player's journal of quests and career. */
public class QuestBookItem extends Item {
    public QuestBookItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                  InteractionHand hand) {
        // The only path that opens the book; other journal syncs are sent with open false.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            NpcNetworking.sendQuestSync(serverPlayer, true);
        }
        // Not consumed and left untouched, so CareerManager still finds an equal stack.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
