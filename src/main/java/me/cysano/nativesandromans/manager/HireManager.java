/*
 * Sells troops and workers from captain or foreman NPCs and maintains the recruits they produce.
 * hire checks the shop role, the m_20270_ range, the offer index, reputation and, for a legion,
 * free recruit slots, then takes coins and spawns either one unit or an 80-unit formation through
 * spawnRecruit, refunding the coins when spawning fails. spawnRecruit creates the entity, places
 * it relative to the captain, tags it with its nation, equips it from per-nation loadout tables
 * and hands it to Recruits with a command group. Item ids are looked up in the Forge item
 * registry, and an unregistered id throws IllegalStateException, which spawnRecruit turns into a
 * null result. The public helpers serve units after hiring: mount tags and a speed modifier, rules
 * for protecting local NPCs, group repair, a shield swap and outpost loot pools built from the
 * same loadout tables.
 */
package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;
import com.talhanation.recruits.world.RecruitsGroup;
import com.talhanation.workers.entities.AnimalFarmerEntity;
import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.CookEntity;
import com.talhanation.workers.entities.CourierEntity;
import com.talhanation.workers.entities.FarmerEntity;
import com.talhanation.workers.entities.FishermanEntity;
import com.talhanation.workers.entities.LumberjackEntity;
import com.talhanation.workers.entities.MerchantEntity;
import com.talhanation.workers.entities.MinerEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import me.cysano.nativesandromans.client.RecruitSkins;
import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.NationEquipment;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NationShieldHeraldry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.RecruitTargetRules;
import me.cysano.nativesandromans.data.save.CareerSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only holder; the private constructor below blocks instances, and no member keeps state
 * between calls, since all state lives in entity tags and the Recruits managers.
 */
public final class HireManager {
    /**
     * Must equal the size of the formation built in hireLegion (60 + 10 + 8 + 1 + 1 = 80); the
     * chat text in hire and hireLegion also hard-codes 80.
     */
    public static final int LEGION_SIZE = 80;
    /**
     * Boolean tag written by markCaptainIssued and read by isCaptainIssued, marking units whose
     * gear came from this class.
     */
    private static final String CAPTAIN_ISSUED_TAG = "NativesAndRomansCaptainIssued";
    /**
     * Nation id string written at spawn; resolveRecruitNation reads it and backfills it from the
     * owner's nation when it is blank.
     */
    private static final String RECRUIT_NATION_TAG = "NativesAndRomansNation";
    /**
     * Upper bound, inclusive, on the tick gap checked by commanderRecentlyAttacked; at the
     * standard 20 ticks per second, 200 ticks is ten seconds.
     */
    private static final int COMMANDER_PROVOCATION_TICKS = 200;
    /**
     * A fixed UUID lets maintainCavalrySpeed find its own modifier on a mount and replace it
     * instead of stacking a new copy on every call.
     */
    private static final java.util.UUID CAVALRY_SPEED_MODIFIER_ID = java.util.UUID.fromString("3d7b347f-a615-46df-a585-7f2e3cbd50fd");
    /**
     * Added as MULTIPLY_TOTAL, so the mount's final movement value is multiplied by 1 + 0.0875;
     * for example 0.2 becomes 0.2175.
     */
    private static final double CAVALRY_SPEED_BONUS = 0.0875D;
    /**
     * Pool that diversifyLoadout picks from for Italian equites and cataphracts;
     * restoreInfantryScutum tests the same five shields through ModItems, so both lists have to
     * name the same items.
     */
    private static final String[] ITALIAN_CAVALRY_SHIELDS = {
            "nativesandromans:clipeus_red",
            "nativesandromans:clipeus_black",
            "nativesandromans:clipeus_classis_romana",
            "nativesandromans:clipeus_green",
            "nativesandromans:clipeus_red_centurio"
    };

    private HireManager() {}

    /**
     * Returns true only when a unit or a whole legion was spawned and hired. Every check that
     * needs no payment runs before takeCoins, so a rejected request costs nothing; after payment
     * each failure path refunds offer.cost(). The offer index must point into the same list the
     * player was shown: worker offers for a FOREMAN, troop offers for a CAPTAIN.
     */
    public static boolean hire(ServerPlayer player, NpcEntity captain, int offerIndex) {
        NpcRole shopRole = captain.getRole();
        // FOREMAN NPCs sell workers and CAPTAIN NPCs sell troops; any other role is rejected on
        // the next line.
        boolean workerShop = shopRole == NpcRole.FOREMAN;
        if (shopRole != NpcRole.CAPTAIN && !workerShop) return false;
        if (captain.m_20270_(player) > 8.0D) return false;

        Nation nation = NationRegistry.get(captain.getNationId());
        if (nation == null) return false;

        // The list is rebuilt on every call, so an index picks the offer the player saw only while
        // HireOffer returns the same order for this nation.
        List<HireOffer> offers = workerShop ? HireOffer.workersForNation(nation) : HireOffer.forNation(nation);
        // A negative or too-large index fails here, before reputation is read or coins are
        // touched.
        if (offerIndex < 0 || offerIndex >= offers.size()) return false;

        HireOffer offer = offers.get(offerIndex);
        int reputation = ReputationSavedData.get(player.m_20194_()).getReputation(player.m_20148_(), captain.getNationId());
        // Reputation is per player and per nation; the captain speaks and the player also gets a
        // chat line naming the nation, and no coins are taken.
        if (reputation < offer.requiredReputation()) {
            captain.speak("Earn " + offer.requiredReputation() + " reputation with us before I entrust you with that unit.");
            player.m_5661_(Component.m_237113_("Requires " + offer.requiredReputation() + " " + nation.getDisplayName() + " reputation."), false);
            return false;
        }

        // Checked before payment so a player without 80 free slots is never charged;
        // hasLegionCapacity also returns false when the Recruits unit manager is missing.
        if (!workerShop && offer.id().equals("legion") && !hasLegionCapacity(player)) {
            captain.speak("You need room to command all 80 soldiers before purchasing a legion.");
            // Recomputed only for the message; with no unit manager the message reports 0
            // remaining slots.
            int remaining = RecruitEvents.recruitsPlayerUnitManager == null ? 0
                    : RecruitEvents.recruitsPlayerUnitManager.getRemainingRecruitSlots(
                            player.m_5647_() == null ? "" : player.m_5647_().m_5758_(), player.m_20148_());
            player.m_5661_(Component.m_237113_("A legion needs 80 free recruit slots; you have " + remaining + ". Increase the Recruits unit limit or release soldiers first."), false);
            return false;
        }

        // takeCoins returns false without spawning anything, so this path needs no refund.
        if (!RomanCoinItem.takeCoins(player, offer.cost())) {
            captain.speak(workerShop
                    ? "You do not have enough coin to contract that worker."
                    : "You do not have enough coin to equip and pay that warrior.");
            return false;
        }

        // Coins are already taken here; hireLegion refunds the full legion cost on each of its
        // failure paths.
        if (!workerShop && offer.id().equals("legion")) {
            return hireLegion(player, captain, nation, offers, offer);
        }

        // Index 0 of a total of 1 places the unit one block to the side and one block behind the
        // captain, by the placement formula in spawnRecruit.
        AbstractRecruitEntity unit = spawnRecruit(player, captain, nation, offer, 0, 1);
        if (unit == null) {
            // Refunds exactly the amount takeCoins removed, since spawnRecruit returns null
            // without keeping any unit.
            RomanCoinItem.giveCoins(player, offer.cost());
            return false;
        }
        captain.speak(offer.displayName() + "! You now serve " + player.m_7755_().getString() + ".");
        player.m_5661_(Component.m_237113_(offer.displayName() + (workerShop
                ? " contracted. Use the Recruits controls to move the worker."
                : " hired through Recruits. Use the Recruits controls to command the unit.")), false);
        // Career and quest progress are recorded only after a hire succeeds; the legion path
        // records once for all 80 units.
        recordHireProgress(player, nation.getId());
        return true;
    }

    /**
     * True only when Recruits reports at least LEGION_SIZE free slots for the player's team and
     * UUID; for example 85 free slots passes and 79 fails.
     */
    private static boolean hasLegionCapacity(ServerPlayer player) {
        if (RecruitEvents.recruitsPlayerUnitManager == null) return false;
        String team = player.m_5647_() == null ? "" : player.m_5647_().m_5758_();
        return RecruitEvents.recruitsPlayerUnitManager.getRemainingRecruitSlots(team, player.m_20148_())
                >= LEGION_SIZE;
    }

