/*
 * Tests equipment marks added through ModifierHelper. It checks attribute bonuses from the held
 * weapon, dig speed, damage reduction from armour marks, looting and head drops, arrow damage and
 * knockback taken from the bow, durability, tooltip lines, and adding a mark from a scroll in an
 * anvil. Most tests first read a value with the plain item, then again with the marked item, and
 * assert the difference or ratio. Players stand at z 6000 at separate x positions from 6000 to
 * 6030.
 */
package me.cysano.nativesandromans.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Runner;
import me.cysano.nativesandromans.modifier.EquipmentModifier;
import me.cysano.nativesandromans.modifier.ModifierHelper;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import org.junit.jupiter.api.Test;

class ModifierEventsTest {
    private static final Runner host = Runner.boot();

    /**
     * Adds each modifier in order and fails the test at once if add refuses one, for example
     * because it does not fit the item.
     */
    private static ItemStack marked(net.minecraft.world.item.Item item, EquipmentModifier... modifiers) {
        ItemStack stack = new ItemStack(item);
        for (EquipmentModifier modifier : modifiers) assertTrue(ModifierHelper.add(stack, modifier));
        return stack;
    }

    private static ServerPlayer player(String name, double x) {
        ServerPlayer player = host.addPlayer(name, false);
        player.m_6021_(x, 64, 6000);
        return player;
    }

