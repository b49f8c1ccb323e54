// Stand-in for Minecraft's CraftingMenu (the game is not available here): a crafting table's 3x3 grid, its result from the server's recipes, and the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slots: 0 result, 1-9 the grid, then the player's 36 inventory slots. */
public class CraftingMenu extends AbstractContainerMenu {
    private final Player player;
    private final SimpleContainer result = new SimpleContainer(1);
    private final SimpleContainer craftSlots = new SimpleContainer(9) {
        @Override
        public void m_6596_() {
            m_6199_(this);
        }
    };

    public CraftingMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        this.player = inventory.f_35978_;
        m_38897_(new ResultSlot(player, craftSlots, result, 0, 124, 35));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(craftSlots, i, 30 + (i % 3) * 18, 17 + (i / 3) * 18));
        for (int i = 0; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + (i % 9) * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    /** slotsChanged: the result of the first of the server's recipes that the grid makes. */
    public void m_6199_(net.minecraft.world.Container changed) {
        ItemStack out = ItemStack.f_41583_;
        if (player instanceof ServerPlayer server) {
            out = server.m_20194_().m_129894_().craftingRecipeFor(craftSlots, player.m_9236_())
                    .map(recipe -> recipe.m_8043_(server.m_20194_().m_206579_()).m_41777_()).orElse(ItemStack.f_41583_);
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
        m_150411_(who, craftSlots);
    }
}