    /**
     * Spawns the 80-unit formation one unit at a time and either keeps all of them or none. The
     * four component offers come from the same nation list as the legion offer, so a nation that
     * sells "legion" also has to sell all four, or the purchase is refunded.
     */
    private static boolean hireLegion(ServerPlayer player, NpcEntity captain, Nation nation,
                                      List<HireOffer> offers, HireOffer legionOffer) {
        HireOffer legionary = offer(offers, "legionary");
        HireOffer pilumThrower = offer(offers, "pilum_thrower");
        HireOffer archer = offer(offers, "sagittarius");
        HireOffer banner = offer(offers, "banner_bearer");
        // Payment was already taken in hire, so a missing component gives the legion cost back
        // before returning false.
        if (legionary == null || pilumThrower == null || archer == null || banner == null) {
            RomanCoinItem.giveCoins(player, legionOffer.cost());
            return false;
        }

        // The copies keep the banner bearer's health, damage, icon and equipment profile, but
        // their new ids make equipRecruit and the loadout tables pick vexillarius or signifer gear
        // and the matching standard.
        HireOffer vexillarius = standardOffer("legion_vexillarius", "Legion Vexillarius", banner);
        HireOffer signifer = standardOffer("legion_signifer", "Legion Signifer", banner);
        // The order sets placement: index i goes to row i / 10, so legionaries fill rows 0 to 5,
        // pilum throwers row 6, archers columns 0 to 7 of row 7, and the vexillarius and signifer
        // columns 8 and 9 of row 7.
        List<HireOffer> formation = new ArrayList<>(LEGION_SIZE);
        for (int i = 0; i < 60; i++) formation.add(legionary);
        for (int i = 0; i < 10; i++) formation.add(pilumThrower);
        for (int i = 0; i < 8; i++) formation.add(archer);
        formation.add(vexillarius);
        formation.add(signifer);

        List<AbstractRecruitEntity> spawned = new ArrayList<>(LEGION_SIZE);
        // Each index is passed with total 80, which switches spawnRecruit to the ten-column grid
        // layout.
        for (int i = 0; i < formation.size(); i++) {
            AbstractRecruitEntity unit = spawnRecruit(player, captain, nation, formation.get(i), i, LEGION_SIZE);
            if (unit == null) {
                // Units that were already hired are removed before the refund, so a failed muster
                // leaves neither partial troops nor lost coins.
                rollbackLegion(player, spawned);
                RomanCoinItem.giveCoins(player, legionOffer.cost());
                captain.speak("The legion could not muster safely. Your payment has been returned.");
                return false;
            }
            spawned.add(unit);
        }

        // Groups are broadcast once after the whole batch rather than per unit; the null check
        // covers Recruits managers that are not set up.
        if (RecruitEvents.recruitsGroupsManager != null) {
            RecruitEvents.recruitsGroupsManager.broadCastGroupsToPlayer(player);
        }
        captain.speak("Your legion is assembled, commander: 80 fully equipped troops stand ready.");
        player.m_5661_(Component.m_237113_("Legion purchased: 60 legionaries, 10 pilum throwers, 8 sagittarii, 1 vexillarius, and 1 signifer. Use the Recruits controls to command them."), false);
        recordHireProgress(player, nation.getId());
        return true;
    }

    /**
     * Marks the UNIT_HIRED career flag each time; the quest sync packet is sent only when
     * recordAction reports that a HIRE quest for this nation changed.
     */
    private static void recordHireProgress(ServerPlayer player, String nationId) {
        CareerManager.mark(player, CareerSavedData.UNIT_HIRED);
        if (QuestManager.recordAction(player, Quest.QuestType.HIRE, nationId)) {
            NpcNetworking.sendQuestSync(player, false);
        }
    }