    @Test
    void forgeMarksOnTheHeldWeaponRaiseDamageSpeedReachAndDigSpeed() {
        ServerPlayer smith = player("H6Marks", 6000);
        smith.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
        // One tick lets the main-hand change feed into the attributes before the baseline is read.
        // The marked item gets the same tick below.
        host.tick(1);
        double damage = smith.m_21133_(Attributes.f_22281_), speed = smith.m_21133_(Attributes.f_22283_);
        double reach = smith.m_21133_(ForgeMod.ENTITY_REACH.get());

        smith.m_8061_(EquipmentSlot.MAINHAND, marked(Items.f_42386_, EquipmentModifier.STRONG_2,
                EquipmentModifier.MELEE_SPEED_1, EquipmentModifier.MELEE_REACH_1));
        host.tick(1);

        // STRONG_2 adds a flat 1 damage, MELEE_SPEED_1 multiplies attack speed by 1.25, and
        // MELEE_REACH_1 adds 0.75 reach.
        assertEquals(damage + 1, smith.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(speed * 1.25, smith.m_21133_(Attributes.f_22283_), 1e-6);
        assertEquals(reach + 0.75, smith.m_21133_(ForgeMod.ENTITY_REACH.get()), 1e-6);

        smith.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42427_));
        float plain = smith.getDigSpeed(Blocks.f_50652_.m_49966_(), smith.m_20183_());
        smith.m_8061_(EquipmentSlot.MAINHAND, marked(Items.f_42427_, EquipmentModifier.TOOL_SPEED_2));
        // TOOL_SPEED_2 doubles dig speed on stone. The value is read straight after the swap, with
        // no tick.
        assertEquals(plain * 2, smith.getDigSpeed(Blocks.f_50652_.m_49966_(), smith.m_20183_()), 1e-6);
    }

    @Test
    void aHeadhuntersKillDropsTheVictimsHeadAndArmourMarksSoftenHits() {
        ServerPlayer hunter = player("H6Hunter", 6010), victim = player("H6Victim", 6011);
        ServerLevel level = hunter.m_284548_();
        Pig pig = EntityType.f_20510_.m_20615_(level);
        pig.m_6021_(6012, 64, 6000);
        level.m_7967_(pig);

        victim.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.HOPEWELL_CHESTPLATE.get()));
        victim.m_21153_(20);
        victim.m_6469_(DamageSources.get().m_269333_(pig), 10);
        // The baseline loss is from 10 damage at 20 health while wearing the plain chestplate.
        float plainLoss = 20 - victim.m_21223_();
        victim.m_8061_(EquipmentSlot.CHEST, marked(ModItems.HOPEWELL_CHESTPLATE.get(), EquipmentModifier.PROTECT_2));
        victim.m_21153_(20);
        // Without this reset, the second hit straight after the first could be skipped, and
        // markedLoss would not measure the mark.
        victim.f_19802_ = 0;
        victim.m_6469_(DamageSources.get().m_269333_(pig), 10);
        float markedLoss = 20 - victim.m_21223_();
        // PROTECT_2 must lower the loss, but by less than 15%. The message records a 0.08 cut
        // before armour applies.
        assertTrue(markedLoss < plainLoss && markedLoss > plainLoss * 0.85F, "2 protection points take 8% off before armour");

        hunter.m_8061_(EquipmentSlot.MAINHAND, marked(Items.f_42386_, EquipmentModifier.HEADHUNTING, EquipmentModifier.LOOTING_2));
        // The looting event is posted straight to the Forge bus with a starting level of 0.
        // LOOTING_2 on the killer's weapon must raise it to 2.
        LootingLevelEvent looting = new LootingLevelEvent(pig, DamageSources.get().m_269075_(hunter), 0);
        MinecraftForge.EVENT_BUS.post(looting);
        assertEquals(2, looting.getLootingLevel());

        // At 1 health one hit kills the victim. HEADHUNTING must then drop exactly one item of
        // this kind, whose SkullOwner tag holds the victim's name.
        victim.m_21153_(1);
        victim.f_19802_ = 0;
        hunter.m_5706_(victim);

        List<ItemEntity> heads = level.m_6443_(ItemEntity.class, new AABB(6000, 60, 5990, 6020, 70, 6010),
                item -> item.m_32055_().m_150930_(Items.f_42680_));
        assertEquals(1, heads.size());
        assertEquals("H6Victim", heads.get(0).m_32055_().m_41783_().m_128461_("SkullOwner"));
    }

    @Test
    void arrowsTakeTheBowsMarksAndMarkedGearWearsSlower() {
        ServerPlayer archer = player("H6Archer", 6020);
        archer.m_8061_(EquipmentSlot.MAINHAND, marked(Items.f_42411_, EquipmentModifier.RANGED_STRONG_2,
                EquipmentModifier.RANGED_KNOCKBACK_2));
        Arrow arrow = new Arrow(archer.m_9236_(), archer);
        // The base damage is read before the arrow is added to the level, because the bow's marks
        // are applied when it joins.
        double base = arrow.m_36789_();
        arrow.m_36735_(1); // what a bow with Punch I gives its arrow
        archer.m_9236_().m_7967_(arrow);
        // RANGED_STRONG_2 multiplies damage by 1.2. RANGED_KNOCKBACK_2 adds 2 to the 1 already
        // set, giving 3.
        assertEquals(base * 1.2, arrow.m_36789_(), 1e-6);
        assertEquals(3, arrow.m_150123_());
        // The bow carries no headhunting mark, so the arrow must not carry that flag.
        assertFalse(arrow.getPersistentData().m_128471_("NARModifierHeadhunting"));

        ItemStack axe = marked(Items.f_42386_, EquipmentModifier.DURABLE_3);
        archer.m_8061_(EquipmentSlot.MAINHAND, axe);
        host.tick(2);
        // The damage is set to 100 between ticks. DURABLE_3 must take back part of this new wear
        // within the next 2 ticks.
        axe.m_41721_(100);
        host.tick(2);
        assertTrue(axe.m_41773_() < 100, "about half of the new wear is undone at x2 durability");
    }

    @Test
    void tooltipsNameTheMarksAndOfferReforging() {
        ItemStack axe = marked(Items.f_42386_, EquipmentModifier.STRONG_2);
        // The first tooltip line is the item name with the mark's word in front. The mark's effect
        // and the reforging offer follow as lines of their own.
        List<String> lines = axe.m_41651_(host.player(), TooltipFlag.f_256752_).stream().map(c -> c.getString()).toList();
        assertTrue(lines.get(0).startsWith("Keen "), lines.get(0));
        assertTrue(lines.contains("Keen: +1 melee damage"), lines.toString());
        assertTrue(lines.contains("A smith can reforge this for coin"), lines.toString());
    }

    @Test
    void aScrollOnEquipmentInAnAnvilGivesTheMarkForLevels() {
        ServerPlayer smith = player("H6Anvil", 6030);
        // The smith starts with 7 levels. The PROTECT_1 scroll does not fit an axe, so the output
        // slot stays empty.
        smith.f_36078_ = 7;
        AnvilMenu anvil = new AnvilMenu(1, smith.m_150109_());
        anvil.m_38853_(0).m_5852_(new ItemStack(Items.f_42386_));
        anvil.m_38853_(1).m_5852_(ModifierHelper.scroll(EquipmentModifier.PROTECT_1));
        assertTrue(anvil.m_38853_(2).m_7993_().m_41619_(), "an armour scroll does not fit an axe");

        anvil.m_38853_(1).m_5852_(ModifierHelper.scroll(EquipmentModifier.STRONG_3));
        // Taking the output with STRONG_3 gives the marked axe, costs 5 levels (7 down to 2) and
        // empties both input slots.
        anvil.m_150399_(2, 0, ClickType.PICKUP, smith);

        assertTrue(ModifierHelper.has(anvil.m_142621_(), EquipmentModifier.STRONG_3));
        assertEquals(2, smith.f_36078_);
        assertTrue(anvil.m_38853_(0).m_7993_().m_41619_());
        assertTrue(anvil.m_38853_(1).m_7993_().m_41619_());
    }
}
