/*
 * Checks the /npc outpost commands on the shared server. A generated camp is followed from
 * creation through its challenge, defender waves, reward and chest filling to reset and rebuild. A
 * hand-built site is followed from the pos1 and pos2 selection through its banner, loot markers,
 * templates and edits to deletion. A last test checks that each outpost loot table yields items
 * for both faction strings it tries. The tests keep the Outpost object read from OutpostSavedData
 * across commands and expect the commands' state changes to show up in it.
 */
package me.cysano.nativesandromans.command;

import static me.cysano.nativesandromans.command.Staff.host;
import static me.cysano.nativesandromans.command.Staff.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.manager.GeneratedOutpostBuilder;
import me.cysano.nativesandromans.manager.OutpostLootRewards;
import me.cysano.nativesandromans.manager.OutpostManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class NpcOutpostCommandsTest {

    private static OutpostSavedData.Outpost outpost(String id) {
        // Gives null when no outpost has the id, which the deletion check relies on.
        return OutpostSavedData.get(host.server()).getOutpost(id);
    }

    private static boolean empty(Container container) {
        // The container counts as empty only when no slot's stack fails m_41619_, and a container
        // with zero slots counts as empty too.
        for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) return false;
        return true;
    }

    /** The player strikes down every living defender of the outposts. */
    private static int strikeDefenders(ServerPlayer player) {
        int struck = 0;
        List<Entity> all = new java.util.ArrayList<>();
        // The level's entities are copied into a list first, so the strikes walk a fixed list.
        host.server().m_129783_().m_8583_().forEach(all::add);
        for (Entity entity : all) {
            // Only living entities that OutpostManager marks as outpost bandits are struck, so the
            // staff player is left alone.
            if (entity instanceof LivingEntity defender && defender.m_6084_() && OutpostManager.isOutpostBandit(defender)) {
                defender.m_6469_(DamageSources.get().m_269075_(player), 1000.0F);
                struck++;
            }
        }
        return struck;
    }

    @Test
    void aGeneratedCampIsChallengedItsWavesBeatenAndItPaysAndFillsItsChests() {
        ServerPlayer staff = Staff.join("I5Centurion", true, 5000, 6000);
        ServerLevel level = staff.m_284548_();
        // Generating with faction bandit builds the camp and registers it, and the id i5_camp is
        // shown as the name I5 Camp.
        String generated = run(staff, "npc outpost generate i5_camp bandit");
        assertTrue(generated.contains("Generated and registered I5 Camp as a Bandit outpost"), generated);
        OutpostSavedData.Outpost camp = outpost("i5_camp");
        assertTrue(level.m_8055_(camp.bannerPos).m_60734_() instanceof AbstractBannerBlock, "the camp's challenge banner");
        // At least three chests are marked, and all of them stay empty until the camp is cleared.
        assertTrue(camp.lootChests.size() >= 3);
        for (OutpostSavedData.LootChest chest : camp.lootChests) assertTrue(empty(OutpostManager.containerAt(level, chest.pos)));
        assertTrue(run(staff, "npc outpost generate i5_camp").contains("Outpost already exists: i5_camp"));
        // Validation passes right after generation, with no manual setup.
        assertTrue(run(staff, "npc outpost status i5_camp").contains("Validation: READY TO PLAY"));

        // Starting moves the camp from READY to ACTIVE, and a second start is refused.
        assertTrue(run(staff, "npc outpost start i5_camp").contains("Started outpost i5_camp."));
        assertEquals(OutpostSavedData.State.ACTIVE, camp.state);
        assertTrue(run(staff, "npc outpost start i5_camp").contains("Outpost is not ready or is already active."));
        // 45 ticks are allowed for the scout alarm to be raised.
        StringBuilder said = new StringBuilder(Staff.tick(staff, 45));
        assertTrue(said.toString().contains("Scout Alarm spill from the camp!"), said.toString());
        int coinsBefore = RomanCoinItem.getInventoryValue(staff);
        // Up to 40 rounds of striking every defender and ticking 20 run until the clear message
        // appears.
        for (int i = 0; i < 40 && !said.toString().contains("cleared!"); i++) {
            strikeDefenders(staff);
            said.append(Staff.tick(staff, 20));
        }
        // The warlord wave must have come before the camp is cleared.
        assertTrue(said.toString().contains("The Outpost Warlord and their guards have entered the fight!"), said.toString());
        assertTrue(said.toString().contains("I5 Camp cleared!"), said.toString());
        assertEquals(OutpostSavedData.State.CLEARED, camp.state);
        assertTrue(RomanCoinItem.getInventoryValue(staff) > coinsBefore, "the service reward is paid");
        for (OutpostSavedData.LootChest chest : camp.lootChests) {
            Container container = OutpostManager.containerAt(level, chest.pos);
            assertFalse(empty(container), "filled at " + chest.pos);
            if (chest.lootTableId.m_135815_().equals("chests/outpost_common")) {
                assertTrue(container.m_18947_(Items.f_42587_) >= 2, "the common table's gold nuggets");
            }
        }

        // Resetting puts the camp back to READY and empties its chests, so it can be played again.
        assertTrue(run(staff, "npc outpost reset i5_camp").contains("Reset outpost i5_camp"));
        assertEquals(OutpostSavedData.State.READY, camp.state);
        for (OutpostSavedData.LootChest chest : camp.lootChests) assertTrue(empty(OutpostManager.containerAt(level, chest.pos)));
        // Without confirm the rebuild command yields 0, so the confirm word is required.
        assertEquals(0, host.run(staff, "npc outpost rebuild i5_camp"));
        // The banner block is overwritten so that the rebuild can be seen restoring it.
        level.m_7731_(camp.bannerPos, Blocks.f_50016_.m_49966_(), 3);
        assertTrue(run(staff, "npc outpost rebuild i5_camp confirm").contains("Rebuilt I5 Camp"));
        assertTrue(level.m_8055_(camp.bannerPos).m_60734_() instanceof AbstractBannerBlock, "the camp is built again");
        assertTrue(run(staff, "npc outpost reset i5_nowhere").contains("Unknown outpost: i5_nowhere"));
    }

    @Test
    void aHandBuiltSiteIsSelectedCreatedMarkedEditedAndDeleted() {
        ServerPlayer staff = Staff.join("I5Surveyor", true, 5000, 6100);
        ServerLevel level = staff.m_284548_();
        assertTrue(run(staff, "npc outpost create i5_fort").contains("Set /npc outpost pos1 and pos2 first."));
        assertTrue(run(staff, "npc outpost pos1 4990 64 6090").contains("Outpost position 1 set to 4990, 64, 6090"));
        assertTrue(run(staff, "npc outpost pos2 4992 65 6092").contains("Outpost position 2 set to 4992, 65, 6092"));
        assertTrue(run(staff, "npc outpost selection").contains("pos1=4990, 64, 6090, pos2=4992, 65, 6092"));
        // Counting both ends, the first selection spans 3 by 2 by 3 blocks (4990 to 4992, 64 to
        // 65, 6090 to 6092), which is below the 5 by 3 by 5 minimum.
        assertTrue(run(staff, "npc outpost create i5_fort").contains("at least 5x3x5"));
        assertTrue(run(staff, "npc outpost cancel").contains("Cleared your outpost selection."));
        assertTrue(run(staff, "npc outpost selection").contains("No outpost selection is active."));

        // The new selection spans 21 by 9 by 21 blocks counting both ends, which is large enough.
        run(staff, "npc outpost pos1 4990 64 6090");
        run(staff, "npc outpost pos2 5010 72 6110");
        assertTrue(run(staff, "npc outpost create i5_fort atlantis").contains("Unknown outpost faction: atlantis"));
        assertTrue(run(staff, "npc outpost create i5_fort bandit").contains("Created Bandit outpost i5_fort."));
        run(staff, "npc outpost pos1 5014 64 6090");
        run(staff, "npc outpost pos2 5020 67 6096");
        // The second site starts at x 5014 while the fort ends at 5010, leaving only 5011 to 5013
        // between them, three blocks where four are required.
        assertTrue(run(staff, "npc outpost create i5_tower").contains("too close to outpost i5_fort. Keep at least four blocks"));
        run(staff, "npc outpost cancel");
        // A new outpost starts READY with no loot containers and no banner.
        assertTrue(run(staff, "npc outpost list").contains("i5_fort [READY] Bandit, 0 loot container(s), banner=unset"));
        // Spaces around the name are dropped and runs of spaces inside it become single spaces.
        assertTrue(run(staff, "npc outpost rename i5_fort   Fort  of the Fifth ").contains("to \"Fort of the Fifth\""));
        assertEquals("Fort of the Fifth", outpost("i5_fort").displayName);
        assertTrue(run(staff, "npc outpost setFaction i5_fort dacia").contains("Set i5_fort to Dacia."));
        assertEquals("dacia", outpost("i5_fort").factionId);

        // difficulty names no outpost. Without a value it reports the current multiplier, and
        // reset returns it to 1.00x.
        assertTrue(run(staff, "npc outpost difficulty 2").contains("Defender multiplier 2.00x; wave counts are 8, 12, 16, then 6"));
        assertTrue(run(staff, "npc outpost difficulty").contains("Defender multiplier 2.00x"));
        assertTrue(run(staff, "npc outpost difficulty reset").contains("Defender multiplier 1.00x"));

        BlockPos banner = new BlockPos(5003, 64, 6100);
        BlockPos chest = new BlockPos(5000, 64, 6103);
        BlockPos barrel = new BlockPos(5003, 64, 6103);
        level.m_7731_(banner, Blocks.f_50428_.m_49966_(), 3);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        level.m_7731_(barrel, Blocks.f_50618_.m_49966_(), 3);
        // setBanner acts on the block the staff is looking at, so looking at the chest is refused.
        Staff.lookAt(staff, chest);
        assertTrue(run(staff, "npc outpost setBanner i5_fort").contains("That block is not a banner."));
        Staff.lookAt(staff, banner);
        assertTrue(run(staff, "npc outpost setBanner i5_fort").contains("Set i5_fort start banner to 5003, 64, 6100."));
        Staff.lookAt(staff, chest);
        // Three items in slot 0 make the template's single filled slot.
        OutpostManager.containerAt(level, chest).m_6836_(0, new ItemStack(Items.f_42416_, 3));
        // saveTemplate reads the container the staff is looking at, which here is the chest.
        assertTrue(run(staff, "npc outpost saveTemplate i5_iron").contains("Saved loot template i5_iron with 1 filled slot(s)."));
        assertTrue(run(staff, "npc outpost templates").contains("i5_iron"));
        assertTrue(run(staff, "npc outpost addLoot i5_fort gold").contains("Unknown loot tier: gold"));
        // The supply tier is reported as supplies loot for the chest being looked at.
        assertTrue(run(staff, "npc outpost addLoot i5_fort supply").contains("Marked 5000, 64, 6103 as supplies loot for i5_fort."));
        assertTrue(empty(OutpostManager.containerAt(level, chest)), "marking empties the container");
        Staff.lookAt(staff, barrel);
        // addLootChest takes a template name instead of a tier and marks the barrel being looked
        // at.
        assertTrue(run(staff, "npc outpost addLootChest i5_fort i5_iron").contains("using template i5_iron"));

        String status = run(staff, "npc outpost status i5_fort");
        assertTrue(status.contains("5000, 64, 6103 -> supplies + automatic standard unit equipment"), status);
        assertTrue(status.contains("5003, 64, 6103 -> saved template i5_iron"), status);
        assertTrue(status.contains("Validation: READY TO PLAY"), status);
        assertTrue(run(staff, "npc outpost removeLoot i5_fort 5003 64 6103").contains("Removed the reward marker at 5003, 64, 6103"));
        // A second removal at the same position finds no marker.
        assertTrue(run(staff, "npc outpost removeLoot i5_fort 5003 64 6103").contains("No reward marker exists at 5003, 64, 6103."));

        String profiles = run(staff, "npc outpost lootProfiles");
        assertTrue(profiles.startsWith("Automatic faction loot templates: "), profiles);
        assertTrue(run(staff, "npc outpost lootProfiles native_bandit").contains("automatic outpost template:"));
        assertTrue(run(staff, "npc outpost lootProfiles atlantis").contains("Unknown faction: atlantis"));
        assertTrue(run(staff, "npc outpost help").startsWith("Manual encampment setup:"));

        assertTrue(run(staff, "npc outpost delete i5_fort").contains("Deleted outpost i5_fort"));
        assertNull(outpost("i5_fort"));
        assertTrue(run(staff, "npc outpost status i5_fort").contains("Unknown outpost: i5_fort"));
        // Saved loot templates remain after the outpost that used them is deleted.
        assertNotNull(OutpostSavedData.get(host.server()).getTemplate("i5_iron"));
    }
    @Test
    void everyOutpostLootTableShipsAndFillsAChestForBanditsAndNativeBandits() {
        // No player is involved; each table is rolled straight against the server level.
        ServerLevel level = host.server().m_129783_();
        for (ResourceLocation table : List.of(GeneratedOutpostBuilder.COMMON_LOOT, GeneratedOutpostBuilder.SUPPLY_LOOT, GeneratedOutpostBuilder.TREASURE_LOOT)) {
            for (String faction : List.of("", "native_bandit")) {
                ResourceLocation id = OutpostLootRewards.lootTableForFaction(table, faction);
                // 27 slots, the size of a single chest, give each table room to place its items.
                SimpleContainer chest = new SimpleContainer(27);
                // The origin position and the chest parameter set are the only context the tables
                // receive.
                LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, Vec3.f_82478_).m_287235_(LootContextParamSets.f_81411_);
                host.server().m_278653_().m_278676_(id).m_287188_(chest, params, 5L);
                // The table id is used as the failure message, so a table that yields nothing is
                // named.
                assertFalse(empty(chest), id.toString());
            }
        }
    }
}
