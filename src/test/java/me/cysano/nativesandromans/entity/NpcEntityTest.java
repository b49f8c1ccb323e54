/*
 * Runs NpcEntity on a booted host server and client, covering spawn eggs, hired orders,
 * role-specific screens, following, wandering, speech, bandit warm-up and self-defence. Helpers
 * spawn an NPC of a given nation and role at y 64 and log in a player with an empty main hand. The
 * interact helper clears the client's screen, right-clicks the NPC, runs one tick and returns
 * whatever screen is then open. Each test places its actors at its own x from 9000 upward.
 */
package me.cysano.nativesandromans.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Runner;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.gui.HireScreen;
import me.cysano.nativesandromans.gui.TradeScreen;
import me.cysano.nativesandromans.manager.NpcSpawner;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;
import me.cysano.nativesandromans.registry.ModSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class NpcEntityTest {
    /**
     * One booted host is shared by every test in this class.
     */
    private static final Runner host = Runner.boot();

    /**
     * Nation, role and the fixed name Tullus are set before the entity is added to the level.
     */
    private static NpcEntity npc(String nation, NpcRole role, double x, double z) {
        ServerLevel level = host.server().m_129783_();
        NpcEntity npc = ModEntities.NPC.get().m_20615_(level);
        npc.setNationId(nation);
        npc.setRole(role);
        npc.setNpcName("Tullus");
        npc.m_6034_(x, 64, z);
        level.m_7967_(npc);
        return npc;
    }

    private static ServerPlayer player(String name, double x, double z) {
        ServerPlayer player = host.addPlayer(name, false);
        player.m_6021_(x, 64, z);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return player;
    }

    private static Object interact(ServerPlayer player, NpcEntity npc) {
        // Clearing the screen first means a null result shows that the interaction opened nothing.
        host.client().m_91152_(null);
        npc.m_6096_(player, InteractionHand.MAIN_HAND);
        host.tick(1);
        return host.client().f_91080_;
    }

    @Test
    void aSpawnEggUsedOnTheGroundSpawnsANamedNpcOfItsNation() {
        ServerPlayer player = player("EggLayer", 9000.5, 0.5);
        ItemStack egg = new ItemStack(ModItems.ITEMS.getEntries().stream()
                .filter(e -> e.getId().m_135815_().equals("spawn_egg_maya")).findFirst().orElseThrow().get());
        player.m_21008_(InteractionHand.MAIN_HAND, egg);
        BlockPos ground = new BlockPos(9002, 63, 0);
        // NPCs already near the target block are recorded so that only the one the egg creates is
        // counted.
        List<NpcEntity> before = player.m_284548_().m_6443_(NpcEntity.class, new AABB(ground).m_82400_(1.5), e -> true);
        // The egg is used on the top face of the block at y 63, so the NPC stands at y 64, as
        // checked below.
        player.f_8941_.m_7179_(player, player.m_284548_(), egg, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        List<NpcEntity> spawned = player.m_284548_().m_6443_(NpcEntity.class, new AABB(ground).m_82400_(1.5), e -> !before.contains(e));
        assertEquals(1, spawned.size());
        NpcEntity npc = spawned.get(0);
        assertEquals("maya", npc.getNationId());
        assertFalse(npc.getNpcName().isEmpty());
        // The display name is the NPC's own name followed by " the " and further words.
        assertTrue(npc.m_7770_().getString().startsWith(npc.getNpcName() + " the "), npc.m_7770_().getString());
        assertTrue(npc.getSkinIndex() >= 0);
        assertEquals(64.0, npc.m_20186_());
        assertTrue(egg.m_41619_(), "the egg is used up");
    }

    @Test
    void theHirerTogglesGuardAndFollowWhileOthersAreRefused() {
        ServerPlayer owner = player("Hirer", 9010.5, 0.5);
        ServerPlayer stranger = player("Stranger", 9010.5, 2.5);
        NpcEntity npc = npc("achaea", NpcRole.WARRIOR, 9012.5, 0.5);
        // The hirer is set directly by UUID, without going through the hire screen.
        npc.setHiringPlayer(owner.m_20148_());
        interact(owner, npc);
        // The hirer's first interaction turns guard mode on and the second turns it off with the
        // follow line; a stranger is refused and cannot change the mode.
        assertTrue(npc.isGuardMode());
        assertEquals("I will hold this position.", npc.getSpeechText());
        interact(owner, npc);
        assertEquals("I will follow you.", npc.getSpeechText());
        interact(stranger, npc);
        assertEquals("I serve another commander.", npc.getSpeechText());
        assertFalse(npc.isGuardMode());
    }

    @Test
    void eachRoleOpensItsOwnScreenAndAHostileStandingIsRefused() {
        ServerPlayer player = player("Visitor", 9020.5, 0.5);
        assertInstanceOf(HireScreen.class, interact(player, npc("achaea", NpcRole.CAPTAIN, 9021.5, 0.5)));
        assertInstanceOf(TradeScreen.class, interact(player, npc("achaea", NpcRole.MERCHANT, 9021.5, 1.5)));
        NpcEntity villager = npc("achaea", NpcRole.CIVILIAN, 9021.5, 2.5);
        interact(player, villager);
        assertFalse(villager.getSpeechText().isEmpty(), "a villager without a quest speaks");
        // Sneaking changes a captain's answer from the hire screen to a spoken briefing.
        player.m_20260_(true);
        NpcEntity captain = npc("achaea", NpcRole.CAPTAIN, 9021.5, 3.5);
        assertFalse(interact(player, captain) instanceof HireScreen);
        assertFalse(captain.getSpeechText().isEmpty(), "a sneaking visitor gets the captain's briefing");
        player.m_20260_(false);

        // A standing of -10 with maya is enough to be refused: the smith opens no screen and
        // speaks a refusal, while a civilian offers a duty to make amends.
        ReputationSavedData.get(host.server()).setReputation(player.m_20148_(), "maya", -10);
        NpcEntity smith = npc("maya", NpcRole.SMITH, 9021.5, 4.5);
        assertNull(interact(player, smith));
        assertTrue(smith.getSpeechText().startsWith("Your deeds have made you an enemy here. Earn back"));
        NpcEntity civilian = npc("maya", NpcRole.CIVILIAN, 9021.5, 5.5);
        interact(player, civilian);
        assertTrue(civilian.getSpeechText().endsWith("Complete this duty if you mean to make amends."));
    }

    @Test
    void aHiredNpcFollowsItsHirerAndCatchesUpFromAfar() {
        ServerPlayer owner = player("Commander", 9030.5, 0.5);
        NpcEntity npc = npc("achaea", NpcRole.WARRIOR, 9040.5, 0.5);
        npc.setHiringPlayer(owner.m_20148_());
        // The NPC starts 10 blocks east of its hirer and has 100 ticks to close the gap by
        // walking.
        host.tick(100);
        assertTrue(npc.m_20280_(owner) < 16.0, "walked up to " + npc.m_20182_());
        // The owner jumps 30 blocks past the NPC and only 5 ticks follow, so the NPC has to catch
        // up by teleporting.
        owner.m_6021_(9070.5, 64, 0.5);
        host.tick(5);
        assertTrue(npc.m_20280_(owner) < 16.0, "teleported to " + npc.m_20182_());
    }

    @Test
    void villagersWanderInsideTheirRegionAndMerchantsReturnToTheirStall() {
        // Villagers stay home from 12500 of the day clock, so a later clock is first brought to the next morning.
        long time = host.server().m_129783_().m_46468_() % 24000L;
        // The loop runs 1200 ticks, and 11300 + 1200 = 12500, so any clock from 11300 is first
        // moved on; a clock of 13000 ticks forward 11000 to the next morning.
        if (time >= 11300L) host.tick((int) (24000L - time));
        NpcEntity wanderer = npc("achaea", NpcRole.CIVILIAN, 9100.5, 0.5);
        // Bounds span x 9098 to 9102 and z -2 to 2; the check below allows up to a block and a
        // half beyond them.
        wanderer.setRegionBounds(9098, -2, 9102, 2);
        NpcEntity merchant = npc("achaea", NpcRole.MERCHANT, 9120.5, 0.5);
        merchant.setHomePosition(new BlockPos(9110, 64, 0));
        boolean moved = false;
        double closest = Double.MAX_VALUE;
        for (int i = 0; i < 1200; i++) {
            host.tick(1);
            Vec3 at = wanderer.m_20182_();
            assertTrue(at.f_82479_ >= 9097.5 && at.f_82479_ <= 9103.5 && Math.abs(at.f_82481_) <= 3, "left its region: " + at);
            // moved becomes true once the villager leaves its start at 9100.5, 0.5.
            moved |= at.f_82479_ != 9100.5 || at.f_82481_ != 0.5;
            // The merchant starts 10 blocks from its stall at 9110; the smallest value over the
            // 1200 ticks must reach 4.0 or less.
            closest = Math.min(closest, merchant.m_20275_(9110.5, 64, 0.5));
        }
        assertTrue(moved, "it wandered");
        assertTrue(closest <= 4.0, "back at the stall: " + closest);
    }

    @Test
    void anNpcSpeaksToAPlayerNearby() {
        player("Listener", 9140.5, 0.5);
        NpcEntity npc = npc("achaea", NpcRole.CIVILIAN, 9142.5, 0.5);
        npc.setRegionBounds(9140, -2, 9144, 2);
        // Polls for up to 700 ticks and stops as soon as the NPC says something.
        for (int i = 0; i < 700 && npc.getSpeechText().isEmpty(); i++) host.tick(1);
        assertFalse(npc.getSpeechText().isEmpty());
    }

    @Test
    void aBanditWarmsUpWithScreamsThenHuntsThePlayer() {
        ServerPlayer player = player("Traveller", 9160.5, 0.5);
        NpcEntity bandit = npc("maya", NpcRole.WARRIOR, 9166.5, 0.5);
        bandit.setBandit(true);
        // A 100-tick warm-up: no target after 50 ticks, armed after 100, then up to 100 more ticks
        // to pick the player as its target.
        bandit.setBanditWarmup(100);
        host.tick(50);
        assertNull(bandit.m_5448_(), "no charge during the warm-up");
        host.tick(50);
        assertTrue(bandit.isBanditArmed());
        for (int i = 0; i < 100 && bandit.m_5448_() == null; i++) host.tick(1);
        // Over the whole test the player hears the native raid scream exactly twice.
        assertEquals(2, player.receivedSounds().stream().filter(s -> s == ModSounds.RAID_SCREAM_NATIVE.get()).count());
        assertEquals(player, bandit.m_5448_());
    }

    @Test
    void aStruckVillagerTakesUpItsNationsWeaponAgainstTheAttacker() {
        ServerPlayer player = player("Brawler", 9180.5, 0.5);
        NpcEntity npc = npc("achaea", NpcRole.CIVILIAN, 9181.5, 0.5);
        // One hit from the player is enough: a tick later the villager targets that player and
        // holds its nation's defence weapon.
        player.m_5706_(npc);
        host.tick(1);
        assertEquals(player, npc.m_5448_());
        assertTrue(npc.m_21205_().m_150930_(NpcSpawner.defenseWeapon(NationRegistry.get("achaea"))));
        // The villager is moved 19 blocks away (9181.5 to 9200.5); after 320 ticks its target is
        // cleared and its hand is empty again.
        npc.m_6021_(9200.5, 64, 0.5);
        host.tick(320);
        assertNull(npc.m_5448_(), "the defence ends after its time");
        assertTrue(npc.m_21205_().m_41619_(), "the old empty hand is back");
    }
}
