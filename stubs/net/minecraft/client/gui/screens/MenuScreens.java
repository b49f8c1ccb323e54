// Stand-in for Minecraft's MenuScreens (the game is not available here): which screen shows which menu type, and opening it.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        // Registering a second factory for a type silently replaces the first here; the game
        // throws IllegalStateException on a duplicate registration.
        SCREENS.put(type, factory);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> Optional<ScreenConstructor<T, ?>> getScreenFactory(
            MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
        return Optional.ofNullable((ScreenConstructor<T, ?>) SCREENS.get(type));
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        default void m_96209_(MenuType<T> type, Minecraft minecraft, T menu, Component title) {
            U screen = m_96214_(menu, minecraft.f_91074_.m_150109_(), title);
            minecraft.f_91074_.f_36096_ = menu;
            minecraft.m_91152_(screen);
        }

        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
