/*
 * Drives login, logout, respawn, server start and server stop through the mod's handlers, then
 * checks what each leaves behind. That covers starting items given only once, stray recruits
 * regrouped, quest, formation and voice data copied to the client, battle units and outpost
 * defenders cleared, and outposts reset. Timed effects are also checked: a patrol completed on
 * arrival and spirit vision leaving its after-effects. Events come either from real player-list
 * calls or from posting the Forge events straight on the bus. tagged counts tagged entities still
 * present, which is how the tests tell what was spawned and what was cleared.
 */
package me.cysano.nativesandromans.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;
import com.talhanation.recruits.world.RecruitsGroup;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import host.Runner;
import me.cysano.mapmod.Mapmod;
import me.cysano.nativesandromans.client.ClientCommanderVoice;
import me.cysano.nativesandromans.client.ClientFormationPreferences;
import me.cysano.nativesandromans.client.ClientQuestData;
import me.cysano.nativesandromans.data.CommanderVoice;
import me.cysano.nativesandromans.data.FormationPreferences;
import me.cysano.nativesandromans.data.QuestInstance;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.QuestSavedData;
import me.cysano.nativesandromans.registry.ModEffects;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;

class PlayerLifecycleTest {
    private static final Runner host = Runner.boot();

    private static int count(ServerPlayer player, Item item) {
        return player.m_150109_().m_18947_(item);
    }

    private static long tagged(ServerLevel level, String tag) {
        long n = 0;
        // Removed entities are skipped, so an entity discarded by a handler stops counting at
        // once.
        for (Entity e : level.m_8583_()) if (!e.m_213877_() && e.m_19880_().contains(tag)) n++;
        return n;
    }

    /** Logs the player out and back in: a new player object for the same profile, as the game makes. */
    private static ServerPlayer relog(ServerPlayer player, String name) {
        // The player is removed through the player list first, so the next addPlayer with the same
        // name builds a new player object and fires login again.
        host.server().m_6846_().m_11286_(player);
        return host.addPlayer(name, false);
    }

    @Test
    void aPledgedPlayerLogsInToTheirGuidesAndPledgeKitOnce() {
        // This is the offline-mode profile id built from "OfflinePlayer:" plus the name, so the
        // nation is pledged before the player's first login.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:H6Pledged".getBytes(StandardCharsets.UTF_8));
        PlayerNationSavedData.get(host.server()).setNation(id, "italia");

        // The player logs in, then relogs. Each count below must still be exactly 1, which shows
        // the kit is handed out only once across both logins.
        ServerPlayer pledged = relog(host.addPlayer("H6Pledged", false), "H6Pledged");

        assertEquals(1, count(pledged, ModItems.QUEST_BOOK.get()));
        assertEquals(1, count(pledged, ModItems.RITUAL_GUIDE.get()));
        assertEquals(0, count(pledged, ModItems.NATION_CHARTER.get()));
        assertEquals(1, count(pledged, Items.f_41913_), "one iron block from the pledge kit");
        assertEquals(1, count(pledged, ModItems.banner("italia").m_41720_()));

        for (int i = 0; i < pledged.m_150109_().m_6643_(); i++) {
            ItemStack stack = pledged.m_150109_().m_8020_(i);
            // Giving the guide a selected ritual changes its tag data. After three more relogs
            // there must still be one guide, so the check for an existing guide has to match it
            // despite the tag.
            if (stack.m_150930_(ModItems.RITUAL_GUIDE.get())) stack.m_41784_().m_128359_("SelectedRitual", "lares_offering");
        }
        for (int i = 0; i < 3; i++) pledged = relog(pledged, "H6Pledged");
        assertEquals(1, count(pledged, ModItems.RITUAL_GUIDE.get()), "a guide with a chosen rite still counts");
    }

    @Test
    void loginRegroupsStrayRecruitsAndSendsTheLineRanksToTheClient() {
        ServerPlayer commander = host.player();
        ServerLevel level = commander.m_284548_();
        RecruitsGroup infantry = new RecruitsGroup("Infantry", commander, 0);
        RecruitEvents.recruitsGroupsManager.addOrUpdateGroup(level, commander, infantry);
        AbstractRecruitEntity stray = ModEntityTypes.RECRUIT.get().m_20615_(level);
        stray.m_6021_(commander.m_20185_() + 2, 64, commander.m_20189_());
        stray.setOwnerUUID(Optional.of(commander.m_20148_()));
        level.m_7967_(stray);
        FormationPreferences.setLineRanks(commander, 4);
        // The client value is set to 1 first, so reading 4 afterwards shows the login sent the
        // server's value.
        ClientFormationPreferences.setLineRanks(1);

        // The login event is posted for a player already online, with no relog, and regrouping
        // must happen within that post.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(commander));

        assertEquals(infantry.getUUID(), stray.getGroup());
        assertEquals(4, ClientFormationPreferences.getLineRanks());

        // A returning player's journal and commander voice reach their client as they log in.
        ServerPlayer veteran = host.addPlayer("H6Veteran", false);
        QuestInstance patrol = new QuestInstance("roman_road_patrol");
        patrol.setTargetPosition(14600, 64, 14600, "minecraft:overworld");
        QuestSavedData.get(host.server()).addQuest(veteran.m_20148_(), UUID.randomUUID(), patrol);
        CommanderVoice.set(veteran, 1);
        ServerPlayer passer = host.addPlayer("H6Passer", false);
        // Client state is cleared before the relog so that the values read afterwards can only
        // have come from this login.
        ClientQuestData.clear();
        ClientCommanderVoice.set(0);
        relog(veteran, "H6Veteran");
        assertEquals("roman_road_patrol", ClientQuestData.all().get(0).quest().getId());
        assertEquals(1, ClientCommanderVoice.get());
        // Another player's logout must leave the journal alone. Only the client's own logging-out
        // event empties it.
        host.server().m_6846_().m_11286_(passer);
        assertFalse(ClientQuestData.all().isEmpty(), "another player's leaving keeps this client's journal");
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(ClientQuestData.all().isEmpty());
    }

