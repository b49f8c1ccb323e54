/*
 * Applies equipment modifiers, read through ModifierHelper, to game behaviour from static Forge
 * event handlers. The modifiers affect main-hand attributes, break speed, melee knockback, damage
 * taken by armoured players, arrow stats, looting, player-head drops, durability, tooltips and
 * anvil reforging. Two kinds of state are shared across events. A headhunting flag is written to
 * an arrow's persistent data when it spawns and read back in onDrops when its victim dies. An
 * observed-damage tag on each stack lets every durability pass compare against the previous one.
 */
package me.cysano.nativesandromans.event;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import me.cysano.nativesandromans.item.ModifierScrollItem;
import me.cysano.nativesandromans.modifier.EquipmentModifier;
import me.cysano.nativesandromans.modifier.ModifierHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nativesandromans")
public final class ModifierEvents {
    private static final String ARROW_HEAD = "NARModifierHeadhunting";
    /**
     * This older key is only read, in onDrops; new arrows are tagged with ARROW_HEAD.
     */
    private static final String LEGACY_ARROW_HEAD = "LOTRModifierHeadhunting";
    /**
     * Item tag holding the damage value seen at the last durability check.
     */
    private static final String OBSERVED_DAMAGE = "NARObservedDamage";

    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent event) {
        // Only the main hand receives modifier attributes.
        if (event.getSlotType() != EquipmentSlot.MAINHAND) return;
        ItemStack stack = event.getItemStack();
        double damage = ModifierHelper.sum(stack, EquipmentModifier.Family.DAMAGE);
        if (damage != 0) {
            event.addModifier(Attributes.f_22281_, modifier("damage", damage, AttributeModifier.Operation.ADDITION));
        }
        // The speed product becomes a MULTIPLY_TOTAL fraction; for example, a product of 1.2 gives
        // +0.2.
        double speed = ModifierHelper.product(stack, EquipmentModifier.Family.MELEE_SPEED);
        if (speed != 1) {
            event.addModifier(Attributes.f_22283_, modifier("speed", speed - 1, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        double reach = ModifierHelper.product(stack, EquipmentModifier.Family.REACH);
        if (reach != 1) {
            // A reach product of 1.1 adds (0.1) * 3 = 0.3 reach.
            event.addModifier(ForgeMod.ENTITY_REACH.get(), modifier("reach", (reach - 1) * 3, AttributeModifier.Operation.ADDITION));
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        double factor = ModifierHelper.product(event.getEntity().m_21205_(), EquipmentModifier.Family.TOOL_SPEED);
        if (factor != 1) event.setNewSpeed((float) (event.getNewSpeed() * factor));
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        LivingEntity target = event.getEntity();
        if (source.m_7639_() instanceof LivingEntity attacker && source.m_7640_() == attacker) {
            ItemStack weapon = attacker.m_21205_();
            float extra = 0;
            if (extra != 0) event.setAmount(Math.max(0, event.getAmount() + extra));
            double knockback = ModifierHelper.sum(weapon, EquipmentModifier.Family.KNOCKBACK);
            // Each knockback point pushes 0.45 along the attacker-minus-target x and z offsets;
            // for example, 2 points give 0.9.
            if (knockback > 0) {
                target.m_147240_(knockback * 0.45, attacker.m_20185_() - target.m_20185_(), attacker.m_20189_() - target.m_20189_());
            }
        }
        if (target instanceof Player player) {
            int common = 0;
            int special = 0;
            for (ItemStack armor : player.m_6168_()) {
                // common drops each piece's fraction, while special truncates its running total
                // after each compound addition.
                common += (int) ModifierHelper.sum(armor, EquipmentModifier.Family.PROTECTION);
                if (source.m_269533_(DamageTypeTags.f_268745_)) special += ModifierHelper.sum(armor, EquipmentModifier.Family.FIRE_PROTECTION);
                if (source.m_269533_(DamageTypeTags.f_268549_)) special += ModifierHelper.sum(armor, EquipmentModifier.Family.FALL_PROTECTION);
                if (source.m_269533_(DamageTypeTags.f_268524_)) special += ModifierHelper.sum(armor, EquipmentModifier.Family.RANGED_PROTECTION);
            }
            // Each common point removes 4% and each matching special point removes 8%, within
            // 0.2..1.5. Example: common 5 plus special 2 gives 1 - 0.20 - 0.16 = 0.64. Negative
            // sums can raise the damage up to 1.5 times.
            float factor = clamp(1F - common * 0.04F - special * 0.08F, 0.2F, 1.5F);
            event.setAmount(event.getAmount() * factor);
        }
    }

    @SubscribeEvent
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        // Arrows loaded from disk are skipped, so the launcher's stats are added only once, when
        // the arrow first spawns.
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow) || !(arrow.m_19749_() instanceof LivingEntity owner)) return;
        ItemStack launcher = rangedWeapon(owner);
        if (launcher.m_41619_()) return;
        double factor = ModifierHelper.product(launcher, EquipmentModifier.Family.RANGED_DAMAGE);
        // Base damage is scaled by the launcher's product; for example, 2.0 × 1.25 = 2.5.
        arrow.m_36781_(arrow.m_36789_() * factor);
        // The modifier is added to the arrow's existing knockback.
        arrow.m_36735_(arrow.m_150123_() + (int) ModifierHelper.sum(launcher, EquipmentModifier.Family.RANGED_KNOCKBACK));
        CompoundTag data = arrow.getPersistentData();
        // The flag is written as true or false so that onDrops can read it when the arrow's victim
        // dies.
        data.m_128379_(ARROW_HEAD, ModifierHelper.has(launcher, EquipmentModifier.HEADHUNTING));
    }

    private static ItemStack rangedWeapon(LivingEntity entity) {
        // The main hand wins; the off hand is used only if the main hand is not ranged. Otherwise
        // the empty stack makes the caller return.
        if (ModifierHelper.isRanged(entity.m_21205_())) return entity.m_21205_();
        return ModifierHelper.isRanged(entity.m_21206_()) ? entity.m_21206_() : ItemStack.f_41583_;
    }

    @SubscribeEvent
    public static void onLooting(LootingLevelEvent event) {
        if (!(event.getDamageSource().m_7639_() instanceof LivingEntity attacker)) return;
        int extra = (int) ModifierHelper.sum(attacker.m_21205_(), EquipmentModifier.Family.LOOTING);
        // Only a positive truncated sum raises the looting level.
        if (extra > 0) event.setLootingLevel(event.getLootingLevel() + extra);
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        DamageSource source = event.getSource();
        if (!(event.getEntity() instanceof Player victim) || !(source.m_7639_() instanceof Player attacker)) return;
        // A head drops only when a player kills a player with a headhunting main-hand weapon, or
        // with an arrow tagged under either key.
        boolean heads = ModifierHelper.has(attacker.m_21205_(), EquipmentModifier.HEADHUNTING)
                || (source.m_7640_() instanceof AbstractArrow arrow && (arrow.getPersistentData().m_128471_(ARROW_HEAD)
                || arrow.getPersistentData().m_128471_(LEGACY_ARROW_HEAD)));
        if (!heads) return;
        ItemStack head = new ItemStack(Items.f_42680_);
        head.m_41784_().m_128359_("SkullOwner", victim.m_36316_().getName());
        event.getDrops().add(new ItemEntity(victim.m_9236_(), victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), head));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        // Running every other tick is enough because updateDurability compares against the stored
        // value, so damage taken over two ticks is still caught in one pass.
        if (event.player.f_19797_ % 2 != 0) return;
        updateDurability(event.player.m_21205_(), event.player);
        updateDurability(event.player.m_21206_(), event.player);
        for (ItemStack armor : event.player.m_150109_().f_35975_) updateDurability(armor, event.player);
    }

    private static void updateDurability(ItemStack stack, Player player) {
        double factor = ModifierHelper.product(stack, EquipmentModifier.Family.DURABILITY);
        // A factor of 1 or less, or a stack for which m_41763_ is false, is left alone and gets no
        // tag.
        if (factor <= 1 || !stack.m_41763_()) return;
        CompoundTag tag = stack.m_41784_();
        int current = stack.m_41773_();
        // An old-key value moves to the new key once and the old key is removed.
        if (!tag.m_128441_(OBSERVED_DAMAGE) && tag.m_128441_("LOTRObservedDamage")) {
            tag.m_128405_(OBSERVED_DAMAGE, tag.m_128451_("LOTRObservedDamage"));
            tag.m_128473_("LOTRObservedDamage");
        }
        // The first sighting only records a baseline; nothing is undone.
        if (!tag.m_128441_(OBSERVED_DAMAGE)) {
            tag.m_128405_(OBSERVED_DAMAGE, current);
            return;
        }
        int previous = tag.m_128451_(OBSERVED_DAMAGE);
        if (current > previous) {
            // Each new point of damage is undone with chance 1 - 1/factor.
            int prevented = 0;
            // Example: with factor 4 and 3 new points, each point is kept with probability 0.25,
            // so about 2.25 points are undone on average.
            for (int i = 0; i < current - previous; i++) {
                if (player.m_217043_().m_188500_() > 1.0D / factor) prevented++;
            }
            if (prevented > 0) stack.m_41721_(Math.max(0, current - prevented));
        }
        // The damage is stored after any undo, so undone points are not counted again next time.
        tag.m_128405_(OBSERVED_DAMAGE, stack.m_41773_());
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        List<EquipmentModifier> modifiers = ModifierHelper.get(event.getItemStack());
        if (!modifiers.isEmpty() && !event.getToolTip().isEmpty()) {
            String name = event.getToolTip().get(0).getString();
            // Prepending in reverse order leaves the first modifier leftmost; for example, Sharp
            // then Light on "Sword" gives "Sharp Light Sword".
            for (int i = modifiers.size() - 1; i >= 0; i--) name = modifiers.get(i).displayName + " " + name;
            // The original first line's style is kept on the renamed text.
            event.getToolTip().set(0, Component.m_237113_(name).m_130948_(event.getToolTip().get(0).m_7383_()));
        }
        for (EquipmentModifier modifier : modifiers) {
            event.getToolTip().add(Component.m_237113_(modifier.displayName + ": " + modifier.description)
                    .m_130940_(modifier.beneficial ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY));
        }
        if (ModifierHelper.canTakeAny(event.getItemStack())) {
            boolean armor = LivingEntity.m_147233_(event.getItemStack()).m_20743_() == EquipmentSlot.Type.ARMOR;
            event.getToolTip().add(Component.m_237113_("A smith can reforge this for coin").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        // Equipment on the left and a scroll on the right give the equipment with the scroll's
        // modifier, for 5 levels and the one scroll.
        EquipmentModifier modifier = event.getRight().m_41720_() instanceof ModifierScrollItem
                ? ModifierScrollItem.getModifier(event.getRight()) : null;
        if (modifier == null || !ModifierHelper.canApply(event.getLeft(), modifier)) return;
        ItemStack result = event.getLeft().m_41777_();
        // If ModifierHelper.add refuses, no output is set and the anvil offers nothing.
        if (!ModifierHelper.add(result, modifier)) return;
        event.setOutput(result);
        event.setCost(5);
        event.setMaterialCost(1);
    }

    private static AttributeModifier modifier(String key, double value, AttributeModifier.Operation operation) {
        // The name-based UUID is fixed for each key, so every call for the same key yields the
        // same id.
        UUID id = UUID.nameUUIDFromBytes(("nativesandromans:equipment_" + key).getBytes(StandardCharsets.UTF_8));
        return new AttributeModifier(id, "Equipment modifier " + key, value, operation);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

}
