/*
 * Covers the mod's reactions when living entities are hurt, killed, targeted or added to the
 * world. These include polar bear hide drops and reputation loss for killing a nation's people,
 * directly, through a hired NPC or through an owned recruit. They also include hits and target
 * choices cancelled by forbidden items and warband truce flags, pilum throwers, spurred mounts,
 * shields that break, empty bandit loot, messages to a hirer, and targets recruits refuse. Most
 * checks call damage or targeting methods directly and read the result at once, so the handlers
 * must act within that same call. spawn places any entity type in the overworld at y 64.
 */
package me.cysano.nativesandromans.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.List;
import java.util.Optional;

import host.Runner;
import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Team;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.entity.PilumEntity;
import me.cysano.nativesandromans.manager.PilumThrowerManager;
import me.cysano.nativesandromans.manager.RaidManager;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class LivingEventsTest {
    private static final Runner host = Runner.boot();

    /**
     * Same substring test as elsewhere over the player's accumulated messages, so player names are
     * kept unique per test.
     */
    private static boolean heard(ServerPlayer player, String text) {
        return player.receivedMessages().stream().anyMatch(c -> c.getString().contains(text));
    }

    private static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        ServerLevel level = host.server().m_129783_();
        T entity = type.m_20615_(level);
        entity.m_6021_(x, 64, z);
        level.m_7967_(entity);
        return entity;
    }

    @Test
    void polarBearsShedTheirHides() {
        Pig hunter = spawn(EntityType.f_20510_, 8000, 6000);
        // Ten bears stand at x 8002 to 8011, and each takes 1000 damage credited to the pig, which
        // is enough to kill them all. The box from 7995 to 8020 covers every spot where they die.
        for (int i = 0; i < 10; i++) spawn(EntityType.f_20514_, 8002 + i, 6000).m_6469_(DamageSources.get().m_269333_(hunter), 1000);
        long hides = host.server().m_129783_().m_6443_(ItemEntity.class, new AABB(7995, 60, 5995, 8020, 70, 6005),
                item -> item.m_32055_().m_150930_(ModItems.animalHide("polar_bear_hide").m_41720_())).size();
        // The hide drop is left to chance, so the test only rules out zero hides and more than one
        // hide per bear.
        assertTrue(hides > 0 && hides <= 10, "about eight in ten bears drop a hide: " + hides);
    }

    @Test
    void killingANationsPeopleCostsStandingAndAHiredNpcsKillsCountForItsHirer() {
        ServerPlayer killer = host.addPlayer("H6Killer", false);
        killer.m_6021_(8100.5, 64, 6000.5);
        NpcEntity villager = spawn(ModEntities.NPC.get(), 8101, 6000);
        villager.setNationId("italia");
        // At 1 health a single blow from the player kills the villager, costing 5 standing with
        // its nation.
        villager.m_21153_(1);
        killer.m_5706_(villager);
        assertEquals(-5, ReputationSavedData.get(host.server()).getReputation(killer.m_20148_(), "italia"));

        NpcEntity hired = spawn(ModEntities.NPC.get(), 8102, 6000);
        hired.setHiringPlayer(killer.m_20148_());
        NpcEntity other = spawn(ModEntities.NPC.get(), 8103, 6000);
        other.setNationId("italia");
        // The hired NPC makes this kill, yet the total falls to -10. The kill is charged to its
        // hirer at the same 5 per death.
        other.m_6469_(DamageSources.get().m_269333_(hired), 1000);
        assertEquals(-10, ReputationSavedData.get(host.server()).getReputation(killer.m_20148_(), "italia"));

        AbstractRecruitEntity soldier = spawn(ModEntityTypes.RECRUIT.get(), 8104, 6000);
        soldier.setOwnerUUID(Optional.of(killer.m_20148_()));
        soldier.setAggroState(2);
        NpcEntity third = spawn(ModEntities.NPC.get(), 8105, 6000);
        third.setNationId("italia");
        // A recruit owned by the player makes the third kill, and the total reaches -15. Each of
        // the three ways costs the same 5.
        third.m_6469_(DamageSources.get().m_269333_(soldier), 1000);
        assertEquals(-15, ReputationSavedData.get(host.server()).getReputation(killer.m_20148_(), "italia"));
    }

    @Test
    void forbiddenWeaponsAndWarbandTrucesStopHits() {
        ServerPlayer first = host.addPlayer("H6First", false), second = host.addPlayer("H6Second", false);
        first.m_6021_(8200.5, 64, 6000.5);
        second.m_6021_(8201.5, 64, 6000.5);
        Pig pig = spawn(EntityType.f_20510_, 8200, 6001);
        // While a forbidden item is held, the hit on the pig is cancelled and its health stays
        // full.
        first.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("magistuarmory", "kettlehat"))));
        first.m_5706_(pig);
        assertEquals(pig.m_21233_(), pig.m_21223_());

        first.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        Team band = Mapmod.getTeamManager().createTeam("H6Truce", first.m_20148_());
        Mapmod.getTeamManager().forceAddMember(band.getId(), second.m_20148_());
        // With preventPvp set, a member's blow on a teammate does no damage. Clearing the flag
        // lets the next blow land.
        band.setPreventPvp(true);
        first.m_5706_(second);
        assertEquals(second.m_21233_(), second.m_21223_());
        band.setPreventPvp(false);
        // Zeroing this field lets the next blow land. The shield loop below resets it before each
        // of its hits in the same way.
        second.f_19802_ = 0;
        first.m_5706_(second);
        assertTrue(second.m_21223_() < second.m_21233_());

        // Hired troops of one warband do not take each other as targets under its truce flag.
        band.setPreventHiredFriendlyFire(true);
        AbstractRecruitEntity firstsMan = spawn(ModEntityTypes.RECRUIT.get(), 8202, 6001);
        firstsMan.setOwnerUUID(Optional.of(first.m_20148_()));
        firstsMan.m_6710_(second);
        // The target request is dropped outright, so the recruit ends up with no target at all.
        assertNull(firstsMan.m_5448_());
    }

    @Test
    void pilumThrowersLoosenTheirVolleyCavalryIsSpurredAndShieldsTireUnderBlows() {
        Pig target = spawn(EntityType.f_20510_, 8310, 6000);
        AbstractRecruitEntity thrower = spawn(ModEntityTypes.RECRUIT.get(), 8300, 6000);
        thrower.setAggroState(2);
        // The recruit is marked with a sidearm stack. After throwing, it must be holding that
        // sidearm again.
        PilumThrowerManager.mark(thrower, new ItemStack(Items.f_42386_));
        thrower.m_6710_(target);
        boolean thrown = false;
        // Polls for up to 30 ticks, stopping once any PilumEntity appears in the box spanning
        // thrower and target.
        for (int i = 0; i < 30 && !thrown; i++) {
            host.tick(1);
            thrown = !host.server().m_129783_().m_6443_(PilumEntity.class, new AABB(8290, 55, 5990, 8320, 80, 6010), p -> true).isEmpty();
        }
        assertTrue(thrown);
        assertTrue(thrower.m_21205_().m_150930_(Items.f_42386_), "the sidearm is back in hand");

        AbstractRecruitEntity rider = ModEntityTypes.RECRUIT.get().m_20615_(host.server().m_129783_());
        rider.m_6021_(8330, 64, 6000);
        // The mount is named in persistent data before the recruit is added to the level, so the
        // recruit already has a vehicle right after joining.
        rider.getPersistentData().m_128359_("LxRMount", "dragnlivestock:o_horse");
        host.server().m_129783_().m_7967_(rider);
        LivingEntity horse = (LivingEntity) rider.m_20202_();
        double pace = horse.m_21133_(Attributes.f_22279_);
        host.tick(1);
        // After one tick the mount's speed attribute must equal its joining value × 1.0875.
        assertEquals(pace * 1.0875, horse.m_21133_(Attributes.f_22279_), 1e-6, "cavalry mounts are spurred on");

        AbstractRecruitEntity guard = spawn(ModEntityTypes.RECRUIT.get(), 8350, 6000);
        guard.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModItems.CLIPEUS_RED.get()));
        guard.m_6672_(InteractionHand.OFF_HAND);
        Pig brute = spawn(EntityType.f_20510_, 8351, 6000);
        // Three blows of 2 damage while the guard raises its shield, each with the field reset so
        // none is skipped. Afterwards the guard is no longer using the shield, and its block flag
        // is off.
        for (int i = 0; i < 3; i++) {
            guard.f_19802_ = 0;
            guard.m_6469_(DamageSources.get().m_269333_(brute), 2);
        }
        assertFalse(guard.m_6117_(), "the guard is broken");
        assertFalse(guard.getShouldBlock());
    }

    @Test
    void banditsDieEmptyHandedAndAHirersNpcIsMourned() {
        ServerPlayer hirer = host.addPlayer("H6Hirer", false);
        hirer.m_6021_(6400.5, 64, 6000.5);
        ServerLevel level = hirer.m_284548_();
        Pig boar = EntityType.f_20510_.m_20615_(level);
        boar.m_6021_(6401, 64, 6000);
        level.m_7967_(boar);

        AbstractRecruitEntity bandit = ModEntityTypes.RECRUIT.get().m_20615_(level);
        bandit.m_6021_(6402, 64, 6000);
        bandit.m_20049_("nar_bandit");
        // The bandit carries an item in inventory slot 0, is tagged, and is added to the raider
        // team. After it dies and one tick passes, no item entity may lie in the box around it.
        bandit.getInventory().m_6836_(0, new ItemStack(Items.f_42386_));
        level.m_7967_(bandit);
        RaidManager.addToRaiderTeam(level, bandit);
        bandit.m_6469_(DamageSources.get().m_269333_(boar), 1000);
        host.tick(1);
        List<ItemEntity> loot = level.m_6443_(ItemEntity.class, new AABB(6395, 60, 5995, 6410, 70, 6005), i -> true);
        assertTrue(loot.isEmpty(), loot.toString());

        NpcEntity guard = ModEntities.NPC.get().m_20615_(level);
        guard.m_6021_(6403, 64, 6000);
        guard.setHiringPlayer(hirer.m_20148_());
        level.m_7967_(guard);
        // An NPC with a hiring player dies, and the hirer must receive the fallen-in-battle
        // message.
        guard.m_6469_(DamageSources.get().m_269333_(boar), 1000);
        assertTrue(heard(hirer, "has fallen in battle."));
    }

    @Test
    void recruitsLeaveNeutralLocalsAloneAndBanditsSpareEachOther() {
        ServerLevel level = host.server().m_129783_();
        AbstractRecruitEntity recruit = ModEntityTypes.RECRUIT.get().m_20615_(level);
        recruit.m_6021_(6500, 64, 6000);
        level.m_7967_(recruit);
        NpcEntity local = ModEntities.NPC.get().m_20615_(level);
        local.m_6021_(6502, 64, 6000);
        level.m_7967_(local);

        recruit.m_6710_(local);
        // A recruit with no owner refuses an NPC of no nation as a target. A 4-damage hit from the
        // recruit returns false and leaves health unchanged.
        assertNull(recruit.m_5448_());
        float health = local.m_21223_();
        assertFalse(local.m_6469_(DamageSources.get().m_269333_(recruit), 4));
        assertEquals(health, local.m_21223_());

        AbstractRecruitEntity other = ModEntityTypes.RECRUIT.get().m_20615_(level);
        other.m_6021_(6504, 64, 6000);
        level.m_7967_(other);
        recruit.m_20049_("nar_bandit");
        other.m_20049_("nar_bandit");
        // The tags are added after both recruits have spawned. Sharing the bandit tag still stops
        // one from taking the other as a target.
        recruit.m_6710_(other);
        assertNull(recruit.m_5448_());
    }
}
