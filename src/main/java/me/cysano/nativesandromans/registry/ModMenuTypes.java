/*
 * Registers the menu types for the trade and reforge screens.
 */
package me.cysano.nativesandromans.registry;

import me.cysano.nativesandromans.gui.ReforgeMenu;
import me.cysano.nativesandromans.gui.TradeMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "nativesandromans");

    /**
     * IForgeMenuType.create takes a factory given the window id, player inventory and a data
     * buffer. Through createClient on each menu, the client rebuilds that menu from the extra data
     * the server writes when opening it.
     */
    public static final RegistryObject<MenuType<TradeMenu>> TRADE_MENU =
            MENU_TYPES.register("trade_menu", () -> IForgeMenuType.create(TradeMenu::createClient));

    /** Reforge GUI (see {@link ReforgeMenu}). */
    public static final RegistryObject<MenuType<ReforgeMenu>> REFORGE_MENU =
            MENU_TYPES.register("reforge_menu", () -> IForgeMenuType.create(ReforgeMenu::createClient));
}
