/*
 * A scroll that stores one EquipmentModifier as its id string under the ScrollModifier tag. Its
 * name, its tooltip and the boolean override all go through getModifier. A stack with no tag, or
 * one whose id byId maps to null, shows as a plain Modifier Scroll with no tooltip lines and
 * returns false.
 */
package me.cysano.nativesandromans.item;

import java.util.List;

import me.cysano.nativesandromans.modifier.EquipmentModifier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ModifierScrollItem extends Item {
    private static final String TAG = "ScrollModifier";

    public ModifierScrollItem(Properties properties) {
        super(properties);
    }

    public static void setModifier(ItemStack stack, EquipmentModifier modifier) {
        // Writing goes through m_41784_, while reading checks m_41782_ first. A second call
        // replaces the stored id.
        stack.m_41784_().m_128359_(TAG, modifier.id);
    }

    public static EquipmentModifier getModifier(ItemStack stack) {
        // When a tag exists but has no ScrollModifier key, m_128461_'s result still goes to byId,
        // so that lookup decides the outcome.
        return stack.m_41782_() ? EquipmentModifier.byId(stack.m_41783_().m_128461_(TAG)) : null;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        EquipmentModifier modifier = getModifier(stack);
        return Component.m_237113_(modifier == null ? "Modifier Scroll" : "Scroll of " + modifier.displayName);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        EquipmentModifier modifier = getModifier(stack);
        if (modifier != null) {
            tooltip.add(Component.m_237113_(modifier.description).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Combine with equipment in an anvil")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return getModifier(stack) != null;
    }
}
