// Stand-in for Minecraft's container block entities (the game is not available here): a block entity holding item slots, saved as "Items".
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected NonNullList<ItemStack> items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public int m_6643_() {
        return items.size();
    }

    public boolean m_7983_() {
        for (ItemStack s : items) {
            if (!s.m_41619_()) return false;
        }
        return true;
    }

    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = items.get(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = stack.m_41777_();
        int taken = Math.min(count, stack.m_41613_());
        out.m_41764_(taken);
        stack.m_41774_(taken);
        m_6596_();
        return out;
    }

    public void m_6836_(int slot, ItemStack stack) {
        // Minecraft cuts an oversized stack down to the container's stack limit before storing it;
        // this stub stores the stack as given.
        items.set(slot, stack);
        m_6596_();
    }

    public void m_6211_() {
        items.clear();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Minecraft's container block entity also reads and writes the lock and custom name; this
        // stub keeps only the items.
        super.m_142466_(tag);
        items.clear();
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128344_("Slot", (byte) i);
            items.get(i).m_41739_(entry);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
    }
}
