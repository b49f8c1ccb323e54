// Stand-in for Minecraft's AbstractContainerMenu (the game is not available here): slots, the carried stack, clicks and shift-moves.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /**
     * This only refreshes each data slot's changed flag; the game's menu also compares slots and
     * the carried stack and sends the changes to clients, which syncTo does here by direct copy.
     */
    public void m_38946_() {
        for (DataSlot dataSlot : dataSlots) dataSlot.m_39409_();
    }

    /** What the game's container packets carry to the client's copy of this menu: slot contents, the carried stack, the data slots. */
    public void syncTo(AbstractContainerMenu client) {
        for (int i = 0; i < Math.min(f_38839_.size(), client.f_38839_.size()); i++) {
            client.m_38853_(i).m_5852_(m_38853_(i).m_7993_().m_41777_());
        }
        client.carried = carried.m_41777_();
        for (int i = 0; i < Math.min(dataSlots.size(), client.dataSlots.size()); i++) {
            client.dataSlots.get(i).m_6422_(dataSlots.get(i).m_6501_());
        }
    }

    public boolean m_6366_(Player player, int id) {
        return false;
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    public ItemStack m_142621_() {
        return carried;
    }

    /** A click on a slot: PICKUP picks up, puts down or swaps with the carried stack, QUICK_MOVE shift-moves. */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Only PICKUP and QUICK_MOVE do anything in this stub, and a click outside the slots drops
        // nothing; the game's menu also handles swapping, cloning, throwing, dragging and
        // collecting.
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= f_38839_.size()) return;
            Slot slot = m_38853_(slotId);
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_150942_(slot.m_7993_(), moved)) {
                moved = m_7648_(player, slotId);
            }
            return;
        }
        if (clickType != ClickType.PICKUP || slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = m_38853_(slotId);
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int amount = button == 0 ? carried.m_41613_() : 1;
                amount = Math.min(amount, slot.m_5866_(carried));
                ItemStack placed = carried.m_41777_();
                placed.m_41764_(amount);
                carried.m_41774_(amount);
                slot.m_5852_(placed);
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                ItemStack taken = slot.m_6201_(amount);
                carried = taken;
                slot.m_142406_(player, taken);
            } else if (slot.m_5857_(carried)) {
                // Stacks merge here when their items match, even if their tags differ; the game's
                // menu also requires equal tags.
                if (ItemStack.m_150942_(inSlot, carried)) {
                    int amount = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried) - inSlot.m_41613_());
                    if (amount > 0) {
                        ItemStack grown = inSlot.m_41777_();
                        grown.m_41769_(amount);
                        carried.m_41774_(amount);
                        slot.m_5852_(grown);
                    }
                } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    ItemStack old = inSlot.m_41777_();
                    slot.m_5852_(carried);
                    carried = old;
                }
            }
        }
        slot.m_6654_();
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }

    /** clearContainer: what is left in the container goes back to the player, or drops at their feet. */
    protected void m_150411_(Player player, Container container) {
        // The container's slots are not emptied here; the game's menu removes each stack from the
        // container as it hands it back.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack left = container.m_8020_(i);
            if (!left.m_41619_() && !player.m_150109_().m_36054_(left)) player.m_36176_(left, false);
        }
    }

    /** Moves the stack into slots start..end-1, first onto matching stacks, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            int i = reverse ? end - 1 : start;
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack target = slot.m_7993_();
                // As with clicks, tags are not compared in this stub, unlike the game.
                if (!target.m_41619_() && ItemStack.m_150942_(stack, target)) {
                    int total = target.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(target);
                    if (total <= max) {
                        stack.m_41764_(0);
                        target.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (target.m_41613_() < max) {
                        stack.m_41774_(max - target.m_41613_());
                        target.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_5852_(stack.m_41613_() > max ? splitOff(stack, max) : splitOff(stack, stack.m_41613_()));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }

    private static ItemStack splitOff(ItemStack stack, int amount) {
        ItemStack part = stack.m_41777_();
        part.m_41764_(amount);
        stack.m_41774_(amount);
        return part;
    }
}
