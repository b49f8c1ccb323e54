/*
 * Client-only event listener: whenever the vanilla title screen is about to open, it substitutes
 * RomanTitleScreen, and it clears the client quest data when the player logs out.
 */
package me.cysano.nativesandromans.client;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nativesandromans", value = Dist.CLIENT)
public final class RomanTitleScreenEvents {

    private RomanTitleScreenEvents() {}

    @SubscribeEvent
    public static void replaceTitleScreen(ScreenEvent.Opening event) {
        // The swap is skipped when the current screen is already RomanTitleScreen.
        if (event.getNewScreen() instanceof TitleScreen
                && !(event.getCurrentScreen() instanceof RomanTitleScreen)) {
            event.setNewScreen(new RomanTitleScreen());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout stops one server's quest state from carrying over to the next
        // connection.
        ClientQuestData.clear();
    }
}
