/*
 * Tracks and advances per-player quests given by NPCs. Offers are built from the NPC's nation
 * culture, role and the player's reputation, accepted into QuestSavedData keyed by player and
 * giver NPC UUID, then moved forward by hooks for kills, actions, ticks, NPC interactions and
 * inventory counts before being claimed for rewards. Every path rebuilds the effective Quest from
 * its stored QuestInstance through questForInstance, so per-player state lives in the instance
 * while Quest definitions stay shared. Story quests pass through stages 0 to 4 across
 * onNpcInteraction, tickPlayer, recordKill and recordAction.
 */
package me.cysano.nativesandromans.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.NationProfileRegistry;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.QuestInstance;
import me.cysano.nativesandromans.data.save.CareerSavedData;
import me.cysano.nativesandromans.data.save.QuestSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only helper; the private constructor prevents instances.
 */
public final class QuestManager {
    /**
     * Checked in accept against the player's active quest count; reaching it blocks new quests.
     */
    public static final int MAX_ACTIVE_QUESTS = 3;
    public static final int MAX_OFFERS = 3;

    private QuestManager() {}

    /**
     * Searches the Roman list before the native list and returns the first id match, so an id
     * present in both resolves to the Roman quest; null when unknown.
     */
    public static Quest findQuest(String questId) {
        for (Quest quest : Quest.getRomanQuests()) {
            if (quest.getId().equals(questId)) return quest;
        }
        for (Quest quest : Quest.getNativeQuests()) {
            if (quest.getId().equals(questId)) return quest;
        }
        return null;
    }

    /**
     * Limits the lookup to one culture's list, so accept and claim only handle quests belonging to
     * the NPC's own culture.
     */
    public static Quest findQuest(CultureGroup culture, String questId) {
        for (Quest quest : Quest.getQuestsForCulture(culture)) {
            if (quest.getId().equals(questId)) return quest;
        }
        return null;
    }

    /**
     * Returns null when the stored id no longer matches a definition, and every caller skips such
     * instances. For stories the stage picks the objective and the target name becomes "story:N";
     * for example stage 1 with a target at 120, -40 reads "Scout the frontier at 120, -40.".
     */
    public static Quest questForInstance(QuestInstance instance) {
        Quest quest = findQuest(instance.getQuestId());
        if (quest == null) return null;
        if (!instance.getCustomTargetName().isEmpty()) {
            quest = quest.withTarget(instance.getCustomTargetName(), instance.getCustomDescription());
        }
        if (quest.getType() == Quest.QuestType.STORY) {
            String objective = switch (instance.getStage()) {
                case 0 -> "Bring 8 provisions to " + safeGiver(instance) + ".";
                case 1 -> instance.hasTargetPosition()
                    ? "Scout the frontier at " + instance.getTargetX() + ", " + instance.getTargetZ() + "."
                    : "Scout the nearby frontier.";
                case 2 -> "Defeat a raiding party or clear a hostile outpost.";
                case 3 -> "Return to " + safeGiver(instance) + " and report to the council.";
                // Covers stage 4, which onNpcInteraction sets on completion, and any other stage
                // value.
                default -> "The frontier service is complete.";
            };
            quest = quest.withTarget("story:" + instance.getStage(), objective);
        }
        // A stored count of zero or less keeps the definition's count; a positive one overrides
        // it.
        return instance.getTargetCount() > 0 ? quest.withTargetCount(instance.getTargetCount()) : quest;
    }

    private static String safeGiver(QuestInstance instance) {
        // isBlank sends whitespace-only names to the fallback too.
        return instance.getGiverName().isBlank() ? "the quest giver" : instance.getGiverName();
    }

