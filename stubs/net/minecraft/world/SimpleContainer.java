// Stand-in for Minecraft's SimpleContainer (the game is not available here): a fixed list of item slots.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return size;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < size ? f_19147_.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_19147_.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    /**
     * Empty, where the game's SimpleContainer notifies its listeners; this stub keeps none.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < size; i++) f_19147_.set(i, ItemStack.f_41583_);
        m_6596_();
    }

    /** Puts the stack into matching stacks first, then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            ItemStack here = f_19147_.get(i);
            if (!here.m_41619_() && ItemStack.m_150942_(here, rest)) {
                int move = Math.min(rest.m_41613_(), Math.min(m_6893_(), here.m_41741_()) - here.m_41613_());
                if (move > 0) {
                    here.m_41769_(move);
                    rest.m_41774_(move);
                }
            }
        }
        // The game puts the whole rest into the first empty slot; this pass fills successive empty
        // slots up to the stack limit.
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            if (f_19147_.get(i).m_41619_()) {
                int move = Math.min(rest.m_41613_(), Math.min(m_6893_(), rest.m_41741_()));
                ItemStack placed = rest.m_41777_();
                placed.m_41764_(move);
                f_19147_.set(i, placed);
                rest.m_41774_(move);
            }
        }
        if (rest.m_41613_() != stack.m_41613_()) m_6596_();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }
}
