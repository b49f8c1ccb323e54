/*
 * Exercises the staff /npc commands that tie the mod's nations to regions of the map mod and to
 * players. These cover help topics, region nation assignments and the NPC spawns they cause,
 * linking regions by name, nation arrival points, reputation, modifier scrolls and nation pledges.
 * The tests make their regions directly through Mapmod's RegionManager and delete them at the end.
 * npcsIn counts the living NPCs of a region. Saved data is read after each command so that the
 * reply and the stored state can be seen to agree.
 */
package me.cysano.nativesandromans.command;

import static me.cysano.nativesandromans.command.Staff.host;
import static me.cysano.nativesandromans.command.Staff.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.manager.RegionManager;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.item.ModifierScrollItem;
import me.cysano.nativesandromans.modifier.EquipmentModifier;
import me.cysano.nativesandromans.registry.ModItems;
import net.luckperms.StandInLuckPerms;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class NpcNationCommandsTest {

    private static long npcsIn(String regionId) {
        // Walks every entity of the level returned by m_129783_. Only NpcEntity instances that
        // pass m_6084_ and whose region id equals the given one are counted, so spawns can be seen
        // appearing and vanishing.
        Iterable<Entity> all = host.server().m_129783_().m_142646_().m_142273_();
        return StreamSupport.stream(all.spliterator(), false)
                .filter(e -> e instanceof NpcEntity npc && e.m_6084_() && regionId.equals(npc.getRegionId())).count();
    }

    /**
     * Makes a region of two chunks side by side in row chunkZ. For example, 315 and 318 give
     * chunks x 315 and 316, which are blocks x 5040 to 5071 and z 5088 to 5103.
     */
    private static void region(String id, String name, int chunkX, int chunkZ) {
        RegionManager regions = Mapmod.getRegionManager();
        regions.createRegion(id, name);
        // Each int pair is one chunk's x and z, and the second chunk sits one step east of the
        // first.
        regions.addChunksToRegion(id, List.of(new int[]{chunkX, chunkZ}, new int[]{chunkX + 1, chunkZ}));
    }

    @Test
    void helpShowsTheOverviewAndEachTopicAndRefusesAnUnknownTopic() {
        ServerPlayer staff = Staff.join("I5Helper", true, 5000, 5000);
        assertTrue(run(staff, "npc help").contains("Player commands: /reputation, /titles, /contributions, /religion"));
        // A leading slash and a capitalised topic still reach the outposts topic.
        assertTrue(run(staff, "/npc help Outposts").contains("Manual encampment setup:"));
        assertTrue(run(staff, "npc help formations").contains("/npc formation lineRanks <1-20>"));
        assertTrue(run(staff, "npc help dragons").contains("Unknown help topic: dragons"));

        ServerPlayer player = Staff.join("I5NotStaff", false, 5000, 5000);
        // A player without staff rights gets an unknown-command reply, as if the tree were not
        // there.
        assertTrue(run(player, "npc help").startsWith("Unknown"), "the /npc tree is for op level 2");
    }

    @Test
    void aRegionGivenANationFillsWithItsPeopleAndIsClearedAndReleasedAgain() {
        ServerPlayer staff = Staff.join("I5Mapper", true, 5000, 5100);
        region("i5_vale", "Vale of Five", 315, 318);

        // The refusals are checked before any nation is set: an unknown nation, an unknown region,
        // and a spawn request for a region that has no nation.
        assertTrue(run(staff, "npc setNation i5_vale atlantis").contains("Unknown nation: atlantis"));
        assertTrue(run(staff, "npc setNation i5_nowhere noricum").contains("Region not found in MapMod: i5_nowhere"));
        assertTrue(run(staff, "npc spawnIn i5_vale").contains("has no nation. Use /npc setNation first."));

        assertTrue(run(staff, "npc setNation i5_vale noricum").contains("Set region i5_vale to nation noricum."));
        assertEquals("noricum", NationSavedData.get(host.server()).getNation("i5_vale"));
        // Setting the nation also sets the region's banner texture in the map mod.
        assertTrue(Mapmod.getRegionManager().getRegion("i5_vale").getBannerTexture().endsWith("banner_noricum.png"));
        assertTrue(run(staff, "npc listNations").contains("i5_vale -> noricum"));
        host.tick(2);
        // Two ticks are enough for the spawner to fill the region.
        assertTrue(npcsIn("i5_vale") > 0, "the spawner peopled the region");

        assertTrue(run(staff, "npc clearRegion i5_vale").contains("Cleared all NPCs from region i5_vale"));
        assertEquals(0, npcsIn("i5_vale"));
        // spawnIn only requests a spawn cycle, so ticks must pass before the count rises again.
        assertTrue(run(staff, "npc spawnIn i5_vale").contains("Requested an immediate natural spawn cycle"));
        host.tick(2);
        assertTrue(npcsIn("i5_vale") > 0);

        assertTrue(run(staff, "npc removeNation i5_vale").contains("Removed nation from region i5_vale"));
        // Removing the nation takes its NPCs away at once, with no ticks in between.
        assertEquals(0, npcsIn("i5_vale"));
        assertNull(NationSavedData.get(host.server()).getNation("i5_vale"));
        assertNull(Mapmod.getRegionManager().getRegion("i5_vale").getBannerTexture());
        // A second removal finds no nation and reports that.
        assertTrue(run(staff, "npc removeNation i5_vale").contains("Region i5_vale has no nation assigned."));
        Mapmod.getRegionManager().deleteRegion("i5_vale");
    }

    @Test
    void linkAllNationsMatchesRegionsByNameOnlyWhenApplied() {
        ServerPlayer staff = Staff.join("I5Linker", true, 5000, 5200);
        // The three regions are one whose name matches a nation, one whose name matches none, and
        // one named for a nation whose id starts with staffclaim_, which the link must skip.
        region("i5_belgae", "Gallia Belgica", 320, 325);
        region("i5_atlantis", "Atlantis Minor", 322, 325);
        region("staffclaim_i5", "Italia", 324, 325);
        // The region first gets a different nation and is filled with its NPCs, so the relink can
        // be seen to clear them out.
        run(staff, "npc setNation i5_belgae dacia");
        host.tick(2);
        assertTrue(npcsIn("i5_belgae") > 0);

        String preview = run(staff, "npc linkAllNations preview");
        assertTrue(preview.contains("Preview found"), preview);
        assertTrue(preview.contains("Unmatched MapMod regions: ") && preview.contains("Atlantis Minor"), preview);
        assertTrue(preview.contains("Run /npc linkAllNations to apply these assignments."));
        assertEquals("dacia", NationSavedData.get(host.server()).getNation("i5_belgae"), "a preview changes nothing");

        String applied = run(staff, "npc linkAllNations");
        assertTrue(applied.contains("Linked") && applied.contains("assignments changed"), applied);
        // The name Gallia Belgica resolves to the nation id gallia_belgica.
        assertEquals("gallia_belgica", NationSavedData.get(host.server()).getNation("i5_belgae"));
        assertEquals(0, npcsIn("i5_belgae"), "the Dacians leave the relinked region");
        assertTrue(Mapmod.getRegionManager().getRegion("i5_belgae").getBannerTexture().endsWith("banner_gallia_belgica.png"));
        assertNull(NationSavedData.get(host.server()).getNation("staffclaim_i5"), "staff claims are not nations' land");
        assertNull(NationSavedData.get(host.server()).getNation("i5_atlantis"));
        // Running the link again changes nothing, so applying it a second time is harmless.
        assertTrue(run(staff, "npc linkAllNations").contains("(0 assignments changed)"));
        run(staff, "npc removeNation i5_belgae");
        for (String id : List.of("i5_belgae", "i5_atlantis", "staffclaim_i5")) Mapmod.getRegionManager().deleteRegion(id);
    }

    @Test
    void aNationsArrivalPointIsSetShownListedUsedAndCleared() {
        ServerPlayer staff = Staff.join("I5Herald", true, 5000, 5300);
        // The dimension in the reply comes from the level the staff is in.
        assertTrue(run(staff, "npc nationSpawn set noricum 5020 64 5320").contains("Set noricum nation arrival point to 5020, 64, 5320 in minecraft:overworld."));
        assertTrue(run(staff, "npc nationSpawn get noricum").contains("noricum arrival: 5020, 64, 5320"));
        assertTrue(run(staff, "npc nationSpawn list").contains("noricum -> 5020, 64, 5320 (minecraft:overworld)"));

        assertTrue(run(staff, "npc nationSpawn teleport noricum I5Herald").contains("Teleported I5Herald to the noricum arrival point."));
        // The coordinates read back are the stored 5020 and 5320 plus 0.5, the middle of the
        // block.
        assertEquals(5020.5, staff.m_20185_());
        assertEquals(5320.5, staff.m_20189_());

        // The staff was just moved to the arrival point, so setting it from where they stand gives
        // the same coordinates.
        assertTrue(run(staff, "npc nationSpawn set noricum").contains("arrival point to 5020, 64, 5320"), "without a pos: where the player stands");
        assertTrue(run(staff, "npc nationSpawn clear noricum").contains("Cleared noricum arrival point"));
        assertTrue(run(staff, "npc nationSpawn get noricum").contains("noricum has no authored arrival point"));
        // Once the point is cleared, teleport has nothing to use.
        assertTrue(run(staff, "npc nationSpawn teleport noricum").contains("No usable authored arrival point for noricum."));
        assertTrue(run(staff, "npc nationSpawn get atlantis").contains("Unknown nation: atlantis"));
    }

    @Test
    void staffSetReputationAndGiveModifierScrolls() {
        ServerPlayer staff = Staff.join("I5Censor", true, 5000, 5400);
        ServerPlayer player = Staff.join("I5Citizen", false, 5000, 5400);
        // Values up to 100000 pass the parser, but the stored reputation is clamped, so 500 is
        // stored and reported as 100. 100001 is refused by the parser before the command runs.
        assertTrue(run(staff, "npc setReputation I5Citizen dacia 55").contains("Set I5Citizen's Dacia reputation to 55."));
        assertEquals(55, ReputationSavedData.get(host.server()).getReputation(player.m_20148_(), "dacia"));
        // The change is also announced to the player who was changed.
        assertTrue(Staff.since(player, 0).contains("Your Dacia reputation was set to 55 by staff."));
        assertTrue(run(staff, "npc setReputation I5Citizen dacia 500").contains("Set I5Citizen's Dacia reputation to 100."), "the clamped value is reported");
        assertTrue(run(staff, "npc setReputation I5Citizen dacia 100001").contains("Integer must not be more than 100000"));

        assertTrue(run(staff, "npc modifierScroll I5Citizen headhunting").contains("Gave I5Citizen a Scroll of Headhunting."));
        boolean hasScroll = false;
        // Walks the inventory slot by slot, and the flag stays true once any stack is a scroll
        // holding the headhunting modifier.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            hasScroll |= stack.m_41720_() == ModItems.MODIFIER_SCROLL.get()
                    && ModifierScrollItem.getModifier(stack) == EquipmentModifier.HEADHUNTING;
        }
        assertTrue(hasScroll);
        assertTrue(run(staff, "npc modifierScroll I5Citizen sharpness9").contains("Unknown equipment modifier: sharpness9"));
    }

    @Test
    void nationsAreListedAndAPledgeIsSetReadAndReleasedWithItsPermissionGroup() {
        ServerPlayer staff = Staff.join("I5Praetor", true, 5000, 5500);
        ServerPlayer player = Staff.join("I5Recruit", false, 5000, 5500);
        String nations = run(staff, "npc nations");
        // The listing puts each nation id on its own line, indented by two spaces.
        assertTrue(nations.startsWith("Available nations:") && nations.contains("  moesia_inferior") && nations.contains("  hohokam"));

        assertTrue(run(staff, "npc nationChoice get I5Recruit").contains("I5Recruit has not pledged to a nation."));
        assertTrue(run(staff, "npc nationChoice reset I5Recruit").contains("I5Recruit has not pledged to a nation yet."));
        assertTrue(run(staff, "npc nationChoice set I5Recruit atlantis").contains("Unknown nation: atlantis"));

        // Replies use the nation's display name, while the saved pledge and the permission group
        // both take the nation id.
        assertTrue(run(staff, "npc nationChoice set I5Recruit moesia_inferior").contains("Pledged I5Recruit to Moesia Inferior."));
        assertEquals("moesia_inferior", PlayerNationSavedData.get(host.server()).getNation(player.m_20148_()));
        assertTrue(Staff.since(player, 0).contains("You have pledged yourself to Moesia Inferior!"));
        assertTrue(StandInLuckPerms.groups().contains("moesia_inferior"), "lp creategroup ran");
        assertTrue(StandInLuckPerms.parentsOf(player.m_20148_()).contains("moesia_inferior"), "lp user ... parent add ran");
        assertTrue(run(staff, "npc nationChoice get I5Recruit").contains("I5Recruit is pledged to Moesia Inferior."));

        // Resetting reports the former nation, clears the saved pledge, tells the player, and
        // gives back one nation charter.
        assertTrue(run(staff, "npc nationChoice reset I5Recruit").contains("Reset I5Recruit's nation pledge (was Moesia Inferior)."));
        assertNull(PlayerNationSavedData.get(host.server()).getNation(player.m_20148_()));
        assertTrue(Staff.since(player, 0).contains("Staff have released you from your pledge to Moesia Inferior."));
        assertEquals(1, Staff.count(player, ModItems.NATION_CHARTER.get()), "a charter to pledge anew");
        assertFalse(run(staff, "npc nationChoice get I5Recruit").contains("is pledged"));
    }
}