    /**
     * Progress mirrors what the player holds now instead of accumulating, so dropping items lowers
     * progress and can clear completion. With a target of 5, holding 7 gives progress 5 and
     * complete, holding 3 gives 3 and not complete. Returns whether any instance changed.
     */
    public static boolean refreshFetchProgress(ServerPlayer player) {
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        boolean changed = false;
        for (List<QuestInstance> entries : data.getAllQuests(player.m_20148_())) {
            for (QuestInstance instance : entries) {
                // Completed but unclaimed instances are still re-evaluated here, unlike in the
                // other hooks.
                if (instance.isRewardClaimed()) continue;
                Quest quest = questForInstance(instance);
                if (quest == null || quest.getType() != Quest.QuestType.FETCH && quest.getType() != Quest.QuestType.DELIVERY) continue;
                Item item = itemFor(quest);
                // A target name that resolves to no item counts as zero held.
                int count = item == null ? 0 : countItem(player, item);
                count = Math.min(count, quest.getTargetCount());
                boolean complete = count >= quest.getTargetCount();
                if (count != instance.getProgress() || complete != instance.isCompleted()) {
                    instance.setProgress(count);
                    instance.setCompleted(complete);
                    changed = true;
                }
            }
        }
        if (changed) data.m_77762_();
        return changed;
    }

