/*
 * A charter item whose use sends the nation codex to the using server player and whose tooltip
 * describes the one-time pledge; its m_5812_ override returns true for every stack.
 */
package me.cysano.nativesandromans.item;

import java.util.List;

import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A charter that lets the holder read about and pledge to a nation. */
public class NationCharterItem extends Item {
    public NationCharterItem(Properties props) { super(props); }

    /** Opens the Nation Codex. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                  InteractionHand hand) {
        // The codex is sent, with true, only when f_46443_ is false and the user is a
        // ServerPlayer. The held stack is returned unchanged in either case, so using the charter
        // here consumes nothing.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            NpcNetworking.sendNationCodex(serverPlayer, true);
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Pledge yourself to a nation of the known world.")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("The pledge is made once; the charter is spent sealing it.")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