    @Test
    void leavingEndsThePlayersBattleAndStartAndStopSettleOutposts() {
        ServerPlayer general = host.addPlayer("H6Leaver", true);
        general.m_6021_(7600.5, 64, 6800.5);
        ServerLevel level = general.m_284548_();
        // 1 is the command's success result. After two ticks the scenario units are counted as the
        // baseline.
        assertEquals(1, host.run(general, "npc battle start 8"));
        host.tick(2);
        long units = tagged(level, "nar_battle_scenario_unit");
        host.server().m_6846_().m_11286_(general);
        host.tick(1);
        assertTrue(tagged(level, "nar_battle_scenario_unit") < units, "the leaver's scenario army is gone");

        ServerPlayer builder = host.addPlayer("H6Restarter", true);
        builder.m_6021_(7700.5, 64, 6800.5);
        assertEquals(1, host.run(builder, "npc outpost generate h6keep"));
        assertEquals(1, host.run(builder, "npc outpost start h6keep"));
        // Sixty ticks let the started outpost reach ACTIVE before the start event is posted.
        host.tick(60);
        OutpostSavedData.Outpost keep = OutpostSavedData.get(host.server()).getOutpost("h6keep");
        assertEquals(OutpostSavedData.State.ACTIVE, keep.state);

        AbstractRecruitEntity orphan = ModEntityTypes.RECRUIT.get().m_20615_(level);
        orphan.m_6021_(7705, 64, 6800);
        orphan.m_20049_("nar_battle_scenario_unit");
        level.m_7967_(orphan);
        Mapmod.getRegionManager().createRegion("h6_march", "H6 March");
        NationSavedData.get(host.server()).setNation("h6_march", "dacia");

        // Posting the start event directly must set the ACTIVE outpost back to READY, leave no
        // outpost bandits, discard the leftover battle unit, and give the region the banner
        // texture of the nation set for it.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(host.server()));

        assertEquals(OutpostSavedData.State.READY, keep.state);
        assertEquals(0, tagged(level, "nar_outpost_bandit"));
        assertTrue(orphan.m_213877_(), "a battle unit left from before the restart is cleared");
        assertEquals("nativesandromans:textures/entity/banner/banner_dacia.png",
                Mapmod.getRegionManager().getRegion("h6_march").getBannerTexture());

        // Stopping mid-fight puts the camp back to READY and takes its defenders away.
        assertEquals(1, host.run(builder, "npc outpost start h6keep"));
        host.tick(60);
        assertTrue(tagged(level, "nar_outpost_bandit") > 0);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(host.server()));
        assertEquals(OutpostSavedData.State.READY, keep.state);
        assertEquals(0, tagged(level, "nar_outpost_bandit"));
    }

    @Test
    void aPatrolIsDoneOnceThePlayerReachesItsPost() {
        ServerPlayer scout = host.addPlayer("H6Scout", false);
        scout.m_6021_(7900.5, 64, 6800.5);
        QuestInstance patrol = new QuestInstance("roman_road_patrol");
        patrol.setTargetPosition(7950, 64, 6800, "minecraft:overworld");
        QuestSavedData.get(host.server()).addQuest(scout.m_20148_(), UUID.randomUUID(), patrol);
        // Starting 50 blocks from the post, 20 ticks are not enough to complete the patrol. Moving
        // to within 2.5 and 3.5 blocks of it completes the patrol within the next 20 ticks.
        host.tick(20);
        assertFalse(patrol.isCompleted());

        scout.m_6021_(7952.5, 64, 6803.5);
        host.tick(20);
        assertTrue(patrol.isCompleted());
    }

    @Test
    void aSpiritJourneyEndsInItsComedown() {
        ServerPlayer seer = host.addPlayer("H6Seer", false);
        // The effect runs 270 ticks at amplifier 1. Forty ticks later, nausea must be present, and
        // weakness too, which the message ties to this higher strength.
        seer.m_7292_(new MobEffectInstance(ModEffects.SPIRIT_VISION.get(), 270, 1));
        host.tick(40);
        assertNotNull(seer.m_21124_(MobEffects.f_19604_), "nausea");
        assertNotNull(seer.m_21124_(MobEffects.f_19613_), "weakness at the higher strength");
    }

    @Test
    void aNewcomerGetsTheQuestBookAndCharterOnceAndKeepsTheBookOnRespawn() {
        ServerPlayer newcomer = host.addPlayer("H6Newcomer", false);
        assertEquals(1, count(newcomer, ModItems.QUEST_BOOK.get()));
        assertEquals(1, count(newcomer, ModItems.NATION_CHARTER.get()));

        host.server().m_6846_().m_11286_(newcomer);
        // Logging back in with the same name must not give a second book or charter.
        newcomer = host.addPlayer("H6Newcomer", false);
        assertEquals(1, count(newcomer, ModItems.QUEST_BOOK.get()));
        assertEquals(1, count(newcomer, ModItems.NATION_CHARTER.get()));

        newcomer.m_150109_().m_6211_();
        // The inventory is emptied before the respawn, so the book counted afterwards must come
        // from the respawn handling itself.
        ServerPlayer respawned = host.server().m_6846_().m_11236_(newcomer, false);
        assertEquals(1, count(respawned, ModItems.QUEST_BOOK.get()));
    }
}
