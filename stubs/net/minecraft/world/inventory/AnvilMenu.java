// Stand-in for Minecraft's AnvilMenu (the game is not available here): two inputs, a result that Forge's AnvilUpdateEvent decides, its level cost.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

/**
 * Slots: 0 left, 1 right, 2 result, then the player's 36 inventory slots. Only results a listener sets are
 * made; the game's own repairing, renaming and enchanting are not rebuilt.
 */
public class AnvilMenu extends AbstractContainerMenu {
    private final Player player;
    private final SimpleContainer inputs = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            m_6640_();
        }
    };
    private final SimpleContainer result = new SimpleContainer(1);
    /**
     * This is a plain field, not a data slot, so syncTo never carries it to a client menu; the
     * game's anvil syncs its cost.
     */
    private int cost;
    private int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        this.player = inventory.f_35978_;
        m_38897_(new Slot(inputs, 0, 27, 47));
        m_38897_(new Slot(inputs, 1, 76, 47));
        m_38897_(new Slot(result, 0, 134, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_8010_(Player who) {
                return (who.m_150110_().f_35937_ || who.f_36078_ >= cost) && cost > 0;
            }

            @Override
            public void m_142406_(Player who, ItemStack stack) {
                if (!who.m_150110_().f_35937_) who.m_6749_(-cost);
                ItemStack right = inputs.m_8020_(1);
                if (repairItemCountCost > 0 && right.m_41613_() > repairItemCountCost) {
                    right.m_41774_(repairItemCountCost);
                    inputs.m_6836_(1, right);
                } else {
                    inputs.m_6836_(1, ItemStack.f_41583_);
                }
                cost = 0;
                inputs.m_6836_(0, ItemStack.f_41583_);
            }
        });
        for (int i = 0; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + (i % 9) * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    /** createResult: Forge's AnvilUpdateEvent for the two inputs; its output and cost, or nothing. */
    public void m_6640_() {
        ItemStack left = inputs.m_8020_(0);
        ItemStack out = ItemStack.f_41583_;
        cost = 0;
        repairItemCountCost = 0;
        if (!left.m_41619_()) {
            // The event gets an empty name and a base cost of 0 here; the game's anvil passes the
            // typed name and a base cost worked out from the inputs.
            AnvilUpdateEvent event = new AnvilUpdateEvent(left, inputs.m_8020_(1), "", 0, player);
            if (!MinecraftForge.EVENT_BUS.post(event) && !event.getOutput().m_41619_()) {
                out = event.getOutput();
                cost = event.getCost();
                repairItemCountCost = event.getMaterialCost();
            }
        }
        result.m_6836_(0, out);
    }

    @Override
    public ItemStack m_7648_(Player who, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player who) {
        return true;
    }

    @Override
    public void m_6877_(Player who) {
        super.m_6877_(who);
        m_150411_(who, inputs);
    }
}
