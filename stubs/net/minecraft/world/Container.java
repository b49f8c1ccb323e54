// Stand-in for Minecraft's Container (the game is not available here): numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    void m_6211_();

    default int m_6893_() {
        return 64;
    }

    /**
     * Here isEmpty and removeItem have default bodies, where the game's Container leaves both to
     * each implementer.
     */
    default boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) return false;
        }
        return true;
    }

    default ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(amount, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        m_6596_();
        return taken;
    }

    default boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }

    default int m_18947_(Item item) {
        int count = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (stack.m_150930_(item)) count += stack.m_41613_();
        }
        return count;
    }
}
