/*
 * Tests thrown weapons on a server booted once for the class: a player's tomahawk that hits a pig
 * or sticks in the ground, and a recruit marked as a pilum thrower that throws at a standing
 * target and then at a walking one. Each test works at its own x coordinate (10000, 10020, 10040),
 * so the entity searches in one test do not pick up projectiles left by another. The helpers place
 * a pig, or a player at z 0.5 with targets ahead at larger z. throwTomahawk uses the stack from
 * the main hand and returns the one TomahawkEntity it produced.
 */
package me.cysano.nativesandromans.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;
import host.Runner;
import me.cysano.nativesandromans.manager.PilumThrowerManager;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class ProjectileTest {
    /**
     * One booted Runner is shared by every test in the class, and its world persists between
     * tests, so each test picks new player names and distant coordinates.
     */
    private static final Runner host = Runner.boot();

    private static Pig pig(ServerLevel level, double x, double z) {
        Pig pig = EntityType.f_20510_.m_20615_(level);
        pig.m_6034_(x, 64, z);
        level.m_7967_(pig);
        return pig;
    }

    /**
     * Both angles are set to zero so the throw leaves in a known direction. Tests that need the
     * aim tilted change the second angle afterwards.
     */
    private static ServerPlayer thrower(String name, double x) {
        ServerPlayer player = host.addPlayer(name, false);
        player.m_6021_(x, 64, 0.5);
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        return player;
    }

    /**
     * Uses the stack through the player's game-mode handler, as a right-click would, then demands
     * an empty hand and exactly one tomahawk within 3 blocks of the player's box. A tomahawk left
     * nearby by an earlier throw would make the count 2, which is why each test throws from its
     * own spot.
     */
    private static TomahawkEntity throwTomahawk(ServerPlayer player, ItemStack tomahawk) {
        player.m_21008_(InteractionHand.MAIN_HAND, tomahawk);
        player.f_8941_.m_6261_(player, player.m_284548_(), tomahawk, InteractionHand.MAIN_HAND);
        assertTrue(player.m_21120_(InteractionHand.MAIN_HAND).m_41619_(), "the thrown tomahawk leaves the hand");
        List<TomahawkEntity> thrown = player.m_284548_().m_6443_(TomahawkEntity.class, player.m_20191_().m_82400_(3), e -> true);
        assertEquals(1, thrown.size());
        return thrown.get(0);
    }

    @Test
    void aThrownTomahawkHitsForItsDamageAndDropsToBePickedUp() {
        ServerPlayer player = thrower("Hurler", 10000.5);
        // A tilt of 10 keeps the flight low enough to meet the pig six blocks ahead. The ground
        // test below uses 60 to drive the tomahawk into the ground instead.
        player.m_146926_(10.0F);
        Pig pig = pig(player.m_284548_(), 10000.5, 6.5);
        ItemStack flaming = new ItemStack(ModItems.TOMAHAWK.get());
        // This enchantment is what the first assertion checks as setting the pig on fire.
        flaming.m_41663_(Enchantments.f_44990_, 1);
        throwTomahawk(player, flaming);
        host.tick(5);
        assertTrue(pig.m_20094_() > 0, "flame sets its victim alight");
        // The pig must lose at least 9 health: 3.3 damage scaled by speed 3 gives 9.9, and the
        // lower bound leaves room for rounding.
        assertTrue(pig.m_21223_() <= pig.m_21233_() - 9.0F, "3.3 damage at speed 3: " + pig.m_21223_());
        // The search box is the pig's box grown by 2, so the dropped tomahawk must land beside its
        // victim, not back at the thrower.
        List<ItemEntity> dropped = player.m_284548_().m_6443_(ItemEntity.class, pig.m_20191_().m_82400_(2), e -> true);
        assertTrue(dropped.stream().anyMatch(d -> d.m_32055_().m_150930_(ModItems.TOMAHAWK.get())), "the tomahawk falls by its victim");
    }

    @Test
    void aTomahawkThrownIntoTheGroundSticksAndIsPickedUpAgain() {
        ServerPlayer player = thrower("Woodsman", 10020.5);
        player.m_146926_(60.0F);
        TomahawkEntity tomahawk = throwTomahawk(player, new ItemStack(ModItems.TOMAHAWK.get()));
        host.tick(5);
        assertTrue(tomahawk.isEmbedded());
        // Moving the player onto the embedded tomahawk's x and z lets the pickup happen during the
        // next 10 ticks. The tomahawk entity must then be gone and its item in the player's
        // inventory.
        player.m_6021_(tomahawk.m_20185_(), 64, tomahawk.m_20189_());
        host.tick(10);
        assertTrue(tomahawk.m_213877_());
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.TOMAHAWK.get())));
    }

    @Test
    void aPilumThrowerRecruitThrowsAtItsTargetAndThePilumHitsOnce() {
        ServerLevel level = host.server().m_129783_();
        AbstractRecruitEntity recruit = ModEntityTypes.RECRUIT.get().m_20615_(level);
        recruit.m_6034_(10040.5, 64, 0.5);
        level.m_7967_(recruit);
        PilumThrowerManager.mark(recruit);
        recruit.setAggroState(1);
        ServerPlayer enemy = thrower("Barbarian", 10040.5);
        enemy.m_6021_(10040.5, 64, 8.5);
        recruit.m_6710_(enemy);
        // The loop ticks at most 40 times and stops on the first tick the enemy's health drops, so
        // the check below reads health right after the first strike.
        for (int i = 0; i < 40 && enemy.m_21223_() == enemy.m_21233_(); i++) host.tick(1);
        // The expected loss is 5.5 × 2 = 11, with a tolerance of 1. A second pilum strike would
        // push the loss well past that band, which is what "hits once" means here.
        assertEquals(enemy.m_21233_() - 11.0F, enemy.m_21223_(), 1.0F, "the pilum struck for 5.5 at speed 2");
        // No PilumEntity may remain within 30 blocks of the recruit once it has struck.
        assertTrue(level.m_6443_(PilumEntity.class, new AABB(recruit.m_20183_()).m_82400_(30), e -> true).isEmpty(), "and is gone");
        assertTrue(recruit.m_21205_().m_150930_(ModItems.MAINZ_GLADIUS.get()), "the recruit draws its gladius again");

        // The second target stands 19 blocks off in z (19.5 against 0.5) and is sent walking along
        // x. The pilum therefore has to be aimed ahead of the raider's motion to connect.
        AbstractRecruitEntity raider = ModEntityTypes.RECRUIT.get().m_20615_(level);
        raider.m_6034_(10032.5, 64, 19.5);
        level.m_7967_(raider);
        raider.m_21573_().m_26519_(10060.5, 64, 19.5, 1.0);
        // The recruit is marked again because after its first throw it went back to holding its
        // gladius.
        PilumThrowerManager.mark(recruit);
        recruit.m_6710_(raider);
        for (int i = 0; i < 40 && raider.m_21223_() == raider.m_21233_(); i++) host.tick(1);
        assertTrue(raider.m_21223_() < raider.m_21233_(), "a pilum led by the raider's motion hits it walking across 19 blocks off");
    }
}
