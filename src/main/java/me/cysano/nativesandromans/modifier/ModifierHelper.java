/*
 * Reads, writes and rolls equipment modifiers kept as a list of string ids in an item stack's tag
 * data. Every reader goes through get, which also moves a list found under the LOTR-prefixed key
 * to the NAR key, so callers only ever write MODIFIERS. canApply classifies a stack as armour,
 * boots, ranged, tool or melee, and add, applyRandom, reforge and temper build on that check and
 * on the one-per-family rule in compatible. randomScroll and applyRandom share the same
 * cumulative-weight pick, and sum and product fold the values of one family for stat code.
 */
package me.cysano.nativesandromans.modifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.cysano.nativesandromans.item.ModifierScrollItem;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModifierHelper {
	private static final String MODIFIERS = "NARModifiers";
	private static final String RANDOMIZED = "NARRandomModifiersApplied";
	private static final String ADDED_SILK_TOUCH = "NARAddedSilkTouch";
	private static final String OBSERVED_DAMAGE = "NARObservedDamage";
	private static final String LEGACY_PREFIX = "LOTR";
	private static final String LEGACY_MODIFIERS = LEGACY_PREFIX + "Modifiers";
	private static final String LEGACY_RANDOMIZED = LEGACY_PREFIX + "RandomModifiersApplied";
	private static final String LEGACY_ADDED_SILK_TOUCH = LEGACY_PREFIX + "AddedSilkTouch";
	private static final String LEGACY_OBSERVED_DAMAGE = LEGACY_PREFIX + "ObservedDamage";

	private ModifierHelper() {
	}

	public static List<EquipmentModifier> get(ItemStack stack) {
		List<EquipmentModifier> result = new ArrayList<>();

		if (!stack.m_41782_())
			return result;

		CompoundTag nbt = stack.m_41783_();

		// Tag type 9 is a list and 8 a string, so a missing or differently typed NAR entry makes
		// the LOTR key the source.
		String key = nbt.m_128425_(MODIFIERS, 9) ? MODIFIERS : LEGACY_MODIFIERS;
		ListTag list = nbt.m_128437_(key, 8);
		// A non-empty LOTR list is copied to the NAR key and the old key removed, so the next call
		// reads the NAR key directly.
		if (key.equals(LEGACY_MODIFIERS) && !list.isEmpty()) {
			nbt.m_128365_(MODIFIERS, list.m_6426_());
			nbt.m_128473_(LEGACY_MODIFIERS);
		}

		for (int i = 0; i < list.size(); i++) {
			// Ids that byId does not resolve are skipped, so unknown entries stay in the tag but
			// are left out of the result.
			EquipmentModifier modifier = EquipmentModifier.byId(list.m_128778_(i));

			if (modifier != null)
				result.add(modifier);
		}

		return result;
	}

	public static boolean has(ItemStack stack, EquipmentModifier modifier) {
		return get(stack).contains(modifier);
	}

	/**
	 * Rejects the stack if the item type does not fit, the modifier is already present, or another
	 * modifier of its family is there.
	 */
	public static boolean add(ItemStack stack, EquipmentModifier modifier) {
		if (!canApply(stack, modifier) || has(stack, modifier) || !compatible(stack, modifier))
			return false;

		// Only modifiers without bypassLimit count toward the cap of three, so bypassing modifiers
		// can push the total above three.
		int normalCount = (int) get(stack).stream().filter(found -> !found.bypassLimit()).count();
		if (!modifier.bypassLimit() && normalCount >= 3)
			return false;

		ListTag list = stack.m_41784_().m_128437_(MODIFIERS, 8);
		list.add(StringTag.m_129297_(modifier.id));
		stack.m_41784_().m_128365_(MODIFIERS, list);

		// Silk touch is only added when the item lacks it, and the ADDED_SILK_TOUCH flag marks it
		// so reforge strips only an enchantment this code added.
		if (modifier == EquipmentModifier.TOOL_SILK && EnchantmentHelper.m_44843_(Enchantments.f_44985_, stack) == 0) {
			stack.m_41663_(Enchantments.f_44985_, 1);
			stack.m_41784_().m_128379_(ADDED_SILK_TOUCH, true);
		}

		return true;
	}

	public static boolean compatible(ItemStack stack, EquipmentModifier candidate) {
		for (EquipmentModifier owned : get(stack)) {
			// At most one modifier per family, so different strengths of the same family can never
			// stack.
			if (owned.family == candidate.family)
				return false;
		}

		return true;
	}

	public static boolean canApply(ItemStack stack, EquipmentModifier modifier) {
		if (stack.m_41619_() || stack.m_41720_() instanceof ModifierScrollItem)
			return false;

		EquipmentSlot slot = LivingEntity.m_147233_(stack);
		// Anything giving armour in its natural slot counts as armour, even if that slot is not an
		// armour slot.
		boolean armour = slot.m_20743_() == EquipmentSlot.Type.ARMOR || stack.m_41638_(slot).containsKey(Attributes.f_22284_);
		boolean boots = slot == EquipmentSlot.FEET;
		boolean ranged = isRanged(stack);
		boolean tool = isTool(stack);
		// Melee excludes armour and ranged items, and also takes in any breakable main-hand item
		// whose name is not a utility name. Because "axe" is in the melee names, a pickaxe counts
		// as both tool and melee.
		boolean weapon = !armour && !ranged && (stack.m_41638_(EquipmentSlot.MAINHAND).containsKey(Attributes.f_22281_)
				|| hasMeleeName(stack) || (stack.m_41763_() && slot == EquipmentSlot.MAINHAND && !isUtilityName(stack)));

		return switch (modifier.type) {
			case ARMOR -> armour;
			case FEET -> boots;
			case RANGED -> ranged;
			case TOOL -> tool;
			case MELEE -> weapon;
			case MELEE_OR_RANGED -> weapon || ranged;
			case TOOL_OR_MELEE -> tool || weapon;
			case BREAKABLE -> stack.m_41763_();
		};
	}

	public static boolean isRanged(ItemStack stack) {
		if (stack.m_41720_() instanceof ProjectileWeaponItem)
			return true;

		// "bowl" is removed first so that an id like "modid:stone_bowl" does not match "bow".
		String name = itemName(stack).replace("bowl", "");
		return containsAny(name, "bow", "crossbow", "longbow", "shortbow", "musket", "rifle", "pistol", "firearm", "blowgun", "sling", "arquebus", "javelin");
	}

	private static boolean isTool(ItemStack stack) {
		if (stack.m_41720_() instanceof DiggerItem || stack.m_41720_() instanceof ShearsItem)
			return true;

		return stack.canPerformAction(ToolActions.AXE_DIG) || stack.canPerformAction(ToolActions.PICKAXE_DIG)
				|| stack.canPerformAction(ToolActions.SHOVEL_DIG) || stack.canPerformAction(ToolActions.HOE_DIG)
				|| stack.canPerformAction(ToolActions.SHEARS_DIG)
				|| containsAny(itemName(stack), "pickaxe", "shovel", "spade", "hatchet", "mattock", "sickle");
	}

	private static boolean hasMeleeName(ItemStack stack) {
		return containsAny(itemName(stack), "sword", "axe", "spear", "lance", "dagger", "knife", "mace", "hammer", "club",
				"halberd", "glaive", "pike", "rapier", "sabre", "saber", "katana", "scythe", "trident", "tomahawk", "warpick", "flail", "polearm");
	}

	private static boolean isUtilityName(ItemStack stack) {
		return stack.m_41720_() instanceof ShieldItem || containsAny(itemName(stack), "fishing_rod", "shears", "brush",
				"flint_and_steel", "carrot_on_a_stick", "warped_fungus_on_a_stick", "shield");
	}

	private static String itemName(ItemStack stack) {
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		// The lower-cased registry id and class simple name are joined, so a name keyword matches
		// in either part. An unregistered item contributes only its class name.
		return ((id == null ? "" : id.toString()) + " " + stack.m_41720_().getClass().getSimpleName()).toLowerCase(Locale.ROOT);
	}

	private static boolean containsAny(String value, String... needles) {
		for (String needle : needles) {
			// Plain substring search, so short needles also match inside longer words.
			if (value.contains(needle))
				return true;
		}

		return false;
	}

	public static ItemStack scroll(EquipmentModifier modifier) {
		ItemStack stack = new ItemStack(ModItems.MODIFIER_SCROLL.get());
		ModifierScrollItem.setModifier(stack, modifier);
		return stack;
	}

	public static ItemStack randomScroll(RandomSource random) {
		List<EquipmentModifier> scrolls = EquipmentModifier.scrolls();
		// Each scroll's weight is flattened by skilfulWeight. The pick subtracts weights from a
		// roll in [0, total) until the roll drops below zero. With weights 100 and 300, a roll of
		// 250 gives 150 after the first and falls below zero at the second.
		int total = scrolls.stream().mapToInt(ModifierHelper::skilfulWeight).sum();
		int roll = random.m_188503_(Math.max(1, total));

		for (EquipmentModifier modifier : scrolls) {
			roll -= skilfulWeight(modifier);

			if (roll < 0)
				return scroll(modifier);
		}

		// Reached only if no weight brings the roll below zero.
		return scroll(scrolls.get(0));
	}

	private static int skilfulWeight(EquipmentModifier modifier) {
		// Weight to the power 0.3 compresses differences. Weight 1 gives 100, 8 gives 187 and 27
		// gives 269, never below 1.
		return Math.max(1, (int) Math.round(Math.pow(modifier.weight, 0.3D) * 100.0D));
	}

	public static void applyRandom(ItemStack stack, RandomSource random, boolean skilful) {
		applyRandom(stack, random, skilful, null);
	}

	/**
	 * Rolls the modifiers an item starts with.
	 *
	 * @param focus when non-null the roll is biased towards that family and at least one modifier is
	 *              rolled.
	 */
	public static void applyRandom(ItemStack stack, RandomSource random, boolean skilful, EquipmentModifier.Family focus) {
		CompoundTag nbt = stack.m_41784_();
		if (nbt.m_128471_(LEGACY_RANDOMIZED)) {
			nbt.m_128379_(RANDOMIZED, true);
			nbt.m_128473_(LEGACY_RANDOMIZED);
		}

		// RANDOMIZED is set before rolling, so later calls leave an already rolled stack alone
		// even when the roll gave nothing.
		if (!canTakeAny(stack) || nbt.m_128471_(RANDOMIZED))
			return;

		nbt.m_128379_(RANDOMIZED, true);
		nbt.m_128473_(LEGACY_RANDOMIZED);

		float countRoll = random.m_188501_();
		// Skilful: 15% two, 65% one, 20% none. Otherwise: 10% two, 55% one, 35% none.
		int count = skilful
				? (countRoll < 0.15F ? 2 : countRoll < 0.8F ? 1 : 0)
				: (countRoll < 0.1F ? 2 : countRoll < 0.65F ? 1 : 0);
		if (focus != null)
			count = Math.max(count, 1);

		for (int attempt = 0; attempt < count; attempt++) {
			boolean guaranteed = focus != null && attempt == 0;
			List<EquipmentModifier> candidates = new ArrayList<>();
			int total = 0;

			for (EquipmentModifier modifier : EquipmentModifier.values()) {
				// compatible is checked again on each pass, so a second attempt cannot pick the
				// family added by the first.
				if (modifier.weight <= 0 || (modifier.skilful && !skilful) || !canApply(stack, modifier) || !compatible(stack, modifier))
					continue;
				// A guaranteed modifier comes from the focused family and is never a downgrade.
				if (guaranteed && (modifier.family != focus || !modifier.beneficial))
					continue;

				candidates.add(modifier);
				total += focusedWeight(modifier, focus);
			}

			// A non-guaranteed attempt with no candidates ends the whole roll, since later
			// attempts would see the same or fewer options.
			if (candidates.isEmpty()) {
				if (!guaranteed)
					return;
				// Nothing in the focused family fits this item - roll this one again without the bias.
				attempt--;
				// Clearing focus makes the repeated attempt unguaranteed and drops the focus bonus
				// in focusedWeight, so this branch runs at most once.
				focus = null;
				continue;
			}
			int roll = random.m_188503_(total);

			for (EquipmentModifier modifier : candidates) {
				roll -= focusedWeight(modifier, focus);

				if (roll < 0) {
					add(stack, modifier);
					break;
				}
			}
		}
	}

	/**
	 * Weights a modifier for a roll: downsides are made rarer and positives of the focused family
	 * more likely.
	 */
	private static int focusedWeight(EquipmentModifier modifier, EquipmentModifier.Family focus) {
		// Weight 4 gives 400. A downside drops to 60 (15%), and a positive of the focused family
		// rises to 2400.
		int weight = modifier.weight * 100;
		if (!modifier.beneficial)
			weight = Math.max(1, (int) (weight * 0.15F));
		if (focus != null && modifier.family == focus && modifier.beneficial)
			weight *= 6;

		return weight;
	}

	public static boolean reforge(ItemStack stack, RandomSource random) {
		return reforge(stack, random, null);
	}

	/**
	 * Strips every modifier, repairs the item and rolls a fresh set.
	 */
	public static boolean reforge(ItemStack stack, RandomSource random, EquipmentModifier.Family focus) {
		// Refuses items no rollable modifier fits, before anything on the stack is changed.
		if (!canTakeAny(stack))
			return false;

		// Silk touch added by a modifier goes away with it.
		if (stack.m_41782_() && (stack.m_41783_().m_128471_(ADDED_SILK_TOUCH) || stack.m_41783_().m_128471_(LEGACY_ADDED_SILK_TOUCH))) {
			Map<Enchantment, Integer> enchantments = new HashMap<>(EnchantmentHelper.m_44831_(stack));
			enchantments.remove(Enchantments.f_44985_);
			EnchantmentHelper.m_44865_(enchantments, stack);
		}

		// Removing RANDOMIZED and its LOTR twin is what lets the applyRandom call below roll
		// again. Both key sets are cleared so no stale LOTR data is migrated back later.
		stack.m_41784_().m_128473_(MODIFIERS);
		stack.m_41784_().m_128473_(LEGACY_MODIFIERS);
		stack.m_41784_().m_128473_(RANDOMIZED);
		stack.m_41784_().m_128473_(LEGACY_RANDOMIZED);
		stack.m_41784_().m_128473_(ADDED_SILK_TOUCH);
		stack.m_41784_().m_128473_(LEGACY_ADDED_SILK_TOUCH);
		stack.m_41784_().m_128473_(OBSERVED_DAMAGE);
		stack.m_41784_().m_128473_(LEGACY_OBSERVED_DAMAGE);
		if (stack.m_41763_())
			stack.m_41721_(0);

		// Reforging always rolls as skilful, with the higher odds for one or two modifiers.
		applyRandom(stack, random, true, focus);
		return true;
	}

	/**
	 * The modifier with the next higher value in the same family and of the same kind as the given
	 * one, if there is one.
	 */
	public static EquipmentModifier temperTarget(EquipmentModifier mark) {
		EquipmentModifier best = null;

		for (EquipmentModifier candidate : EquipmentModifier.values()) {
			// Same family and same beneficial flag, and only rollable entries. Among strictly
			// higher values the smallest wins: with values 0.05, 0.1 and 0.15, a mark of 0.05
			// yields 0.1. Equal values are skipped.
			if (candidate.family != mark.family || candidate.beneficial != mark.beneficial || candidate.weight <= 0)
				continue;
			if (candidate.value <= mark.value)
				continue;
			if (best == null || candidate.value < best.value)
				best = candidate;
		}

		return best;
	}

	/**
	 * Replaces a modifier with the next one up in its family. A negative with nowhere higher to go is
	 * removed instead.
	 *
	 * @return false when the modifier is absent, or is a positive that has nowhere higher to go
	 */
	public static boolean temper(ItemStack stack, EquipmentModifier mark) {
		List<EquipmentModifier> modifiers = get(stack);
		if (!modifiers.contains(mark))
			return false;

		EquipmentModifier target = temperTarget(mark);
		// Negatives without a target fall through and are simply dropped from the rebuilt list.
		if (mark.beneficial && target == null)
			return false;

		// The list is rebuilt from get's result, so unknown ids are not copied, and the target
		// goes at the end.
		ListTag list = new ListTag();
		for (EquipmentModifier owned : modifiers) {
			if (owned != mark)
				list.add(StringTag.m_129297_(owned.id));
		}

		if (target != null)
			list.add(StringTag.m_129297_(target.id));

		stack.m_41784_().m_128365_(MODIFIERS, list);
		return true;
	}

	/**
	 * The families with a rollable positive modifier this item could take.
	 */
	public static List<EquipmentModifier.Family> focusOptions(ItemStack stack) {
		List<EquipmentModifier.Family> options = new ArrayList<>();

		for (EquipmentModifier modifier : EquipmentModifier.values()) {
			// Only compatibility with the item type is checked here, not with modifiers already on
			// the stack.
			if (modifier.weight <= 0 || !modifier.beneficial || !canApply(stack, modifier))
				continue;

			if (!options.contains(modifier.family))
				options.add(modifier.family);
		}

		return options;
	}

	/**
	 * Whether any rollable modifier could be applied to this item.
	 */
	public static boolean canTakeAny(ItemStack stack) {
		for (EquipmentModifier modifier : EquipmentModifier.values()) {
			// Downsides count too, so this is true for any item type that fits at least one
			// rollable modifier.
			if (modifier.weight > 0 && canApply(stack, modifier))
				return true;
		}

		return false;
	}

	public static double sum(ItemStack stack, EquipmentModifier.Family family) {
		// A family with no modifiers on the stack sums to 0.
		return get(stack).stream().filter(modifier -> modifier.family == family).mapToDouble(modifier -> modifier.value).sum();
	}

	public static double product(ItemStack stack, EquipmentModifier.Family family) {
		// Starting from 1.0, a family with no modifiers on the stack gives 1.0, so callers can
		// scale by the result unchanged.
		return get(stack).stream().filter(modifier -> modifier.family == family).mapToDouble(modifier -> modifier.value).reduce(1.0D, (left, right) -> left * right);
	}
}
