/*
 * Exercises the mod's timed server jobs by placing players, regions, saved data and entities, then
 * running the shared runner's ticks and checking chat, entities and saved state. The helpers
 * `heard` and `near` do the checking. `heard` scans everything a player has been sent, and `near`
 * scans the player's level for entities. Players and entities added by one test stay in the world
 * for later ones, which is why tests use far-apart coordinates and the last test removes the
 * merchants it caused. Chance settings are forced to 1.0 only around the ticks that need them and
 * are restored in `finally`.
 */
package me.cysano.nativesandromans.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import host.Runner;
import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Team;
import me.cysano.nativesandromans.GameplayConfig;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.NpcSavedData;
import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.data.save.ReligionSavedData;
import me.cysano.nativesandromans.data.save.SettlementSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.manager.FormationController;
import me.cysano.nativesandromans.manager.RaidManager;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;
import me.cysano.nativesandromans.manager.ReligionManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ServerTickJobsTest {
    /**
     * One booted runner serves every test here, so its server, clock and logged-in players carry
     * over from test to test.
     */
    private static final Runner host = Runner.boot();

    private static boolean heard(ServerPlayer player, String text) {
        // Matches a substring against every message the player has received, so a message from
        // earlier in the same test still counts.
        return player.receivedMessages().stream().anyMatch(c -> c.getString().contains(text));
    }

    /**
     * Collects entities in the player's level that pass the first check, lie strictly within range
     * and satisfy the filter. Distance is compared in squared form, so a range of 48 keeps
     * entities whose squared distance is under 2304.
     */
    private static List<Entity> near(ServerPlayer player, double range, Predicate<Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : player.m_284548_().m_8583_()) {
            if (!e.m_213877_() && e.m_20280_(player) < range * range && filter.test(e)) found.add(e);
        }
        return found;
    }

    private static void region(String id, int chunkX, int chunkZ, int size) {
        Mapmod.getRegionManager().createRegion(id, id);
        List<int[]> chunks = new ArrayList<>();
        // Builds a size-by-size square of chunk coordinates starting at the given corner. For
        // (420, 420, 12) that is 144 pairs, from (420, 420) to (431, 431), which covers blocks
        // 6720 to 6911 on both axes.
        for (int x = chunkX; x < chunkX + size; x++) for (int z = chunkZ; z < chunkZ + size; z++) chunks.add(new int[]{x, z});
        Mapmod.getRegionManager().addChunksToRegion(id, chunks);
    }

    @Test
    void aChallengedOutpostSendsItsWavesAsTheServerTicks() {
        ServerPlayer builder = host.addPlayer("H6Builder", true);
        builder.m_6021_(6700.5, 64, 6000.5);
        // The generate command reports 1 when it succeeds. The locked flight command later in this
        // class reports 0.
        assertEquals(1, host.run(builder, "npc outpost generate h6fort"));
        OutpostSavedData.Outpost fort = OutpostSavedData.get(host.server()).getOutpost("h6fort");

        ServerPlayer raider = host.addPlayer("H6Challenger", false);
        BlockPos banner = fort.bannerPos;
        // Stands the challenger two blocks east of the banner so the banner is within reach for
        // the click that follows.
        raider.m_6021_(banner.m_123341_() + 2.5, banner.m_123342_(), banner.m_123343_() + 0.5);
        // An empty-hand use on the banner's top face is what issues the challenge and switches the
        // outpost to ACTIVE.
        raider.f_8941_.m_7179_(raider, raider.m_9236_(), ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(banner), Direction.UP, banner, false));
        assertEquals(OutpostSavedData.State.ACTIVE, fort.state);
        assertTrue(heard(raider, "has been challenged!"));

        // Sixty ticks are given for the first wave to be sent and announced.
        host.tick(60);
        assertTrue(heard(raider, "Scout Alarm spill from the camp!"));
        List<Entity> defenders = near(raider, 48, e -> e.m_19880_().contains("nar_outpost_bandit"));
        assertFalse(defenders.isEmpty());

        // A defender cannot be hurt from far beyond the camp's perimeter.
        LivingEntity defender = (LivingEntity) defenders.get(0);
        ServerPlayer sniper = host.addPlayer("H6Sniper", false);
        // The sniper is 60 blocks east of the banner, well outside the 48-block radius in which
        // the defenders were found.
        sniper.m_6021_(banner.m_123341_() + 60.5, banner.m_123342_(), banner.m_123343_() + 0.5);
        float health = defender.m_21223_();
        sniper.m_5706_(defender);
        // Health is unchanged because the hit from that distance is refused.
        assertEquals(health, defender.m_21223_());
    }

    @Test
    void regionsMappedToANationFillWithItsPeopleSettlementsReplaceTheirOwnAndMerchantsMoveOn() {
        ServerPlayer walker = host.addPlayer("H6Walker2", false);
        walker.m_6021_(6800.5, 64, 6800.5);
        region("h6_vale", 420, 420, 12);
        NationSavedData.get(host.server()).setNation("h6_vale", "achaea");
        // A cycle every 100 ticks places one group at random in the region, never within 24 blocks of a player;
        // the region's far corner lies 158 blocks off.
        List<Entity> npcs = List.of();
        // Each pass runs 101 ticks so that it crosses at least one 100-tick cycle. Up to 20 passes
        // give about 2020 ticks for the random placement to land a group within 160 blocks.
        for (int i = 0; i < 20 && npcs.isEmpty(); i++) {
            host.tick(101);
            npcs = near(walker, 160, e -> e instanceof NpcEntity npc && "h6_vale".equals(npc.getRegionId()));
        }

        // The saved NPC list for the region is checked as well as the live entities, so the spawn
        // has to be recorded and not only placed.
        assertFalse(NpcSavedData.get(host.server()).getNpcsInRegion("h6_vale").isEmpty());
        assertFalse(npcs.isEmpty());
        NpcEntity first = (NpcEntity) npcs.get(0);
        assertEquals("achaea", first.getNationId());
        // The generated name must be longer than three characters. The name is passed as the
        // failure message so it shows when the check fails.
        assertTrue(first.m_5446_().getString().length() > 3, first.m_5446_().getString());

        ServerPlayer settler = host.addPlayer("H6Settler", false);
        settler.m_6021_(7300.5, 64, 6790.5);
        SettlementSavedData.get(host.server()).add(new SettlementSavedData.Controller("h6_town", "minecraft:overworld",
                new BlockPos(7300, 64, 6800), 12, "italia", ""));
        // One try every 200 ticks, and a failed try waits 400 more.
        List<Entity> townsfolk = List.of();
        // Ten passes of 201 ticks each cross a 200-tick try every time. The 2010 ticks in total
        // leave room for failed tries and their 400-tick waits.
        for (int i = 0; i < 10 && townsfolk.isEmpty(); i++) {
            host.tick(201);
            townsfolk = near(settler, 40, e -> e instanceof NpcEntity npc && "italia".equals(npc.getNationId()));
        }
        assertFalse(townsfolk.isEmpty());

        // A travelling merchant whose two days are over leaves.
        NpcEntity merchant = ModEntities.NPC.get().m_20615_(settler.m_284548_());
        merchant.m_6021_(7310, 64, 6790);
        merchant.getPersistentData().m_128379_("NarTravellingMerchant", true);
        // Expiry is set ten ticks after the level's current game time, so the merchant is already
        // overdue by the next check.
        merchant.getPersistentData().m_128356_("NarMerchantExpires", settler.m_284548_().m_46467_() + 10);
        settler.m_284548_().m_7967_(merchant);
        // Expiry is checked every 200 ticks, so the first check after those ten ticks comes within 210.
        host.tick(210);
        assertTrue(merchant.m_213877_());
    }

    @Test
    void raidsAndBattleScenariosUnfoldOnTheServerTickAndArmiesSpareTheirOwn() {
        ServerPlayer raided = host.addPlayer("H6Raided", true);
        raided.m_6021_(7000.5, 64, 6800.5);
        // Four bandits are asked for, and the later message must repeat that count exactly.
        assertEquals(1, host.run(raided, "npc raid european 4"));
        // Four hundred ticks pass before the raid's announcement and its bandits within 80 blocks
        // are checked.
        host.tick(400);
        assertTrue(heard(raided, "Raid incoming: 4 bandits."));
        assertFalse(near(raided, 80, e -> e.m_19880_().contains("nar_bandit")).isEmpty());

        ServerPlayer general = host.addPlayer("H6General", true);
        general.m_6021_(7100.5, 64, 6800.5);
        assertEquals(1, host.run(general, "npc battle start 8"));
        host.tick(40);
        List<Entity> army = near(general, 80, e -> e.m_19880_().contains("nar_battle_scenario_unit"));
        // All eight requested units must be found within 80 blocks of the general after 40 ticks.
        assertEquals(8, army.size());

        // Units of one army do not wound each other.
        LivingEntity first = (LivingEntity) army.get(0), second = (LivingEntity) army.get(1);
        float health = second.m_21223_();
        second.f_19802_ = 0;
        // Four points of damage are attributed to the first unit of the same army, and the second
        // unit's health must stay unchanged.
        second.m_6469_(DamageSources.get().m_269333_(first), 4);
        assertEquals(health, second.m_21223_());
    }

    @Test
    void aUnitPushedOutOfItsFormationWalksBackToItsPlace() {
        ServerPlayer officer = host.addPlayer("H6Officer", false);
        officer.m_6021_(7800.5, 64, 6800.5);
        List<AbstractRecruitEntity> units = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            AbstractRecruitEntity unit = ModEntityTypes.RECRUIT.get().m_20615_(officer.m_284548_());
            unit.m_6021_(7802 + i, 64, 6802);
            // Every unit is owned by the officer, so the layout call treats all four as the
            // officer's troops.
            unit.setOwnerUUID(Optional.of(officer.m_20148_()));
            officer.m_284548_().m_7967_(unit);
            units.add(unit);
        }
        // Arranges the four units in a line around the given point. The 100 ticks that follow let
        // them reach their slots before one is displaced.
        FormationController.layout(FormationController.Shape.LINE, officer, units, new Vec3(7810.5, 64, 6810.5), 1.0, true);
        host.tick(100);
        AbstractRecruitEntity pushed = units.get(0);
        Vec3 slot = pushed.getHoldPos();
        pushed.m_21573_().m_26573_();
        // Moves the unit six blocks east of its slot on the same level. Six is far outside the 2.0
        // tolerance checked afterwards.
        pushed.m_6021_(slot.f_82479_ + 6, 64, slot.f_82481_);
        host.tick(100);
        assertTrue(pushed.m_20238_(slot) < 2.0, "back in its slot");
    }

    @Test
    void claimFlightEndsWhenThePlayerLeavesTheirClaim() {
        ServerPlayer flier = host.addPlayer("H6Flier", false);
        flier.m_6021_(7400.5, 64, 6800.5);
        // Chunks 462–463 by 425–426 span blocks x 7392–7423 and z 6800–6831. That square holds the
        // flier at 7400.5, 6800.5 and the trespasser later on, but not x 7500.5.
        region("h6_claim", 462, 425, 2);
        Team band = Mapmod.getTeamManager().createTeam("H6Band", flier.m_20148_());
        Mapmod.getRegionManager().getRegion("h6_claim").setOwnerTeamId(band.getId());
        assertEquals(1, host.run(flier, "claim fly"));
        assertTrue(flier.m_150110_().f_35936_);

        flier.m_6021_(7500.5, 64, 6800.5);
        // A single tick outside the claim is enough for the flight permission to be withdrawn.
        host.tick(1);
        assertFalse(flier.m_150110_().f_35936_);

        // An outsider who stays ten seconds grounds the flier for ten minutes, and respawning does not lift it.
        flier.m_6021_(7400.5, 64, 6800.5);
        assertEquals(1, host.run(flier, "claim fly"));
        ServerPlayer trespasser = host.addPlayer("H6Trespasser", false);
        trespasser.m_6021_(7410.5, 64, 6810.5);
        // Two hundred ticks are the ten seconds, at 20 ticks per second, that the outsider must
        // stay inside the claim.
        host.tick(200);
        assertTrue(heard(flier, "Outsider entered your claim. Flight disabled for 10 minutes."));
        // Respawns the flier through the server's player list. The lock is checked on the new
        // player object to show that it survives the respawn.
        ServerPlayer respawned = host.server().m_6846_().m_11236_(flier, false);
        assertEquals(0, host.run(respawned, "claim fly"));
        assertTrue(heard(respawned, "Claim flight is locked for another "));
    }

    @Test
    void eachNewDayTheFaithfulOfOneReligionAreAnnounced() {
        ServerPlayer pilgrim = host.addPlayer("H6Pilgrim", false);
        NationSavedData.get(host.server()).setNation("h6_faith", "achaea");
        long day = ReligionManager.currentDay(host.server());
        while (ReligionManager.currentDay(host.server()) == day || host.server().m_129921_() % 200 != 1) host.tick(1);
        assertTrue(heard(pilgrim, "Their rites carry double weight until nightfall."));
        // The province drifts back towards its nation's own cults (70 at first) and away from Rome's (14).
        Map<String, Double> faiths = ReligionSavedData.get(host.server()).region("h6_faith");
        assertTrue(faiths.get("hellenic_cults") > 70 && faiths.get("roman_cults") < 14, faiths.toString());
    }

    @Test
    void aPlayerOnPlainsIsLeftAloneButInAForestIsAmbushedWhenTheRollSucceeds() {
        ServerPlayer ranger = host.addPlayer("H6Ranger", false);
        ranger.m_6021_(14000.5, 64, 14000.5);
        double chance = GameplayConfig.RANDOM_RAID_CHANCE.get();
        // The raid chance is forced to certainty so that only the biome decides whether an ambush
        // happens.
        GameplayConfig.RANDOM_RAID_CHANCE.set(1.0);
        try {
            host.tick(200);
            assertFalse(heard(ranger, "You sense you are being watched..."), "plains bring no ambush");
            // Turns a 40-by-40 block column around the ranger, from y −64 to 320, into forest, so
            // the next roll sees a forest biome.
            ranger.m_284548_().fillBiome(new BlockPos(13980, -64, 13980), new BlockPos(14020, 320, 14020), new ResourceLocation("forest"));
            host.tick(200);
        } finally {
            // Restores the configured chance even when a tick or the plains check throws, so later
            // tests roll with their normal odds.
            GameplayConfig.RANDOM_RAID_CHANCE.set(chance);
        }
        assertTrue(heard(ranger, "You sense you are being watched..."));
        assertTrue(RaidManager.hasActiveRaid(ranger.m_20148_()));
    }

    @Test
    void aBarbarianCampaignComesForAPlayerAtTheirProtectingBanner() {
        ServerPlayer chief = host.addPlayer("H6Warlord", false);
        chief.m_6021_(14200.5, 64, 14000.5);
        ServerLevel level = chief.m_284548_();
        BlockPos gold = new BlockPos(14202, 63, 14000);
        // Sets the block one level below the warlord's feet, two blocks east, as the surface the
        // banner is used on.
        level.m_7731_(gold, Blocks.f_50074_.m_49966_(), 3);
        Mapmod.getTeamManager().createTeam("H6Horde", chief.m_20148_());
        ItemStack standard = ModItems.banner("italia");
        chief.m_21008_(InteractionHand.MAIN_HAND, standard);
        // Uses the nation banner on the top face of that block while the warlord's team exists.
        // This is the step that sets up the protected base the campaign targets.
        chief.f_8941_.m_7179_(chief, level, standard, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(gold), Direction.UP, gold, false));
        double chance = GameplayConfig.BARBARIAN_CAMPAIGN_CHANCE.get();
        GameplayConfig.BARBARIAN_CAMPAIGN_CHANCE.set(1.0);
        try {
            // Ticks singly for at most 600 ticks and stops as soon as a raid is active for the
            // warlord. This keeps the forced chance in effect only as long as needed.
            for (int i = 0; i < 600 && !RaidManager.hasActiveRaid(chief.m_20148_()); i++) host.tick(1);
        } finally {
            GameplayConfig.BARBARIAN_CAMPAIGN_CHANCE.set(chance);
        }
        assertTrue(heard(chief, "are gathering beyond your settlement."));
        assertTrue(heard(chief, "This is a rare barbarian campaign against your protected base."));
    }

    @Test
    void aTravellingMerchantArrivesWhenTheRollSucceeds() {
        ServerPlayer customer = host.addPlayer("H6Customer", false);
        customer.m_6021_(14400.5, 64, 14000.5);
        double chance = GameplayConfig.TRAVELLING_MERCHANT_CHANCE.get();
        GameplayConfig.TRAVELLING_MERCHANT_CHANCE.set(1.0);
        try {
            // Twelve hundred ticks at a forced chance of 1.0 give the merchant roll at least one
            // chance to run and succeed.
            host.tick(1200);
        } finally {
            GameplayConfig.TRAVELLING_MERCHANT_CHANCE.set(chance);
        }
        assertTrue(heard(customer, "has arrived nearby for two days."));
        // It is placed up to 38 blocks off along each axis, and its first stroll takes it up to 10 further.
        List<NpcEntity> merchants = customer.m_284548_().m_6443_(NpcEntity.class, new AABB(customer.m_20183_()).m_82400_(48),
                npc -> npc.getPersistentData().m_128471_("NarTravellingMerchant"));
        assertEquals(1, merchants.size());
        String name = merchants.get(0).m_5446_().getString();
        assertTrue(name.contains(" the Travelling Merchant of "), name);
        // Every other player online got one too: send them on, so later tests find their places as they were.
        for (ServerLevel level : host.server().m_129785_()) for (Entity e : level.m_8583_()) {
            if (e.getPersistentData().m_128471_("NarTravellingMerchant")) e.m_146870_();
        }
    }
}
