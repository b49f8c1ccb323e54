/*
 * Tests the quest dialog, the journal book and the captain's duty request. Quests are offered by
 * Italia NPCs and are accepted and completed through screen buttons or QuestManager. Each change
 * is checked against the client journal copy, the inventory and reputation. leave() after every
 * test resets the client.
 */
package me.cysano.nativesandromans.gui;

import static me.cysano.nativesandromans.gui.AtTheClient.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import me.cysano.nativesandromans.client.ClientQuestData;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.manager.QuestManager;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QuestScreensTest {
    @AfterEach
    void handBack() {
        leave();
    }

    @Test
    void acceptingAndCompletingFromAnNpcsDialog() {
        ServerPlayer player = join("I8QuestTaker", 8000, 0);
        NpcEntity npc = npc(player, "italia", NpcRole.CIVILIAN);
        // Gives the NPC a fixed UUID before it offers; the journal entry is later matched against
        // this id.
        npc.m_20084_(UUID.fromString("00000000-0000-0008-0000-000000000001"));
        npc.setHasQuestOffer(true);

        talkTo(player, npc);
        assertInstanceOf(QuestScreen.class, screen());
        press("Accept");
        assertNull(screen());
        assertTrue(chat(player).contains("Quest accepted: "), chat(player));
        ClientQuestData.QuestView view = ClientQuestData.all().get(0);
        assertEquals(npc.m_20148_(), view.npcUuid(), "the journal synced the accepted quest");
        assertEquals(Quest.QuestType.FETCH, view.quest().getType());

        // The fetch target is stored as an item registry name, so it is looked up here to give
        // exactly the required count.
        Item wanted = ForgeRegistries.ITEMS.getValue(new ResourceLocation(view.quest().getTargetName()));
        player.m_150109_().m_36054_(new ItemStack(wanted, view.quest().getTargetCount()));
        talkTo(player, npc);
        // Completing must take all the fetched items, hand over the reward stack and add the
        // quest's reputation. The reputation check assumes the player had none with Italia before.
        press("Complete");
        assertTrue(chat(player).contains("Duty complete: "), chat(player));
        assertEquals(0, count(player, wanted));
        assertEquals(view.quest().getReward().m_41613_(), count(player, view.quest().getReward().m_41720_()));
        assertEquals(view.quest().getReputationReward(),
                ReputationSavedData.get(host.server()).getReputation(player.m_20148_(), "italia"));
        // Read again from ClientQuestData rather than from the earlier view, so the synced claim
        // flag is what gets checked.
        assertTrue(ClientQuestData.all().get(0).instance().isRewardClaimed());
    }

    @Test
    void theQuestBookListsTheJournalAndTracksTheChosenQuestOnTheHud() {
        ServerPlayer player = join("I8BookKeeper", 8000, 40);
        for (int i = 0; i < 2; i++) {
            NpcEntity npc = npc(player, "italia", NpcRole.CIVILIAN);
            npc.setHasQuestOffer(true);
            // Accepts the first visible quest from each of two NPCs directly, so the book opens
            // with two journal entries.
            QuestManager.accept(player, npc, QuestManager.getVisibleQuests(player, npc).get(0).getId());
        }
        ItemStack book = new ItemStack(ModItems.QUEST_BOOK.get());
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        player.f_8941_.m_6261_(player, player.m_284548_(), book, InteractionHand.MAIN_HAND);
        host.tick(1);

        assertInstanceOf(QuestBookScreen.class, screen());
        assertEquals(2, ClientQuestData.all().size());
        // With nothing chosen yet, the tracked quest is the first journal entry.
        assertEquals(ClientQuestData.all().get(0).key(), ClientQuestData.tracked().key());
        widget("Completed");
        int left = (screen().f_96543_ - 420) / 2;
        int top = (screen().f_96544_ - 256) / 2;
        // Clicks the second row of the list; after Track, the tracked key moves to the second
        // entry.
        click(left + 300, top + 18 + 49 + 20);
        press("Track");
        assertEquals(ClientQuestData.all().get(1).key(), ClientQuestData.tracked().key());
        widget("Active");
    }

    @Test
    void aCaptainAskedForDutyByPacketOffersAFactionQuest() {
        ServerPlayer player = join("I8Volunteer", 8000, 80);
        NpcEntity captain = npc(player, "italia", NpcRole.CAPTAIN);
        captain.setHasQuestOffer(true);
        // Sends the request packet with the captain's entity id, as the client would. One tick
        // lets the server answer by opening the quest screen.
        NpcNetworking.sendCaptainQuestRequest(captain.m_19879_());
        host.tick(1);
        assertInstanceOf(QuestScreen.class, screen());
        press("Accept");
        assertTrue(QuestManager.findQuest(ClientQuestData.all().get(0).quest().getId()).isFactionQuest());
        assertEquals("Defeat 3 faction:enemy", QuestManager.findQuest("roman_frontier_skirmish").getObjectiveText());
    }
}
