// Stand-in for Minecraft's Equipable (the game is not available here): an item that goes in one equipment slot.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot m_40402_();

    default InteractionResultHolder<ItemStack> m_269277_(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        EquipmentSlot slot = m_40402_();
        ItemStack worn = player.m_6844_(slot);
        // Unlike Minecraft, a worn item with the curse of binding is still swapped off, and no use
        // statistic is recorded.
        if (ItemStack.m_150942_(held, worn)) return InteractionResultHolder.m_19100_(held);
        player.m_8061_(slot, held.m_41777_());
        return InteractionResultHolder.m_19092_(worn.m_41619_() ? ItemStack.f_41583_ : worn.m_41777_(), level.f_46443_);
    }

    static Equipable m_269088_(ItemStack stack) {
        return stack.m_41720_() instanceof Equipable equipable ? equipable : null;
    }
}
