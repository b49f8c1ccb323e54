/*
 * Draws the tracked quest's progress panel on the client HUD after the vanilla hotbar overlay: a
 * frame with an item icon, a texture-based progress bar, a count or "Complete" label, and the
 * wrapped objective text. All state comes from ClientQuestData.tracked() on each call.
 */
package me.cysano.nativesandromans.client;

import me.cysano.nativesandromans.data.Quest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "nativesandromans", value = Dist.CLIENT)
public final class QuestHudOverlay {
	private static final ResourceLocation TEXTURE = new ResourceLocation("nativesandromans", "textures/gui_roman/quest/tracker.png");

	private QuestHudOverlay() {
	}

	@SubscribeEvent
	public static void render(RenderGuiOverlayEvent.Post event) {
		// Posts arrive for many overlays, so this draws once per frame, only after the hotbar.
		if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
			return;
		}
		Minecraft minecraft = Minecraft.m_91087_();
		// Nothing is drawn while either of these client flags is set.
		if (minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) {
			return;
		}
		ClientQuestData.QuestView view = ClientQuestData.tracked();
		// A completed quest keeps showing, labelled "Complete", until its reward is claimed.
		if (view == null || view.instance().isRewardClaimed()) {
			return;
		}

		GuiGraphics graphics = event.getGuiGraphics();
		int x = 16;
		int y = 10;
		Quest quest = view.quest();
		// For 3 of 4 done, progress is 0.75 and barWidth is Math.round(64.5) = 65 of 86. With a
		// target of 0, positive progress gives a full bar and zero progress gives NaN, which
		// rounds to 0.
		float progress = Math.min(1.0F, view.instance().getProgress() / (float) quest.getTargetCount());
		int barWidth = Math.round(86.0F * progress);
		// Texture coordinates are read against a 256 by 256 sheet: the 20 x 20 frame, then the 90
		// x 15 bar background, then the fill taken from (22, 15).
		graphics.m_280163_(TEXTURE, x, y, 0.0F, 0.0F, 20, 20, 256, 256);
		graphics.m_280163_(TEXTURE, x + 24, y, 20.0F, 0.0F, 90, 15, 256, 256);
		// A zero-width fill is skipped.
		if (barWidth > 0) {
			graphics.m_280163_(TEXTURE, x + 26, y, 22.0F, 15.0F, barWidth, 15, 256, 256);
		}

		ItemStack icon = quest.getReward();
		// FETCH quests show the target item when getTargetName parses as a registered item id;
		// otherwise the reward stands as the icon.
		if (quest.getType() == Quest.QuestType.FETCH) {
			ResourceLocation itemId = ResourceLocation.m_135820_(quest.getTargetName());
			if (itemId != null && ForgeRegistries.ITEMS.containsKey(itemId)) {
				icon = new ItemStack(ForgeRegistries.ITEMS.getValue(itemId));
			}
		}
		// An empty stack falls back to a fixed vanilla item so the frame is never blank.
		if (icon.m_41619_()) {
			icon = new ItemStack(Items.f_42517_);
		}
		graphics.m_280480_(icon, x + 2, y + 2);

		// Shows "Complete" once completed, otherwise progress over target, such as "3/4".
		String count = view.instance().isCompleted() ? "Complete" : view.instance().getProgress() + "/" + quest.getTargetCount();
		graphics.m_280137_(minecraft.f_91062_, count, x + 69, y + 4, 0xFFFFFF);
		graphics.m_280554_(minecraft.f_91062_, Component.m_237113_(quest.getObjectiveText()), x + 24, y + 19, 90, 0xFFFFFF);
	}
}