    /**
     * Returns the first offer with a matching id, or null, which hireLegion treats as a reason to
     * refund.
     */
    private static HireOffer offer(List<HireOffer> offers, String id) {
        return offers.stream().filter(candidate -> candidate.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Builds a WARRIOR offer with two zero fields and the template's stats, icon and profile; only
     * the id and display name differ from the template.
     */
    private static HireOffer standardOffer(String id, String name, HireOffer template) {
        return new HireOffer(id, name, NpcRole.WARRIOR, 0, 0, template.health(),
                template.attackDamage(), template.icon(), template.equipmentProfile());
    }

    /**
     * Returns null when the entity cannot be created, its gear is not registered or Recruits
     * refuses the hire. In that case the caller refunds.
     */
    private static AbstractRecruitEntity spawnRecruit(ServerPlayer player, NpcEntity captain, Nation nation,
                                                      HireOffer offer, int index, int total) {
        // Outcome flags: workers come from the workers entity types, mounted cavalry spawns as
        // HORSEMAN, archers as BOWMAN and everything else as RECRUIT. Wagon offers count as
        // cavalry for the mount tag but are not mounted, so they spawn as plain recruits.
        ServerLevel level = player.m_284548_();
        boolean worker = isWorker(offer);
        boolean cavalry = isCavalry(offer);
        boolean mounted = isMountedCavalry(offer);
        AbstractRecruitEntity unit = worker ? createWorkerEntity(offer, level)
                : (mounted ? ModEntityTypes.HORSEMAN.get()
                : offer.role() == NpcRole.ARCHER ? ModEntityTypes.BOWMAN.get() : ModEntityTypes.RECRUIT.get()).m_20615_(level);
        // A failed factory call returns before anything is tagged, equipped or added to the level.
        if (unit == null) return null;

        // Group spawns stand in rows of ten behind the captain, facing the captain's direction.
        int columns = total > 1 ? 10 : 1;
        // Worked example for total 80 and index 23: row 2, column 3, side = (3 - 4.5) * 1.5 =
        // -2.25 and back = 3 + 2 * 1.5 = 6.0. For a single unit, side and back are both 1.0.
        int row = index / columns;
        int column = index % columns;
        double side = total > 1 ? (column - (columns - 1) / 2.0D) * 1.5D : 1.0D;
        double back = total > 1 ? 3.0D + row * 1.5D : 1.0D;
        // Rotates the offsets by the captain's yaw; at yaw 0 the unit lands at x = captain x +
        // side and z = captain z - back, and as the yaw turns the grid turns with the captain.
        double yaw = Math.toRadians(captain.m_146908_());
        double x = captain.m_20185_() + Math.cos(yaw) * side + Math.sin(yaw) * back;
        double z = captain.m_20189_() + Math.sin(yaw) * side - Math.cos(yaw) * back;

        unit.m_7678_(x, captain.m_20186_(), z, captain.m_146908_(), 0.0F);
        unit.m_6518_(level, level.m_6436_(unit.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        // Seeding with the hash of unit.m_20148_() makes the skin variant depend only on the
        // entity, and pick later mixes the same hash with the variant for weapon and shield
        // choices.
        applyRecruitVariant(unit, nation, unit.m_20148_().hashCode());
        // Stored at spawn so resolveRecruitNation finds the hiring nation directly instead of
        // falling back to the owner's current nation.
        unit.getPersistentData().m_128359_(RECRUIT_NATION_TAG, nation.getId());
        unit.m_6593_(Component.m_237113_(offer.displayName()));
        unit.m_20340_(true);
        unit.m_21530_();
        // Equipment is applied after the spawn setup call so that it replaces anything set during
        // setup. Gear that is not registered fails the spawn before the unit joins the level.
        try {
            equipRecruit(unit, nation, offer);
        } catch (IllegalStateException missingGear) {
            return null;
        }

        // Covers mounted cavalry and wagons; the mount id depends on the nation unless the offer
        // is horse_cavalry.
        if (cavalry) configureCavalryMount(unit, nation, offer);
        String wagonId = wagonEntityId(offer);
        // Only the three wagon offers produce an id here; every other offer gets no LxRWagon tag.
        if (wagonId != null) unit.getPersistentData().m_128359_("LxRWagon", wagonId);
        level.m_7967_(unit);

        // Worker and wagon groups are created on demand with indexes 4 and 3; the Cavalry, Ranged
        // and Infantry groups are only looked up, so a player without them passes a null group to
        // hire.
        RecruitsGroup commandGroup = worker ? getOrCreateGroup(player, "Workers", 4)
                : wagonId != null ? getOrCreateGroup(player, "Wagons", 3)
                : cavalry ? getCommandGroupNamed(player, "Cavalry")
                : getCommandGroup(player, offer.role() == NpcRole.ARCHER);
        // When Recruits refuses the hire, the unit has already been added to the level, so
        // m_146870_ is called on it before returning null and the caller's refund does not leave a
        // free unit behind.
        if (!unit.hire(player, commandGroup, false)) {
            unit.m_146870_();
            return null;
        }
        // Follow settings are applied only after hire succeeds, so a new unit follows its owner
        // rather than holding a position.
        unit.setFollowState(1);
        unit.setShouldFollow(true);
        unit.setShouldHoldPos(false);
        unit.clearHoldPos();
        unit.setIsFollowing(true);
        // The offer's health and attack damage become base attribute values where the unit has
        // those attributes; units without one keep the entity type's default for it.
        if (unit.m_21051_(Attributes.f_22276_) != null) unit.m_21051_(Attributes.f_22276_).m_22100_(offer.health());
        if (unit.m_21051_(Attributes.f_22281_) != null) unit.m_21051_(Attributes.f_22281_).m_22100_(offer.attackDamage());
        unit.m_21153_(unit.m_21233_());
        // Pilum throwers also get a sidearm registered with PilumThrowerManager; pilumSidearm
        // picks it by nation and culture group.
        if (offer.id().equals("pilum_thrower")) {
            PilumThrowerManager.mark(unit, itemStack(pilumSidearm(nation, offer)));
        }
        return unit;
    }

    /**
     * Undoes a partial legion: each unit is taken out of its Recruits group and removed, then the
     * player's unit count is recounted and the groups are rebroadcast so slot counts and the
     * client view match again.
     */
    private static void rollbackLegion(ServerPlayer player, List<AbstractRecruitEntity> units) {
        for (AbstractRecruitEntity unit : units) {
            RecruitsGroup group = RecruitEvents.recruitsGroupsManager == null || unit.getGroup() == null
                    ? null : RecruitEvents.recruitsGroupsManager.getGroup(unit.getGroup());
            if (group != null) group.removeMember(unit.m_20148_());
            unit.m_146870_();
        }
        if (RecruitEvents.recruitsPlayerUnitManager != null) {
            RecruitEvents.recruitsPlayerUnitManager.recountRecruits(player.m_20194_(), player.m_20148_());
        }
        if (RecruitEvents.recruitsGroupsManager != null) {
            RecruitEvents.recruitsGroupsManager.broadCastGroupsToPlayer(player);
        }
    }

    /**
     * Maps ranged units to the "Ranged" group and all others to "Infantry"; neither group is
     * created here.
     */
    public static RecruitsGroup getCommandGroup(ServerPlayer player, boolean ranged) {
        return getCommandGroupNamed(player, ranged ? "Ranged" : "Infantry");
    }

    /**
     * Returns null when the groups manager is missing or the player has no group with this exact
     * name.
     */
    public static RecruitsGroup getCommandGroupNamed(ServerPlayer player, String name) {
        if (RecruitEvents.recruitsGroupsManager == null) return null;
        return RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(player, name);
    }

    /**
     * Creates the named group with the given index only when it is missing, and broadcasts only in
     * that case; returns null without a groups manager.
     */
    public static RecruitsGroup getOrCreateGroup(ServerPlayer player, String name, int index) {
        if (RecruitEvents.recruitsGroupsManager == null) return null;
        RecruitsGroup group = RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(player, name);
        if (group == null) {
            group = new RecruitsGroup(name, player, index);
            RecruitEvents.recruitsGroupsManager.addOrUpdateGroup(player.m_284548_(), player, group);
            RecruitEvents.recruitsGroupsManager.broadCastGroupsToPlayer(player);
        }
        return group;
    }

    /**
     * Wagons count as cavalry so they get a mount tag, while isMountedCavalry alone decides the
     * HORSEMAN entity type.
     */
    public static boolean isCavalry(HireOffer offer) {
        return isMountedCavalry(offer) || offer.id().startsWith("wagon_");
    }

    /**
     * Exactly these five offer ids spawn as horsemen.
     */
    public static boolean isMountedCavalry(HireOffer offer) {
        String id = offer.id();
        return id.equals("equites") || id.equals("cataphract") || id.equals("horse_cavalry")
                || id.equals("mounted_scout") || id.equals("mounted_elite");
    }

    /**
     * Null-tolerant, unlike the other offer checks, because callers may pass offers that were
     * never resolved.
     */
    public static boolean isWorker(HireOffer offer) { return offer != null && offer.id().startsWith("worker_"); }

    /**
     * Any unrecognised worker_ id falls back to a builder entity rather than failing the spawn.
     */
    public static AbstractRecruitEntity createWorkerEntity(HireOffer offer, Level level) {
        return switch (offer.id()) {
            case "worker_farmer" -> com.talhanation.workers.init.ModEntityTypes.FARMER.get().m_20615_(level);
            case "worker_lumberjack" -> com.talhanation.workers.init.ModEntityTypes.LUMBERJACK.get().m_20615_(level);
            case "worker_miner" -> com.talhanation.workers.init.ModEntityTypes.MINER.get().m_20615_(level);
            case "worker_builder" -> com.talhanation.workers.init.ModEntityTypes.BUILDER.get().m_20615_(level);
            case "worker_fisherman" -> com.talhanation.workers.init.ModEntityTypes.FISHERMAN.get().m_20615_(level);
            case "worker_cook" -> com.talhanation.workers.init.ModEntityTypes.COOK.get().m_20615_(level);
            case "worker_animal_farmer" -> com.talhanation.workers.init.ModEntityTypes.ANIMAL_FARMER.get().m_20615_(level);
            case "worker_courier" -> com.talhanation.workers.init.ModEntityTypes.COURIER.get().m_20615_(level);
            case "worker_merchant" -> com.talhanation.workers.init.ModEntityTypes.MERCHANT.get().m_20615_(level);
            default -> com.talhanation.workers.init.ModEntityTypes.BUILDER.get().m_20615_(level);
        };
    }

    /**
     * Nation-only overload: uses the nation's camel or horse mount, with no horse_cavalry
     * exception.
     */
    public static void configureCavalryMount(AbstractRecruitEntity unit, Nation nation) {
        if (unit == null || nation == null) return;
        unit.getPersistentData().m_128359_("LxRMount", cavalryMountId(nation));
    }

    public static void configureCavalryMount(AbstractRecruitEntity unit, Nation nation, HireOffer offer) {
        if (unit == null || nation == null) return;
        // horse_cavalry rides a horse even for nations whose other cavalry gets camels.
        String mountId = offer != null && offer.id().equals("horse_cavalry")
                ? "dragnlivestock:o_horse" : cavalryMountId(nation);
        unit.getPersistentData().m_128359_("LxRMount", mountId);
    }

    /**
     * Only acts when the unit carries an LxRMount tag and unit.m_20202_() is a LivingEntity that
     * has a movement attribute. Repeated calls leave exactly one modifier with this UUID on the
     * mount.
     */
    public static void maintainCavalrySpeed(AbstractRecruitEntity unit) {
        if (unit == null || !unit.getPersistentData().m_128441_("LxRMount")
                || !(unit.m_20202_() instanceof LivingEntity mount)) return;
        AttributeInstance movement = mount.m_21051_(Attributes.f_22279_);
        if (movement == null) return;

        AttributeModifier existing = movement.m_22111_(CAVALRY_SPEED_MODIFIER_ID);
        // An exact match returns early; a modifier with another amount is removed and re-added, so
        // a changed bonus constant also updates mounts that already carry the old value.
        if (existing != null && Double.compare(existing.m_22218_(), CAVALRY_SPEED_BONUS) == 0) return;
        if (existing != null) movement.m_22120_(CAVALRY_SPEED_MODIFIER_ID);
        movement.m_22118_(new AttributeModifier(CAVALRY_SPEED_MODIFIER_ID, "Natives & Romans cavalry speed",
                CAVALRY_SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * True only for an owned recruit and a non-bandit NPC whose nations match through
     * NationAffiliations; a recruit whose nation cannot be resolved or is blank protects no one.
     */
    public static boolean protectsLocalNpc(AbstractRecruitEntity recruit, NpcEntity npc) {
        if (recruit == null || npc == null || !recruit.getIsOwned() || npc.isBandit()) return false;
        String recruitNation = resolveRecruitNation(recruit);
        return recruitNation != null && !recruitNation.isBlank()
                && NationAffiliations.sameNation(recruitNation, npc.getNationId());
    }

    /**
     * Delegates the decision to RecruitTargetRules using the recruit's state, the NPC's bandit and
     * hired flags, and whether the commander provoked this NPC within the last 200 ticks.
     */
    public static boolean protectsNeutralLocalNpc(AbstractRecruitEntity recruit, NpcEntity npc) {
        return recruit != null && npc != null && RecruitTargetRules.protectsLocalNpc(
                recruit.getState(), npc.isBandit(), npc.isHired(),
                commanderRecentlyAttacked(recruit, npc));
    }

    /**
     * The owner must be a ServerPlayer whose m_21214_() is this very target. The gap is
     * owner.f_19797_ - owner.m_21215_(); for example a gap of 150 returns true, while 201 or any
     * negative gap returns false.
     */
    public static boolean commanderRecentlyAttacked(AbstractRecruitEntity recruit, LivingEntity target) {
        if (recruit == null || target == null || !(recruit.getOwner() instanceof ServerPlayer owner)
                || owner.m_21214_() != target) {
            return false;
        }
        int elapsed = owner.f_19797_ - owner.m_21215_();
        return elapsed >= 0 && elapsed <= COMMANDER_PROVOCATION_TICKS;
    }

    /**
     * Falls back to the owner's saved nation when the tag is blank and writes that value back, so
     * later calls read the tag directly; with no ServerPlayer owner the blank tag value is
     * returned.
     */
    private static String resolveRecruitNation(AbstractRecruitEntity recruit) {
        String recruitNation = recruit.getPersistentData().m_128461_(RECRUIT_NATION_TAG);
        if (recruitNation.isBlank() && recruit.getOwner() instanceof ServerPlayer owner) {
            recruitNation = PlayerNationSavedData.get(owner.m_20194_()).getNation(owner.m_20148_());
            if (recruitNation != null && !recruitNation.isBlank()) {
                recruit.getPersistentData().m_128359_(RECRUIT_NATION_TAG, recruitNation);
            }
        }
        return recruitNation;
    }

    /**
     * Swaps any of the five clipeus shields in a non-horseman's offhand for the scutum_2 item and
     * returns true; other shields and horsemen are left alone. setSlot throws if the scutum item
     * is not registered.
     */
    public static boolean restoreInfantryScutum(AbstractRecruitEntity unit) {
        if (unit == null || unit.m_6095_() == ModEntityTypes.HORSEMAN.get()) return false;
        ItemStack shield = unit.m_6844_(EquipmentSlot.OFFHAND);
        if (!shield.m_150930_(ModItems.CLIPEUS_RED.get()) && !shield.m_150930_(ModItems.CLIPEUS_BLACK.get())
                && !shield.m_150930_(ModItems.CLIPEUS_CLASSIS_ROMANA.get())
                && !shield.m_150930_(ModItems.CLIPEUS_GREEN.get())
                && !shield.m_150930_(ModItems.CLIPEUS_RED_CENTURIO.get())) {
            return false;
        }
        setSlot(unit, EquipmentSlot.OFFHAND, "romancraft:scutum_2");
        unit.onInventoryChanged();
        return true;
    }

    /**
     * Nations flagged by HireOffer.usesCamelMount get the camel mount id; every other nation gets
     * the horse.
     */
    private static String cavalryMountId(Nation nation) {
        return HireOffer.usesCamelMount(nation.getId())
                ? "dragnlivestock:o_camel" : "dragnlivestock:o_horse";
    }

    /**
     * A null result means the offer is not a wagon; spawnRecruit uses that both for the tag and
     * for choosing the Wagons group.
     */
    private static String wagonEntityId(HireOffer offer) {
        return switch (offer.id()) {
            case "wagon_lumber" -> "dragnlivestock:lumber_wagon";
            case "wagon_plough" -> "dragnlivestock:plow";
            case "wagon_cart" -> "dragnlivestock:goods_cart";
            default -> null;
        };
    }

    /**
     * Scans every server level for living recruits that this player owns. Units with a custom skin
     * variant are marked captain-issued, even when they already have a group. Units without a
     * group join Infantry, or Ranged if their type is BOWMAN, and are skipped when that group does
     * not exist. Returns how many were placed and broadcasts once if any were.
     */
    public static int repairCommandGroups(ServerPlayer player) {
        if (RecruitEvents.recruitsGroupsManager == null) return 0;
        int repaired = 0;
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (!(entity instanceof AbstractRecruitEntity unit) || !unit.m_6084_() || !unit.isOwnedBy(player)) continue;
                if (RecruitSkins.isCustomVariant(unit.getVariant())) markCaptainIssued(unit);
                if (unit.getGroup() != null) continue;
                boolean ranged = unit.m_6095_() == ModEntityTypes.BOWMAN.get();
                RecruitsGroup group = getCommandGroup(player, ranged);
                if (group == null) continue;
                unit.setGroupUUID(group.getUUID());
                RecruitEvents.recruitsGroupsManager.addMember(group.getUUID(), unit.m_20148_(), level);
                repaired++;
            }
        }
        if (repaired > 0) RecruitEvents.recruitsGroupsManager.broadCastGroupsToPlayer(player);
        return repaired;
    }

    /**
     * Resets the inventory and every equipment slot first, so gear set during spawn setup or left
     * from earlier equipment is cleared. Workers get their icon, a stack of 8 items and role tags,
     * then stop. Troops get a loadout or the nation kit, a standard or shield, and heraldry. An
     * unregistered id throws IllegalStateException part way through.
     */
    public static void equipRecruit(AbstractRecruitEntity unit, Nation nation, HireOffer offer) {
        unit.getInventory().m_6211_();
        for (EquipmentSlot slot : EquipmentSlot.values()) unit.m_8061_(slot, ItemStack.f_41583_);
        // The icon stays as the main-hand item only when no loadout exists; a loadout overwrites
        // it with its weapon below.
        unit.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(offer.icon()));
        if (isWorker(offer)) {
            unit.getInventory().m_19173_(new ItemStack(Items.f_42406_, 8));
            unit.getPersistentData().m_128359_("NativesAndRomansWorkerType", offer.id());
            // The role tag drops the prefix, for example "worker_miner" is stored as "miner".
            unit.getPersistentData().m_128359_("WorkersRole", offer.id().substring("worker_".length()));
            markCaptainIssued(unit);
            unit.onInventoryChanged();
            return;
        }
        // Archers get a stack of 64 items in the inventory before armour is chosen; other troops
        // get none.
        if (offer.role() == NpcRole.ARCHER) unit.getInventory().m_19173_(new ItemStack(Items.f_42412_, 64));
        NationEquipment.Kit kit = NationEquipment.get(nation.getId());
        UnitLoadout loadout = loadoutFor(nation, offer);
        // Diversifying runs only on a table loadout; kit-based units are never varied.
        if (loadout != null) loadout = diversifyLoadout(unit, nation, offer, loadout);
        // Without a table loadout, the nation kit fills all four armour slots through setSlot, so
        // every kit piece has to be registered.
        if (loadout == null) {
            setSlot(unit, EquipmentSlot.HEAD, kit.helmet());
            setSlot(unit, EquipmentSlot.CHEST, kit.chest());
            setSlot(unit, EquipmentSlot.LEGS, kit.legs());
            setSlot(unit, EquipmentSlot.FEET, kit.boots());
        } else {
            setSlot(unit, EquipmentSlot.MAINHAND, loadout.weapon());
            setOptionalSlot(unit, EquipmentSlot.HEAD, loadout.helmet());
            setOptionalSlot(unit, EquipmentSlot.CHEST, loadout.chest());
            setOptionalSlot(unit, EquipmentSlot.LEGS, loadout.legs());
            setOptionalSlot(unit, EquipmentSlot.FEET, loadout.boots());
        }
        // Standard bearers use the offhand for a standard instead of a shield. Italy uses the
        // signum for the signifer and the vexillum for both other bearers; every other nation uses
        // its ModItems banner. An empty stack throws, which cancels the spawn.
        if (offer.id().equals("banner_bearer") || offer.id().equals("legion_vexillarius")
                || offer.id().equals("legion_signifer")) {
            ItemStack standard;
            if (nation.getId().equals("italia")) {
                String id = offer.id().equals("legion_signifer")
                        ? "romancraft:sig_1" : "romancraft:vex_1";
                standard = itemStack(id);
            } else {
                standard = ModItems.banner(nation.getId());
            }
            if (standard.m_41619_()) {
                throw new IllegalStateException("Missing standard for nation: " + nation.getId());
            }
            unit.m_8061_(EquipmentSlot.OFFHAND, standard);
        } else if (offer.role() != NpcRole.ARCHER) {
            if (loadout == null) {
                setSlot(unit, EquipmentSlot.OFFHAND, kit.shield());
            } else {
                setOptionalSlot(unit, EquipmentSlot.OFFHAND, loadout.shield());
            }
            NationShieldHeraldry.apply(nation.getId(), unit.m_6844_(EquipmentSlot.OFFHAND));
        }
        // Marked only after equipping finishes, so an exception earlier leaves the tag unset on a
        // unit that never joins the level.
        markCaptainIssued(unit);
        unit.onInventoryChanged();
    }

    /**
     * The four named nations are checked before the culture group, so they use their own tables
     * whatever their group; other ROMAN nations use the provincial builder and everything else the
     * native table.
     */
    private static UnitLoadout loadoutFor(Nation nation, HireOffer offer) {
        if (nation.getId().equals("caledonia")) return caledonianLoadout(offer);
        if (nation.getId().equals("maeatae")) return maeataeLoadout(offer);
        if (nation.getId().equals("jutes")) return jutishLoadout(offer);
        if (nation.getId().equals("italia")) return italianLoadout(offer);
        if (nation.getCultureGroup() == CultureGroup.ROMAN) return provincialRomanLoadout(nation, offer);
        return nativeLoadout(nation, offer);
    }

    /**
     * Builds the item ids a looted outpost of this nation can drop. elite selects only the four
     * elite offer ids, otherwise only the standard ids; workers, wagons and unlisted ids are
     * skipped in both modes. The LinkedHashSet drops duplicates and keeps first-seen order, and
     * the nation kit is added last; a null nation gives an empty list.
     */
    public static List<String> outpostLootPool(Nation nation, boolean elite) {
        if (nation == null) return List.of();
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (HireOffer offer : HireOffer.forNation(nation)) {
            boolean eliteOffer = switch (offer.id()) {
                case "veteran", "elite", "cataphract", "mounted_elite" -> true;
                default -> false;
            };
            boolean standardOffer = switch (offer.id()) {
                case "auxiliary", "legionary", "pilum_thrower", "sagittarius", "equites",
                     "horse_cavalry", "scout", "warrior", "bowman", "mounted_scout",
                     "banner_bearer", "legion_vexillarius", "legion_signifer" -> true;
                default -> false;
            };
            // With elite true, non-elite offers are skipped; with elite false, non-standard offers
            // are skipped.
            if (elite ? !eliteOffer : !standardOffer) continue;

            UnitLoadout loadout = loadoutFor(nation, offer);
            // Offers with no table loadout contribute only their icon's registry id.
            if (loadout == null) {
                ResourceLocation iconId = ForgeRegistries.ITEMS.getKey(offer.icon());
                if (iconId != null) ids.add(iconId.toString());
                continue;
            }
            addLootId(ids, loadout.weapon());
            addLootId(ids, loadout.helmet());
            addLootId(ids, loadout.chest());
            addLootId(ids, loadout.legs());
            addLootId(ids, loadout.boots());
            addLootId(ids, loadout.shield());
        }
        NationEquipment.Kit kit = NationEquipment.get(nation.getId());
        addLootId(ids, kit.helmet());
        addLootId(ids, kit.chest());
        addLootId(ids, kit.legs());
        addLootId(ids, kit.boots());
        addLootId(ids, kit.shield());
        return List.copyOf(ids);
    }

    /**
     * Null and blank ids, which the tables use for empty slots, are skipped so the pool holds only
     * real item ids.
     */
    private static void addLootId(LinkedHashSet<String> ids, String id) {
        if (id != null && !id.isBlank()) ids.add(id);
    }

    /**
     * Varies only two things: Italian equites and cataphracts get a shield from the cavalry pool,
     * and infantry of the three listed northern nations may get another weapon from variedWeapon.
     * Every other nation and offer keeps its loadout unchanged.
     */
    private static UnitLoadout diversifyLoadout(AbstractRecruitEntity unit, Nation nation, HireOffer offer,
                                                UnitLoadout loadout) {
        if (nation.getId().equals("italia")) {
            boolean cavalry = offer.id().equals("equites") || offer.id().equals("cataphract");
            if (!cavalry) return loadout;
            String shield = pick(unit, offer, loadout.shield(), ITALIAN_CAVALRY_SHIELDS);
            return new UnitLoadout(loadout.weapon(), loadout.helmet(), loadout.chest(),
                    loadout.legs(), loadout.boots(), shield);
        }
        if (!nation.getId().equals("caledonia") && !nation.getId().equals("maeatae") && !nation.getId().equals("jutes")) {
            return loadout;
        }
        // Archers, pilum throwers and wagons keep their table weapon so their role-specific items
        // stay in place.
        if (isRomanizedProvince(nation.getId()) || offer.role() == NpcRole.ARCHER
                || offer.id().equals("pilum_thrower") || offer.id().startsWith("wagon_")) return loadout;
        String weapon = variedWeapon(unit, nation, offer, loadout.weapon());
        // A new record is built only when the weapon actually changed.
        return weapon.equals(loadout.weapon()) ? loadout
                : new UnitLoadout(weapon, loadout.helmet(), loadout.chest(), loadout.legs(), loadout.boots(), loadout.shield());
    }

    /**
     * Returns fallback unless the nation's culture group is ROMAN, and non-elite cavalry keep
     * their spear. Maeatae choose from four weapons and other celtic or germanic profiles from
     * another four; in both pools elites swap the last option for a heavier weapon. Any other
     * profile keeps the fallback.
     */
    private static String variedWeapon(AbstractRecruitEntity unit, Nation nation, HireOffer offer, String fallback) {
        if (nation.getCultureGroup() != CultureGroup.ROMAN) return fallback;
        String profile = offer.equipmentProfile();
        String id = offer.id();
        boolean elite = id.equals("veteran") || id.equals("cataphract");
        boolean cavalry = id.equals("equites") || id.equals("horse_cavalry") || id.equals("cataphract");
        if (cavalry && !elite) return fallback;
        if (nation.getId().equals("maeatae")) {
            return pick(unit, offer, fallback, "antiquelegacy:iron_single_edged_sword",
                    "antiquelegacy:iron_sica", "magistuarmory:barbedclub",
                    elite ? "magistuarmory:iron_lochaberaxe" : "antiquelegacy:iron_antique_spear");
        }
        return switch (profile) {
            case "celtic", "germanic" -> pick(unit, offer, fallback, "antiquelegacy:iron_celtic_sword",
                    "antiquelegacy:iron_antique_sword", "magistuarmory:barbedclub",
                    elite ? "magistuarmory:club" : "antiquelegacy:iron_antique_spear");
            default -> fallback;
        };
    }

    /**
     * Deterministic choice: hash = idHash(unit) * 31 + offerId.hashCode() * 17 + variant, and
     * floorMod keeps negative hashes in range; for example a hash of -7 over 4 options picks index
     * 1. An empty option list or a blank pick returns fallback.
     */
    private static String pick(AbstractRecruitEntity unit, HireOffer offer, String fallback, String... options) {
        if (options.length == 0) return fallback;
        int hash = unit.m_20148_().hashCode() * 31 + offer.id().hashCode() * 17 + unit.getVariant();
        String choice = options[Math.floorMod(hash, options.length)];
        return choice == null || choice.isBlank() ? fallback : choice;
    }

    /**
     * Package-visible immutable list of the same five ids, for callers that need the cavalry
     * shield pool outside this class.
     */
    static List<String> italianCavalryShieldPool() { return List.of(ITALIAN_CAVALRY_SHIELDS); }

    /**
     * Rows are (weapon, helmet, chest, legs, boots, shield). Blank strings leave a slot empty
     * through setOptionalSlot, but the weapon goes through setSlot and has to be registered. An id
     * not listed returns null, which makes equipRecruit use the nation kit and outpostLootPool use
     * the offer icon.
     */
    private static UnitLoadout caledonianLoadout(HireOffer offer) {
        return switch (offer.id()) {
            case "auxiliary" -> new UnitLoadout("antiquelegacy:iron_antique_spear", "", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:brown_celtic_pants", "antiquelegacy:celtic_tunic_boots", "magistuarmory:bronze_roundshield");
            case "legionary" -> new UnitLoadout("antiquelegacy:iron_triarii_spear",
                    "antiquelegacy:waterloo_helmet", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:green_celtic_pants", "antiquelegacy:celtic_tunic_boots",
                    "magistuarmory:iron_roundshield");
            case "pilum_thrower" -> new UnitLoadout("nativesandromans:pilum", "", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:celtic_pants", "antiquelegacy:celtic_tunic_boots", "magistuarmory:bronze_roundshield");
            case "sagittarius" -> new UnitLoadout("magistuarmory:longbow", "", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:black_celtic_pants", "antiquelegacy:celtic_tunic_boots", "");
            case "veteran" -> new UnitLoadout("antiquelegacy:iron_celtic_sword",
                    "antiquelegacy:celtic_montefortino_helmet", "magistuarmory:chainmail_chestplate",
                    "magistuarmory:chainmail_leggings", "magistuarmory:chainmail_boots",
                    "magistuarmory:iron_roundshield");
            case "banner_bearer", "legion_vexillarius", "legion_signifer" -> new UnitLoadout("antiquelegacy:iron_celtic_sword",
                    "antiquelegacy:waterloo_helmet", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:green_celtic_pants", "antiquelegacy:celtic_tunic_boots", "");
            case "equites" -> new UnitLoadout("antiquelegacy:iron_antique_spear", "antiquelegacy:waterloo_helmet",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:brown_celtic_pants", "antiquelegacy:celtic_tunic_boots",
                    "magistuarmory:bronze_roundshield");
            case "cataphract" -> new UnitLoadout("antiquelegacy:iron_triarii_spear",
                    "antiquelegacy:celtic_montefortino_helmet", "magistuarmory:chainmail_chestplate",
                    "magistuarmory:chainmail_leggings", "magistuarmory:chainmail_boots",
                    "magistuarmory:iron_roundshield");
            case "wagon_lumber", "wagon_plough", "wagon_cart" -> new UnitLoadout("antiquelegacy:iron_antique_spear", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:brown_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "");
            default -> null;
        };
    }

    /**
     * Same row layout and null fallback as the Caledonian table; here the veteran carries no
     * shield.
     */
    private static UnitLoadout maeataeLoadout(HireOffer offer) {
        return switch (offer.id()) {
            case "auxiliary" -> new UnitLoadout("antiquelegacy:iron_single_edged_sword", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:red_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "magistuarmory:bronze_target");
            case "legionary" -> new UnitLoadout("antiquelegacy:iron_antique_spear",
                    "antiquelegacy:agen_port_helmet", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:black_celtic_pants", "antiquelegacy:celtic_tunic_boots",
                    "magistuarmory:iron_target");
            case "pilum_thrower" -> new UnitLoadout("nativesandromans:pilum", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:red_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "magistuarmory:bronze_target");
            case "sagittarius" -> new UnitLoadout("magistuarmory:longbow", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:black_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "");
            case "veteran" -> new UnitLoadout("magistuarmory:iron_lochaberaxe",
                    "antiquelegacy:la_gorge_meillet", "antiquelegacy:iron_squamata",
                    "antiquelegacy:black_celtic_pants", "antiquelegacy:celtic_tunic_boots", "");
            case "banner_bearer", "legion_vexillarius", "legion_signifer" -> new UnitLoadout("antiquelegacy:iron_single_edged_sword",
                    "antiquelegacy:agen_port_helmet", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:red_celtic_pants", "antiquelegacy:celtic_tunic_boots", "");
            case "equites" -> new UnitLoadout("antiquelegacy:iron_antique_spear", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:red_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "magistuarmory:bronze_target");
            case "cataphract" -> new UnitLoadout("antiquelegacy:iron_single_edged_sword",
                    "antiquelegacy:la_gorge_meillet", "antiquelegacy:iron_squamata",
                    "antiquelegacy:black_celtic_pants", "antiquelegacy:celtic_tunic_boots",
                    "magistuarmory:iron_target");
            case "wagon_lumber", "wagon_plough", "wagon_cart" -> new UnitLoadout("antiquelegacy:iron_antique_spear", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:red_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "");
            default -> null;
        };
    }

    /**
     * Same row layout and null fallback as the other northern tables; the veteran and the
     * cataphract share helmet and chain armour but differ in weapon.
     */
    private static UnitLoadout jutishLoadout(HireOffer offer) {
        return switch (offer.id()) {
            case "auxiliary" -> new UnitLoadout("antiquelegacy:iron_antique_spear", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:brown_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "magistuarmory:bronze_roundshield");
            case "legionary" -> new UnitLoadout("antiquelegacy:iron_celtic_sword",
                    "antiquelegacy:heddernheim_helmet", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:brown_celtic_pants", "antiquelegacy:celtic_tunic_boots",
                    "magistuarmory:iron_roundshield");
            case "pilum_thrower" -> new UnitLoadout("nativesandromans:pilum",
                    "antiquelegacy:heddernheim_helmet", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:brown_celtic_pants", "antiquelegacy:celtic_tunic_boots",
                    "magistuarmory:bronze_roundshield");
            case "sagittarius" -> new UnitLoadout("magistuarmory:longbow", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:black_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "");
            case "veteran" -> new UnitLoadout("antiquelegacy:iron_celtic_sword",
                    "antiquelegacy:iron_ridge_helmet", "magistuarmory:chainmail_chestplate",
                    "magistuarmory:chainmail_leggings", "magistuarmory:chainmail_boots",
                    "magistuarmory:iron_roundshield");
            case "banner_bearer", "legion_vexillarius", "legion_signifer" -> new UnitLoadout("antiquelegacy:iron_celtic_sword",
                    "antiquelegacy:heddernheim_helmet", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:brown_celtic_pants", "antiquelegacy:celtic_tunic_boots", "");
            case "equites" -> new UnitLoadout("antiquelegacy:iron_antique_spear",
                    "antiquelegacy:heddernheim_helmet", "antiquelegacy:celtic_tunic",
                    "antiquelegacy:brown_celtic_pants", "antiquelegacy:celtic_tunic_boots",
                    "magistuarmory:bronze_roundshield");
            case "cataphract" -> new UnitLoadout("antiquelegacy:iron_triarii_spear",
                    "antiquelegacy:iron_ridge_helmet", "magistuarmory:chainmail_chestplate",
                    "magistuarmory:chainmail_leggings", "magistuarmory:chainmail_boots",
                    "magistuarmory:iron_roundshield");
            case "wagon_lumber", "wagon_plough", "wagon_cart" -> new UnitLoadout("antiquelegacy:iron_antique_spear", "",
                    "antiquelegacy:celtic_tunic", "antiquelegacy:brown_celtic_pants",
                    "antiquelegacy:celtic_tunic_boots", "");
            default -> null;
        };
    }

    /**
     * The banner bearer and legion vexillarius rows are identical and the signifer differs only in
     * helmet and chest. The equites and cataphract shields listed here are replaced later by a
     * pick from the Italian cavalry pool.
     */
    private static UnitLoadout italianLoadout(HireOffer offer) {
        return switch (offer.id()) {
            case "auxiliary" -> new UnitLoadout("romancraft:hasta", "romancraft:montefortino_helmet",
                    "romancraft:lorica_hamata_chestplate", "antiquelegacy:bronze_roman_greaves",
                    "romancraft:caligae_boots", "romancraft:scutum_3");
            case "legionary" -> new UnitLoadout("romancraft:mainz_gladius",
                    "romancraft:imperial_gallic_helmet", "romancraft:lorica_segmentata_chestplate",
                    "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots",
                    "romancraft:scutum_2");
            case "pilum_thrower" -> new UnitLoadout("nativesandromans:pilum",
                    "romancraft:coolus_helmet", "romancraft:lorica_hamata_chestplate",
                    "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots",
                    "romancraft:scutum_2");
            case "sagittarius" -> new UnitLoadout("magistuarmory:longbow",
                    "romancraft:coolus_helmet", "romancraft:lorica_hamata_chestplate",
                    "antiquelegacy:bronze_roman_greaves", "romancraft:caligae_boots", "");
            case "veteran" -> new UnitLoadout("romancraft:pompeian_gladius",
                    "romancraft:imperial_italic_helmet", "romancraft:lorica_squamata_chestplate",
                    "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots",
                    "romancraft:scutum_2");
            case "banner_bearer" -> new UnitLoadout("romancraft:mainz_gladius",
                    "romancraft:vexillarius_helmet", "romancraft:lorica_hamata_vexillarius_wolf_chestplate",
                    "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots", "");
            case "legion_vexillarius" -> new UnitLoadout("romancraft:mainz_gladius",
                    "romancraft:vexillarius_helmet", "romancraft:lorica_hamata_vexillarius_wolf_chestplate",
                    "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots", "");
            case "legion_signifer" -> new UnitLoadout("romancraft:mainz_gladius",
                    "romancraft:imperial_italic_signifer_bear_helmet",
                    "romancraft:lorica_hamata_signifer_bear_chestplate",
                    "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots", "");
            case "equites" -> new UnitLoadout("romancraft:hasta", "romancraft:port_helmet",
                    "romancraft:lorica_hamata_chestplate", "antiquelegacy:iron_roman_greaves",
                    "romancraft:caligae_boots", "nativesandromans:clipeus_red");
            case "cataphract" -> new UnitLoadout("romancraft:hasta",
                    "romancraft:imperial_italic_centuriones_helmet", "romancraft:lorica_plumata_chestplate",
                    "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots",
                    "nativesandromans:clipeus_black");
            // Wagon drivers get no helmet, legs or shield, and their blank slots stay empty.
            case "wagon_lumber", "wagon_plough", "wagon_cart" -> new UnitLoadout("romancraft:hasta", "",
                    "romancraft:canus_tunica_chestplate", "", "romancraft:caligae_boots", "");
            default -> null;
        };
    }

    /**
     * Builds gear for ROMAN-group nations outside the four named tables. Every helper returns
     * fixed Roman gear for romanized provinces and otherwise picks by equipment profile, falling
     * back to kit pieces. Example for a non-romanized "celtic" profile: lightHelmet is blank so no
     * helmet, lightChest is the celtic tunic, lightLegs are the brown pants, and the shield stays
     * the kit shield.
     */
    private static UnitLoadout provincialRomanLoadout(Nation nation, HireOffer offer) {
        NationEquipment.Kit kit = NationEquipment.get(nation.getId());
        String profile = offer.equipmentProfile();
        String lightChest = lightChestFor(profile, nation.getId(), kit.chest());
        String lightLegs = lightLegsFor(profile, nation.getId(), kit.legs());
        String boots = kit.boots();
        String lightHelmet = lightHelmetFor(profile, nation.getId(), kit.helmet());
        String eliteHelmet = eliteHelmetFor(profile, nation.getId(), kit.helmet());
        String shield = shieldFor(profile, nation.getId(), kit.shield(), false);
        String heavyShield = shieldFor(profile, nation.getId(), kit.shield(), true);

        return switch (offer.id()) {
            case "auxiliary" -> new UnitLoadout(auxiliaryWeapon(profile, nation.getId()), lightHelmet, lightChest,
                    lightLegs, boots, shield);
            // Legionaries wear the full nation kit; only the weapon depends on profile or
            // province.
            case "legionary" -> new UnitLoadout(infantryWeapon(profile, nation.getId()), kit.helmet(), kit.chest(),
                    kit.legs(), kit.boots(), kit.shield());
            case "pilum_thrower" -> new UnitLoadout("nativesandromans:pilum", lightHelmet, lightChest,
                    lightLegs, boots, shield);
            case "sagittarius" -> new UnitLoadout("magistuarmory:longbow",
                    archerHelmetFor(profile, nation.getId(), lightHelmet),
                    archerChestFor(profile, nation.getId(), lightChest), lightLegs, boots, "");
            case "veteran" -> new UnitLoadout(eliteWeapon(profile, nation.getId()), eliteHelmet,
                    eliteChestFor(profile, nation.getId(), kit.chest()), kit.legs(), kit.boots(), heavyShield);
            case "banner_bearer", "legion_vexillarius", "legion_signifer" -> new UnitLoadout(
                    standardWeapon(profile, nation.getId()), kit.helmet(), kit.chest(), kit.legs(), kit.boots(), "");
            // horse_cavalry gets a table row only here and nowhere else in the tables, so other
            // nations equip it from the kit.
            case "equites", "horse_cavalry" -> new UnitLoadout(cavalryWeaponFor(profile, nation.getId(), false),
                    lightHelmet, lightChest, lightLegs, boots, shield);
            case "cataphract" -> new UnitLoadout(cavalryWeaponFor(profile, nation.getId(), true), eliteHelmet,
                    eliteChestFor(profile, nation.getId(), kit.chest()), kit.legs(), kit.boots(), heavyShield);
            // Wagon drivers wear a service chest and carry the auxiliary weapon, with no helmet or
            // shield.
            case "wagon_lumber", "wagon_plough", "wagon_cart" -> new UnitLoadout(
                    auxiliaryWeapon(profile, nation.getId()), "", serviceChestFor(profile, nation.getId()),
                    lightLegs, boots, "");
            default -> null;
        };
    }

    /**
     * Native troops use fixed weapon ids and kit armour; the scout goes without helmet, legs and
     * shield, and ids not listed, such as pilum_thrower, fall back to the kit in equipRecruit.
     */
    private static UnitLoadout nativeLoadout(Nation nation, HireOffer offer) {
        NationEquipment.Kit kit = NationEquipment.get(nation.getId());
        return switch (offer.id()) {
            case "scout" -> new UnitLoadout("nativesandromans:bone_knife", "", kit.chest(), "", kit.boots(), "");
            case "warrior" -> new UnitLoadout("nativesandromans:gunstock_club", kit.helmet(), kit.chest(), kit.legs(), kit.boots(), kit.shield());
            case "bowman" -> new UnitLoadout("nativesandromans:native_bow", "", kit.chest(), kit.legs(), kit.boots(), "");
            case "elite" -> new UnitLoadout("nativesandromans:warclub_macana", kit.helmet(), kit.chest(), kit.legs(), kit.boots(), kit.shield());
            case "banner_bearer" -> new UnitLoadout("nativesandromans:tomahawk", kit.helmet(), kit.chest(), kit.legs(), kit.boots(), "");
            case "mounted_scout" -> new UnitLoadout("nativesandromans:tomahawk", kit.helmet(), kit.chest(), kit.legs(), kit.boots(), kit.shield());
            case "mounted_elite" -> new UnitLoadout("nativesandromans:warclub_macana", kit.helmet(), kit.chest(), kit.legs(), kit.boots(), kit.shield());
            default -> null;
        };
    }

    /**
     * Only the iberian profile gets a sword; every other profile, listed or not, gets the antique
     * spear.
     */
    private static String auxiliaryWeapon(String profile, String nationId) {
        return switch (profile) {
            case "iberian" -> "antiquelegacy:iron_single_edged_sword";
            case "celtic", "germanic", "balkan", "greek", "eastern", "african", "island" -> "antiquelegacy:iron_antique_spear";
            default -> "antiquelegacy:iron_antique_spear";
        };
    }

    /**
     * Romanized provinces always get the gladius; other nations choose by profile, and unlisted
     * profiles get the antique spear.
     */
    private static String infantryWeapon(String profile, String nationId) {
        if (isRomanizedProvince(nationId)) return "romancraft:mainz_gladius";

        return switch (profile) {
            case "iberian" -> "antiquelegacy:iron_single_edged_sword";
            case "celtic", "germanic", "balkan" -> "antiquelegacy:iron_celtic_sword";
            case "greek", "eastern", "african", "island" -> "antiquelegacy:iron_triarii_spear";
            default -> "antiquelegacy:iron_antique_spear";
        };
    }

    /**
     * Checked in order: Italy and romanized provinces get the gladius, other ROMAN nations their
     * infantry weapon, Native American nations the gunstock club, and all others the celtic sword.
     */
    private static String pilumSidearm(Nation nation, HireOffer offer) {
        if (nation.getId().equals("italia") || isRomanizedProvince(nation.getId())) {
            return "romancraft:mainz_gladius";
        }
        if (nation.getCultureGroup() == CultureGroup.ROMAN) {
            return infantryWeapon(offer.equipmentProfile(), nation.getId());
        }
        return nation.getCultureGroup() == CultureGroup.NATIVE_AMERICAN
            ? "nativesandromans:gunstock_club" : "antiquelegacy:iron_celtic_sword";
    }

    /**
     * Same profile mapping as infantryWeapon except romanized provinces get the Pompeian gladius;
     * unlisted profiles fall through to infantryWeapon.
     */
    private static String eliteWeapon(String profile, String nationId) {
        if (isRomanizedProvince(nationId)) return "romancraft:pompeian_gladius";

        return switch (profile) {
            case "iberian" -> "antiquelegacy:iron_single_edged_sword";
            case "celtic", "germanic", "balkan" -> "antiquelegacy:iron_celtic_sword";
            case "greek", "eastern", "african", "island" -> "antiquelegacy:iron_triarii_spear";
            default -> infantryWeapon(profile, nationId);
        };
    }

    /**
     * Standard bearers carry the same weapon as legionaries of the same nation and profile.
     */
    private static String standardWeapon(String profile, String nationId) {
        return infantryWeapon(profile, nationId);
    }

    /**
     * Romanized provinces get one of two Roman helmets by profile; elsewhere the four listed
     * profiles return blank, which leaves the helmet slot empty.
     */
    private static String lightHelmetFor(String profile, String nationId, String fallback) {
        if (isRomanizedProvince(nationId)) {
            return switch (profile) {
                case "greek", "eastern", "african", "balkan" -> "romancraft:coolus_helmet";
                default -> "romancraft:montefortino_helmet";
            };
        }

        return switch (profile) {
            case "celtic", "germanic", "iberian", "island" -> "";
            default -> fallback;
        };
    }

    /**
     * Only romanized provinces get a specific elite helmet; every other nation uses the kit
     * helmet.
     */
    private static String eliteHelmetFor(String profile, String nationId, String fallback) {
        if (isRomanizedProvince(nationId)) {
            return switch (profile) {
                case "greek", "eastern", "african", "balkan" -> "romancraft:imperial_italic_helmet";
                default -> "romancraft:imperial_gallic_helmet";
            };
        }

        return fallback;
    }

    /**
     * Applies to archers of any provincial nation, romanized or not; three profiles get their own
     * helmet, three go bare and others keep the light helmet.
     */
    private static String archerHelmetFor(String profile, String nationId, String fallback) {
        return switch (profile) {
            case "eastern" -> "antiquelegacy:tinned_phrygian_helmet";
            case "african" -> "antiquelegacy:kuban_helmet";
            case "greek" -> "antiquelegacy:beotian_helmet";
            case "celtic", "germanic", "iberian" -> "";
            default -> fallback;
        };
    }

    /**
     * Romanized provinces always get mail; the four listed profiles elsewhere get the tunic, and
     * other profiles keep the kit chest.
     */
    private static String lightChestFor(String profile, String nationId, String fallback) {
        if (isRomanizedProvince(nationId)) return "romancraft:lorica_hamata_chestplate";

        return switch (profile) {
            case "celtic", "germanic", "iberian", "island" -> "antiquelegacy:celtic_tunic";
            default -> fallback;
        };
    }

    /**
     * Romanized archers get the plain tunica; elsewhere only the greek and the three northern and
     * island profiles switch to the tunic, and all others keep the light chest.
     */
    private static String archerChestFor(String profile, String nationId, String fallback) {
        if (isRomanizedProvince(nationId)) return "romancraft:canus_tunica_chestplate";

        return switch (profile) {
            case "eastern", "african", "balkan" -> fallback;
            case "greek", "celtic", "germanic", "iberian", "island" -> "antiquelegacy:celtic_tunic";
            default -> fallback;
        };
    }

    /**
     * Profile does not matter here; only the romanized flag picks the tunic.
     */
    private static String serviceChestFor(String profile, String nationId) {
        return isRomanizedProvince(nationId)
                ? "romancraft:canus_tunica_chestplate" : "antiquelegacy:celtic_tunic";
    }

    /**
     * Non-romanized nations keep the kit chest; romanized ones get scale for the three listed
     * profiles and segmented plate otherwise.
     */
    private static String eliteChestFor(String profile, String nationId, String fallback) {
        if (!isRomanizedProvince(nationId)) return fallback;

        return switch (profile) {
            case "eastern", "african", "greek" -> "romancraft:lorica_squamata_chestplate";
            default -> "romancraft:lorica_segmentata_chestplate";
        };
    }

    /**
     * Non-romanized nations get pants by profile or the kit legs; romanized ones get bronze
     * greaves for four profiles and iron greaves otherwise.
     */
    private static String lightLegsFor(String profile, String nationId, String fallback) {
        if (!isRomanizedProvince(nationId)) return switch (profile) {
            case "celtic", "germanic" -> "antiquelegacy:brown_celtic_pants";
            case "iberian" -> "antiquelegacy:celtic_pants";
            case "island" -> "antiquelegacy:brown_celtic_pants";
            default -> fallback;
        };

        return switch (profile) {
            case "eastern", "african", "greek", "island" -> "antiquelegacy:bronze_roman_greaves";
            default -> "antiquelegacy:iron_roman_greaves";
        };
    }

    /**
     * Non-romanized nations always keep the kit shield. Romanized ones choose among four scutum
     * items by profile group and by heavy, which is true for veterans and cataphracts.
     */
    private static String shieldFor(String profile, String nationId, String fallback, boolean heavy) {
        if (!isRomanizedProvince(nationId)) return fallback;

        return switch (profile) {
            case "eastern", "african", "greek", "island" -> heavy
                    ? "romancraft:scutum" : "romancraft:scutum_4";
            default -> heavy ? "romancraft:scutum_2" : "romancraft:scutum_3";
        };
    }

    /**
     * Romanized provinces give all cavalry the hasta regardless of weight; elsewhere heavy cavalry
     * get the triarii spear.
     */
    private static String cavalryWeaponFor(String profile, String nationId, boolean heavy) {
        if (isRomanizedProvince(nationId)) return "romancraft:hasta";

        return heavy ? "antiquelegacy:iron_triarii_spear" : "antiquelegacy:iron_antique_spear";
    }

    /**
     * Exactly these five nation ids count as romanized; every Roman-gear branch in the helpers
     * depends on this list.
     */
    private static boolean isRomanizedProvince(String nationId) {
        return switch (nationId) {
            case "gallia_lugdunensis", "gallia_narbonensis", "hispania_tarraconensis",
                 "pannonia_inferior", "pannonia_superior" -> true;
            default -> false;
        };
    }

    /**
     * True for units with the captain-issued tag and also for any unit with a custom skin variant,
     * even without the tag.
     */
    public static boolean isCaptainIssued(AbstractRecruitEntity unit) {
        return unit != null && (unit.getPersistentData().m_128471_(CAPTAIN_ISSUED_TAG)
                || RecruitSkins.isCustomVariant(unit.getVariant()));
    }

    /**
     * Writes the tag and calls m_21409_ with 0.0F for every equipment slot of the unit.
     */
    private static void markCaptainIssued(AbstractRecruitEntity unit) {
        unit.getPersistentData().m_128379_(CAPTAIN_ISSUED_TAG, true);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            unit.m_21409_(slot, 0.0F);
        }
    }

    /**
     * The same nation and seed give the same variant, which is what makes spawn skins repeatable
     * per entity.
     */
    public static void applyRecruitVariant(AbstractRecruitEntity unit, Nation nation, int seed) {
        unit.setVariant(RecruitSkins.variantFor(nation, seed));
    }

    /**
     * An unregistered id throws IllegalStateException; spawnRecruit catches it during equipping,
     * so the unit is dropped before joining the level.
     */
    private static void setSlot(AbstractRecruitEntity unit, EquipmentSlot slot, String itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemId));
        if (item == null || item == Items.f_41852_) {
            throw new IllegalStateException("Required troop equipment is not registered: " + itemId);
        }
        unit.m_8061_(slot, new ItemStack(item));
    }

    /**
     * A null or blank id clears the slot instead of failing; any other id goes through the same
     * registry check as setSlot.
     */
    private static void setOptionalSlot(AbstractRecruitEntity unit, EquipmentSlot slot, String itemId) {
        if (itemId == null || itemId.isBlank()) {
            unit.m_8061_(slot, ItemStack.f_41583_);
            return;
        }
        setSlot(unit, slot, itemId);
    }

    /**
     * Same registry check as setSlot but returns the stack, for items that are not placed straight
     * into a slot, such as standards and pilum sidearms.
     */
    private static ItemStack itemStack(String itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemId));
        if (item == null || item == Items.f_41852_) {
            throw new IllegalStateException("Required troop equipment is not registered: " + itemId);
        }
        return new ItemStack(item);
    }

    /**
     * Field order is positional at every constructor call in the tables: weapon, helmet, chest,
     * legs, boots, shield.
     */
    private record UnitLoadout(String weapon, String helmet, String chest, String legs, String boots, String shield) {
    }
}