    /**
     * Runs once per kill: first advances matching quest instances, then applies nation reputation,
     * memory and contribution effects that do not depend on quests.
     */
    public static void recordKill(ServerPlayer player, Entity killed) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(killed.m_6095_());
        // Entities without a registry key are ignored completely, including the reputation and
        // contribution steps below.
        if (id == null) return;
        String killedNationId = killed instanceof NpcEntity killedNpc ? killedNpc.getNationId() : "";
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        boolean changed = false;
        for (List<QuestInstance> entries : data.getAllQuests(player.m_20148_())) {
            for (QuestInstance instance : entries) {
                if (instance.isCompleted() || instance.isRewardClaimed()) continue;
                Quest quest = questForInstance(instance);
                // Checked per instance because quest bandits belong to one player and one quest
                // id.
                boolean questBandit = RaidManager.isQuestBanditFor(killed, player.m_20148_(), instance.getQuestId());
                if (questBandit && quest != null && (quest.getType() == Quest.QuestType.RESCUE
                        || quest.getType() == Quest.QuestType.STORY && instance.getStage() == 2)) {
                    // Rescue and story quests only advance when the last living quest bandit for
                    // this quest dies; earlier kills skip the instance entirely.
                    if (RaidManager.hasLivingQuestBandits(player.m_284548_(), player.m_20148_(), instance.getQuestId())) continue;
                    if (quest.getType() == Quest.QuestType.STORY) {
                        // Stage 3 is not completion; the story still waits for the report to the
                        // giver in onNpcInteraction.
                        instance.setStage(3);
                        instance.setProgress(3);
                        player.m_5661_(Component.m_237113_("The hostile camp is cleared. Return to "
                            + safeGiver(instance) + ".").m_130940_(ChatFormatting.GOLD), false);
                    } else {
                        instance.setProgress(quest.getTargetCount());
                        instance.setCompleted(true);
                        progressNotice(player, quest, instance);
                    }
                    changed = true;
                    // Prevents the same kill from also counting as a kill, bounty or retrieval
                    // target for this instance.
                    continue;
                }
                if (quest == null || quest.getType() != Quest.QuestType.KILL
                    && quest.getType() != Quest.QuestType.BOUNTY
                    && quest.getType() != Quest.QuestType.RETRIEVAL) continue;
                // entityTarget matches a plain registry id in the target name; nationTarget
                // matches the "nation:<id>" form produced by randomizeTarget.
                boolean entityTarget = quest.getTargetName().equals(id.toString());
                boolean nationTarget = !killedNationId.isEmpty() && quest.getTargetName().equals("nation:" + killedNationId);
                boolean isBandit = killed.m_19880_().contains(RaidManager.TAG_BANDIT);
                boolean isLeader = killed.m_19880_().contains(RaidManager.TAG_LEADER)
                    || killed.m_19880_().contains(OutpostManager.TAG_OUTPOST_BOSS);
                // Bounties take raid leaders or outpost bosses; quest bandits spawned for other
                // quests are excluded, while those for this quest count.
                boolean bountyTarget = quest.getType() == Quest.QuestType.BOUNTY && isLeader
                    && (!killed.m_19880_().contains(RaidManager.TAG_QUEST_BANDIT) || questBandit);
                // Ordinary bandits only sometimes carry the stolen goods
                boolean retrievalTarget = quest.getType() == Quest.QuestType.RETRIEVAL && isBandit
                    && (questBandit || !killed.m_19880_().contains(RaidManager.TAG_QUEST_BANDIT)
                        && player.m_217043_().m_188501_() < 0.34F);
                // Untagged ordinary bandits advance retrieval with a 0.34 chance, rolled
                // separately for each matching instance; quest bandits for this quest always
                // count.
                if (!entityTarget && !nationTarget && !bountyTarget && !retrievalTarget) continue;
                // Each matching kill adds one, capped at the target, so 4 of 5 becomes 5 and
                // completes.
                int next = Math.min(quest.getTargetCount(), instance.getProgress() + 1);
                instance.setProgress(next);
                instance.setCompleted(next >= quest.getTargetCount());
                // Campaign kills against a rival nation also give +2 reputation with the giver's
                // nation per kill.
                if (nationTarget) ReputationManager.change(player, instance.getNationId(), 2, "frontier service");
                progressNotice(player, quest, instance);
                changed = true;
            }
        }
        // Killing a non-bandit nation NPC costs 5 reputation with that NPC's nation, whether or
        // not any quest matched.
        if (!killedNationId.isEmpty() && killed instanceof NpcEntity killedNpc && !killedNpc.isBandit()) {
            ReputationManager.change(player, killedNationId, -5, "killed " + killedNpc.getNpcName());
            NpcMemoryManager.harmed(player, killedNpc);
            CampaignContributionManager.recordEnemyNationNpcReputation(player, killedNpc);
        }
        // A bandit kill counts as a raid kill only when the outpost did not take it, and never for
        // quest bandits.
        boolean outpostUpdated = OutpostManager.recordContribution(player, killed);
        RaidManager.recordContribution(player, killed);
        if (!outpostUpdated && killed.m_19880_().contains(RaidManager.TAG_BANDIT)
            && !killed.m_19880_().contains(RaidManager.TAG_QUEST_BANDIT)) {
            CampaignContributionManager.recordRaidKill(player, killed.m_19880_().contains(RaidManager.TAG_CAMPAIGN_BANDIT));
        }
        CampaignContributionManager.recordMapModWarKill(player, killed);
        // The saved data's m_77762_ is only called when a quest instance changed.
        if (changed) data.m_77762_();
    }

    /**
     * FETCH and KILL are rejected because they progress through inventory checks and recordKill.
     * Returns whether any instance changed.
     */
    public static boolean recordAction(ServerPlayer player, Quest.QuestType type, String nationId) {
        if (type == Quest.QuestType.FETCH || type == Quest.QuestType.KILL) return false;
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        boolean changed = false;
        for (List<QuestInstance> entries : data.getAllQuests(player.m_20148_())) {
            for (QuestInstance instance : entries) {
                if (instance.isCompleted() || instance.isRewardClaimed()) continue;
                Quest quest = questForInstance(instance);
                if (quest == null) continue;
                // Any OUTPOST action completes every open rescue quest, whatever nationId is
                // passed.
                if (quest.getType() == Quest.QuestType.RESCUE && type == Quest.QuestType.OUTPOST) {
                    instance.setProgress(quest.getTargetCount());
                    instance.setCompleted(true);
                    progressNotice(player, quest, instance);
                    changed = true;
                    continue;
                }
                // A raid or outpost action advances a story at stage 2 to stage 3, just like
                // killing its last quest bandit.
                if (quest.getType() == Quest.QuestType.STORY && instance.getStage() == 2
                    && (type == Quest.QuestType.RAID || type == Quest.QuestType.OUTPOST)) {
                    instance.setStage(3);
                    instance.setProgress(3);
                    player.m_5661_(Component.m_237113_("Story advanced: return to "
                        + safeGiver(instance) + ".").m_130940_(ChatFormatting.GOLD), false);
                    changed = true;
                    continue;
                }
                if (quest.getType() != type) continue;
                // The nation filter only applies when both the action's nation and the instance's
                // nation are non-blank; otherwise the action matches any nation.
                if (nationId != null && !nationId.isBlank() && !instance.getNationId().isBlank()
                    && !NationAffiliations.sameNation(nationId, instance.getNationId())) continue;
                int next = Math.min(quest.getTargetCount(), instance.getProgress() + 1);
                instance.setProgress(next);
                instance.setCompleted(next >= quest.getTargetCount());
                progressNotice(player, quest, instance);
                changed = true;
            }
        }
        if (changed) data.m_77762_();
        return changed;
    }

    /**
     * Existing unclaimed instances with this NPC take precedence; only when there are none is a
     * single new offer chosen.
     */
    public static List<Quest> getVisibleQuests(ServerPlayer player, NpcEntity npc) {
        Nation nation = NationRegistry.get(npc.getNationId());
        if (nation == null) return Collections.emptyList();
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        List<QuestInstance> stored = data.getQuests(player.m_20148_(), npc.m_20148_());
        List<Quest> visible = new ArrayList<>();
        for (QuestInstance instance : stored) {
            if (instance.isRewardClaimed()) continue;
            Quest quest = questForInstance(instance);
            if (quest != null) visible.add(quest);
        }
        if (!visible.isEmpty()) return visible;
        // New offers come only from civilians or captains that still have a quest offer.
        if (!npc.hasQuestOffer() || npc.getRole() != NpcRole.CIVILIAN && npc.getRole() != NpcRole.CAPTAIN) {
            return visible;
        }

        ReputationSavedData reputation = ReputationSavedData.get(player.m_20194_());
        int score = reputation.getReputation(player.m_20148_(), npc.getNationId());
        int tier = reputation.getReputationTier(player.m_20148_(), npc.getNationId());
        List<Quest> pool = new ArrayList<>();
        for (Quest quest : Quest.getQuestsForCulture(nation.getCultureGroup())) {
            // Captains offer faction quests and civilians offer the rest.
            boolean correctGiverType = npc.getRole() == NpcRole.CAPTAIN
                ? quest.isFactionQuest() : !quest.isFactionQuest();
            // With negative reputation, civilians still offer FETCH and captains still offer KILL;
            // every quest also needs the required reputation tier.
            boolean reputationAllows = score >= 0
                || npc.getRole() == NpcRole.CIVILIAN && quest.getType() == Quest.QuestType.FETCH
                || npc.getRole() == NpcRole.CAPTAIN && quest.getType() == Quest.QuestType.KILL;
            if (!correctGiverType || !reputationAllows || quest.getMinReputationTier() > tier) continue;
            // findInstance also returns claimed instances, so any quest id ever taken from this
            // NPC is left out of the pool.
            if (findInstance(stored, quest.getId()) == null) pool.add(quest);
        }
        // Seeding from both UUIDs gives a fixed order for this player and NPC, so the same pool
        // keeps yielding the same offer.
        long stableSeed = player.m_20148_().getMostSignificantBits()
            ^ npc.m_20148_().getLeastSignificantBits();
        Collections.shuffle(pool, new Random(stableSeed));
        // At most one offer is returned.
        if (!pool.isEmpty() && visible.isEmpty()) {
            // randomizeTarget is seeded, so accept reproduces the same target and count shown
            // here.
            visible.add(randomizeTarget(pool.get(0), player, npc));
        }
        return visible;
    }

    public static boolean accept(ServerPlayer player, NpcEntity npc, String questId) {
        Nation nation = NationRegistry.get(npc.getNationId());
        if (nation == null) return false;
        Quest base = findQuest(nation.getCultureGroup(), questId);
        if (base == null) return false;
        // Faction quests come only from captains, and non-faction quests only from other roles.
        if (base.isFactionQuest() != (npc.getRole() == NpcRole.CAPTAIN)) return false;
        Quest quest = randomizeTarget(base, player, npc);
        int tier = ReputationSavedData.get(player.m_20194_()).getReputationTier(player.m_20148_(), npc.getNationId());
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        // A too-low tier and a full quest log get the same refusal message.
        if (quest.getMinReputationTier() > tier || data.getActiveQuestCount(player.m_20148_()) >= MAX_ACTIVE_QUESTS) {
            player.m_5661_(Component.m_237113_("You cannot take another quest yet."), false);
            npc.speak("Finish your other duties before taking on more.");
            return false;
        }
        List<QuestInstance> existing = data.getQuests(player.m_20148_(), npc.m_20148_());
        QuestInstance repeatable = findInstance(existing, questId);
        // An unclaimed instance of the same quest blocks it; a claimed one allows retaking, and
        // the new instance is added next to it.
        if (repeatable != null && !repeatable.isRewardClaimed()) return false;
        QuestInstance instance = new QuestInstance(questId);
        instance.setGiverInfo(npc.getNpcName(), npc.getNationId());
        // The randomized count and target are stored so questForInstance reproduces them later.
        instance.setTargetCount(quest.getTargetCount());
        instance.setCustomTarget(quest.getTargetName(), quest.getDescription());
        if (quest.getType() == Quest.QuestType.PATROL) {
            assignPatrol(player, npc.m_20183_(), instance);
        }
        if (quest.getType() == Quest.QuestType.RETRIEVAL
            || quest.getType() == Quest.QuestType.BOUNTY
            || quest.getType() == Quest.QuestType.RESCUE) {
            // These types get an encounter target placed relative to the giver's position.
            QuestEncounterManager.assignTarget(player, npc.m_20183_(), instance);
        }
        if (quest.getType() == Quest.QuestType.STORY) {
            instance.setStage(0);
        }
        data.addQuest(player.m_20148_(), npc.m_20148_(), instance);
        // The offer is only consumed after the instance has been stored.
        npc.consumeQuestOffer();
        // Items already carried count toward fetch and delivery quests right away.
        refreshFetchProgress(player);
        npc.speak("Good. " + quest.getDescription());
        player.m_5661_(Component.m_237113_("Quest accepted: " + quest.getDescription()), false);
        return true;
    }

    public static boolean claim(ServerPlayer player, NpcEntity npc, String questId) {
        Nation nation = NationRegistry.get(npc.getNationId());
        if (nation == null) return false;
        Quest base = findQuest(nation.getCultureGroup(), questId);
        if (base == null) return false;
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        List<QuestInstance> mine = data.getQuests(player.m_20148_(), npc.m_20148_());
        QuestInstance instance = findInstance(mine, questId);
        // findInstance prefers an unclaimed instance, so a retaken quest can be claimed despite an
        // older claimed copy.
        if (instance == null || instance.isRewardClaimed()) return false;

        Quest quest = questForInstance(instance);
        if (quest == null) return false;
        // Fetch and delivery are rechecked against the inventory at claim time, and exactly the
        // target count of items is taken.
        if (quest.getType() == Quest.QuestType.FETCH || quest.getType() == Quest.QuestType.DELIVERY) {
            Item item = itemFor(quest);
            if (item == null || countItem(player, item) < quest.getTargetCount()) {
                // On failure the stored progress is synced to what the player carries.
                refreshFetchProgress(player);
                npc.speak("You do not have everything I asked for yet.");
                return false;
            }
            removeItem(player, item, quest.getTargetCount());
            instance.setProgress(quest.getTargetCount());
            instance.setCompleted(true);
        }
        // Every other type must already have been completed by a hook.
        if (!instance.isCompleted()) return false;

        ItemStack reward = quest.getReward();
        // If m_36054_ returns false, the reward goes through m_36176_ instead.
        if (!player.m_150109_().m_36054_(reward)) player.m_36176_(reward, false);
        ReputationManager.change(player, npc.getNationId(), quest.getReputationReward(),
            "completed " + quest.getId().replace('_', ' '));
        // Setting the claimed flag before saving prevents a second claim.
        instance.setRewardClaimed(true);
        data.m_77762_();
        CareerManager.mark(player, CareerSavedData.DUTY_COMPLETED);
        LegacyManager.record(player, LegacyManager.DUTIES);
        NpcMemoryManager.helped(player, npc);
        npc.speak("Well done, " + player.m_7755_().getString() + ". You have earned this reward.");
        player.m_5661_(Component.m_237113_("Duty complete: " + quest.getDescription())
            .m_130940_(ChatFormatting.GOLD), false);
        return true;
    }

    public static boolean tickPlayer(ServerPlayer player) {
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        // The encounter tick's result seeds the change flag, so saving also covers encounter
        // changes.
        boolean changed = QuestEncounterManager.tickPlayer(player);
        for (List<QuestInstance> entries : data.getAllQuests(player.m_20148_())) {
            for (QuestInstance instance : entries) {
                // Only instances with an assigned target position can be reached.
                if (instance.isCompleted() || instance.isRewardClaimed() || !instance.hasTargetPosition()) continue;
                Quest quest = questForInstance(instance);
                boolean patrolQuest = quest != null && (quest.getType() == Quest.QuestType.PATROL
                    || quest.getType() == Quest.QuestType.STORY && instance.getStage() == 1);
                if (!patrolQuest) continue;
                // The dimension id string must match the one stored when the position was
                // assigned.
                if (!player.m_9236_().m_46472_().m_135782_().toString().equals(instance.getTargetDimension())) continue;
                // The +0.5 measures to the block center, and only horizontal distance counts. The
                // squared check avoids a square root: dx 6 and dz 8 give 100, which counts as
                // reached.
                double dx = player.m_20185_() - (instance.getTargetX() + 0.5D);
                double dz = player.m_20189_() - (instance.getTargetZ() + 0.5D);
                // Within 10 blocks of the target counts as reached
                if (dx * dx + dz * dz <= 100.0D) {
                    // The story moves from scouting (1) to the fight (2), with the encounter
                    // placed around the player's current position.
                    if (quest.getType() == Quest.QuestType.STORY) {
                        instance.setStage(2);
                        instance.setProgress(2);
                        QuestEncounterManager.assignTarget(player, player.m_20183_(), instance);
                        player.m_5661_(Component.m_237113_(
                            "The frontier is scouted. The hostile camp is now marked.")
                            .m_130940_(ChatFormatting.GOLD), false);
                    } else {
                        instance.setProgress(quest.getTargetCount());
                        instance.setCompleted(true);
                        progressNotice(player, quest, instance);
                    }
                    changed = true;
                }
            }
        }
        if (changed) data.m_77762_();
        return changed;
    }

    /**
     * Message quests complete at a different NPC of the giver's nation whose role matches the
     * target. Story stages 0 and 3 advance only at the giver itself.
     */
    public static boolean onNpcInteraction(ServerPlayer player, NpcEntity npc) {
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        boolean changed = false;
        Map<UUID, List<QuestInstance>> quests = data.getQuestEntries(player.m_20148_());
        for (Map.Entry<UUID, List<QuestInstance>> entry : quests.entrySet()) {
            for (QuestInstance instance : entry.getValue()) {
                if (instance.isCompleted() || instance.isRewardClaimed()) continue;
                Quest quest = questForInstance(instance);
                if (quest == null) continue;
                if (quest.getType() == Quest.QuestType.MESSAGE
                    && !entry.getKey().equals(npc.m_20148_())
                    && npc.getNationId().equals(instance.getNationId())
                    && matchesRole(quest.getTargetName(), npc)) {
                    instance.setProgress(quest.getTargetCount());
                    instance.setCompleted(true);
                    npc.speak("The message is received. Tell " + safeGiver(instance)
                        + " their trust was well placed.");
                    progressNotice(player, quest, instance);
                    changed = true;
                    continue;
                }
                // The entry key is the giver NPC's UUID.
                if (quest.getType() != Quest.QuestType.STORY || !entry.getKey().equals(npc.m_20148_())) continue;
                if (instance.getStage() == 0) {
                    // Roman nations need Items.f_42406_ and others Items.f_42580_; nothing is
                    // removed until eight are held.
                    Item supplies = NationRegistry.get(instance.getNationId()) != null
                        && NationRegistry.get(instance.getNationId()).getCultureGroup() == CultureGroup.ROMAN
                        ? Items.f_42406_ : Items.f_42580_;
                    if (countItem(player, supplies) >= 8) {
                        removeItem(player, supplies, 8);
                        instance.setStage(1);
                        instance.setProgress(1);
                        // The patrol point is placed around the giver, and assignPatrol leaves the
                        // story's target text unchanged.
                        assignPatrol(player, npc.m_20183_(), instance);
                        npc.speak("The supplies are counted. Scout the marked frontier before we commit our people.");
                        changed = true;
                    }
                } else if (instance.getStage() == 3) {
                    instance.setStage(4);
                    // Completion uses the instance's stored target count rather than the quest
                    // definition's count.
                    instance.setProgress(instance.getTargetCount());
                    instance.setCompleted(true);
                    npc.speak("Your report is heard. This settlement stands because you answered every call.");
                    progressNotice(player, quest, instance);
                    changed = true;
                }
            }
        }
        if (changed) data.m_77762_();
        return changed;
    }

    /**
     * Example: "role:captain:north" keeps "captain" and compares it to the role's enum name,
     * ignoring case. Targets without the "role:" prefix never match.
     */
    private static boolean matchesRole(String target, NpcEntity npc) {
        if (!target.startsWith("role:")) return false;
        String role = target.substring("role:".length());
        int separator = role.indexOf(':');
        if (separator >= 0) role = role.substring(0, separator);
        return npc.getRole().name().equalsIgnoreCase(role);
    }

    // Picks one of eight compass directions and a distance derived from the quest and player
    private static void assignPatrol(ServerPlayer player, BlockPos center, QuestInstance instance) {
        // The direction (0 to 7) depends on the quest id and the player, while the distance (42 to
        // 65) depends on the quest id alone. For direction 2 the angle is π/2, so at distance 50 x
        // stays the same and z grows by 50.
        int seed = instance.getQuestId().hashCode() ^ player.m_20148_().hashCode();
        int direction = Math.floorMod(seed, 8);
        int distance = 42 + Math.floorMod(instance.getQuestId().hashCode(), 24);
        double angle = direction * Math.PI / 4.0D;
        int x = center.m_123341_() + (int)Math.round(Math.cos(angle) * distance);
        int z = center.m_123343_() + (int)Math.round(Math.sin(angle) * distance);
        // Height comes from the heightmap column at the chosen x and z.
        int y = player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        instance.setTargetPosition(x, y, z, player.m_9236_().m_46472_().m_135782_().toString());
        // Only patrol quests get the "position:x:y:z" target; stories keep their stage objective.
        if (findQuest(instance.getQuestId()) != null
            && findQuest(instance.getQuestId()).getType() == Quest.QuestType.PATROL) {
            instance.setCustomTarget("position:" + x + ":" + y + ":" + z,
                "Patrol the assigned road and return safely.");
        }
    }

    private static void progressNotice(ServerPlayer player, Quest quest, QuestInstance instance) {
        // Completed instances get a turn-in message in gold; others show progress such as 2/5 with
        // the objective in yellow.
        String progress = instance.isCompleted()
            ? "Duty ready to turn in: " + quest.getDescription()
            : "Duty progress: " + instance.getProgress() + "/" + quest.getTargetCount()
                + " \u2014 " + quest.getObjectiveText();
        player.m_5661_(Component.m_237113_(progress)
            .m_130940_(instance.isCompleted() ? ChatFormatting.GOLD : ChatFormatting.YELLOW), false);
    }

    /**
     * Returns the first unclaimed match, otherwise the last claimed match, otherwise null.
     */
    private static QuestInstance findInstance(Collection<QuestInstance> instances, String questId) {
        QuestInstance repeatableClaimed = null;
        for (QuestInstance instance : instances) {
            if (!instance.getQuestId().equals(questId)) continue;
            if (!instance.isRewardClaimed()) return instance;
            repeatableClaimed = instance;
        }
        return repeatableClaimed;
    }

    private static Quest randomizeTarget(Quest base, ServerPlayer player, NpcEntity npc) {
        // "faction:enemy" is replaced by one rival of the giver's nation, picked with a seed from
        // both UUIDs and the quest id; without rivals the placeholder stays.
        if (base.getTargetName().equals("faction:enemy")) {
            Nation ownNation = NationRegistry.get(npc.getNationId());
            List<Nation> enemies = ownNation == null
                ? new ArrayList<>() : new ArrayList<>(NationProfileRegistry.rivalsOf(ownNation.getId()));
            if (!enemies.isEmpty()) {
                long seed = player.m_20148_().getMostSignificantBits()
                    ^ npc.m_20148_().getLeastSignificantBits() ^ base.getId().hashCode();
                // floorMod keeps the index non-negative after the seed is cut to an int.
                Nation target = enemies.get(Math.floorMod((int)seed, enemies.size()));
                base = base.withTarget("nation:" + target.getId(),
                    "The captain calls for a campaign against " + target.getDisplayName() + ".");
            }
        }
        // These types keep the definition's count, although a rival substitution above still
        // applies.
        if (base.getType() == Quest.QuestType.PATROL
            || base.getType() == Quest.QuestType.MESSAGE
            || base.getType() == Quest.QuestType.BOUNTY
            || base.getType() == Quest.QuestType.RETRIEVAL
            || base.getType() == Quest.QuestType.RESCUE
            || base.getType() == Quest.QuestType.STORY) return base;
        int target = base.getTargetCount();
        // The count varies by up to a third: a target of 9 gives deviation 3 and nextInt(7), so 6
        // to 12; a target of 1 gives 1 to 2 because the result never drops below 1.
        int deviation = Math.max(1, target / 3);
        // This seed pairs the UUID halves opposite to the shuffle seed in getVisibleQuests and
        // also mixes in the quest id.
        long seed = player.m_20148_().getLeastSignificantBits()
            ^ npc.m_20148_().getMostSignificantBits() ^ base.getId().hashCode();
        Random random = new Random(seed);
        int adjusted = Math.max(1, target - deviation + random.nextInt(deviation * 2 + 1));
        return base.withTargetCount(adjusted);
    }

    private static String displayNation(String id) {
        // Falls back to the raw id when the nation is not registered.
        Nation nation = NationRegistry.get(id);
        return nation == null ? id : nation.getDisplayName();
    }

    private static Item itemFor(Quest quest) {
        // A target name that parses to null gives no item, and callers then treat the count as
        // zero.
        ResourceLocation id = ResourceLocation.m_135820_(quest.getTargetName());
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        // Counts across both of the inventory's f_35974_ and f_35976_ lists.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) count += stack.m_41613_();
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(item)) count += stack.m_41613_();
        }
        return count;
    }

    private static void removeItem(ServerPlayer player, Item item, int count) {
        // Whatever the first list could not supply is taken from the second.
        count = removeFrom(player.m_150109_().f_35974_, item, count);
        removeFrom(player.m_150109_().f_35976_, item, count);
        player.m_150109_().m_6596_();
    }

    /**
     * Stops once the count reaches zero and returns what could not be removed.
     */
    private static int removeFrom(List<ItemStack> stacks, Item item, int count) {
        for (ItemStack stack : stacks) {
            if (count <= 0) break;
            if (!stack.m_150930_(item)) continue;
            int removed = Math.min(count, stack.m_41613_());
            stack.m_41774_(removed);
            count -= removed;
        }
        return count;
    }
}
