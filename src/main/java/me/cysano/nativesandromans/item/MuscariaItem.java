/*
 * A plain item whose only added behaviour is a fixed three-line tooltip: one red italic line, then
 * two gray italic lines. Nothing in this class applies the fury, poison or stomach effects the
 * text describes.
 */
package me.cysano.nativesandromans.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class MuscariaItem extends Item {

    public MuscariaItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("The flame-capped mushroom of the northern warbands.")
                .m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("Berserkers chewed it before battle: fury and stone skin,")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("paid for in poison and a churning stomach.")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
