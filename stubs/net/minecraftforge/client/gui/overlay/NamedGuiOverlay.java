// Stand-in for Forge's NamedGuiOverlay (Forge is not available here): a HUD overlay by id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
