/*
 * Records career milestones for a player and keeps guide items in their inventory. mark updates
 * CareerSavedData and announces the new stage's title and objective in chat only when the stage
 * changes as a result. ensureGuides and ensureQuestBook each hand out one copy of an item when the
 * player holds none.
 */
package me.cysano.nativesandromans.manager;

import me.cysano.nativesandromans.data.CareerStage;
import me.cysano.nativesandromans.data.save.CareerSavedData;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CareerManager {
   private CareerManager() {
   }

   public static boolean mark(ServerPlayer player, int milestone) {
      CareerSavedData data = CareerSavedData.get(player.m_20194_());
      CareerStage before = data.stage(player.m_20148_());
      // When the saved data reports no change, the method returns false without sending any
      // message.
      if (!data.mark(player.m_20148_(), milestone)) {
         return false;
      }
      CareerStage after = data.stage(player.m_20148_());
      // Comparing the stage before and after the mark means only milestones that cross a stage
      // boundary produce the announcement.
      if (after != before) {
         player.m_5661_(Component.m_237113_("Provincial career: " + after.title()).m_130944_(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.BOLD}), false);
         player.m_5661_(Component.m_237113_(after.objective()).m_130940_(ChatFormatting.YELLOW), false);
      }
      return true;
   }

   public static void ensureGuides(ServerPlayer player) {
      ensureQuestBook(player);
      ensureItem(player, ModItems.RITUAL_GUIDE.get());
   }

   public static void ensureQuestBook(ServerPlayer player) {
      ensureItem(player, ModItems.QUEST_BOOK.get());
   }

   private static void ensureItem(ServerPlayer player, Item item) {
      // The item is given only when the player holds none of it, so repeated calls do not stack
      // copies; if adding to the inventory fails, the stack is passed to m_36176_ instead.
      if (player.m_150109_().m_18947_(item) == 0) {
         ItemStack stack = new ItemStack(item);
         if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
         }
      }
   }
}
