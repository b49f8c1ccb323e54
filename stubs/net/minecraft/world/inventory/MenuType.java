// Stand-in for Minecraft's MenuType (the game is not available here): makes a menu on the client, with Forge's extra data.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    private final MenuSupplier<T> constructor;
    private final ExtraDataSupplier<T> extraDataConstructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
        this.extraDataConstructor = null;
    }

    /** Forge's kind: the client reads the extra data the server wrote when it opened the menu. */
    public MenuType(ExtraDataSupplier<T> extraDataConstructor) {
        this.constructor = (id, inventory) -> extraDataConstructor.create(id, inventory, null);
        this.extraDataConstructor = extraDataConstructor;
    }

    @Override
    public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
        return extraDataConstructor != null ? extraDataConstructor.create(windowId, playerInv, extraData)
                : constructor.m_39994_(windowId, playerInv);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int containerId, Inventory inventory);
    }

    public interface ExtraDataSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, FriendlyByteBuf extraData);
    }
}
