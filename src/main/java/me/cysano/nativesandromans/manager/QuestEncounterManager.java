/*
 * Places and triggers combat encounters for quests. assignTarget picks a site 104 to 191 blocks
 * from an origin, seeded by quest id, player and stage, stores it on the quest instance and tells
 * the player. tickPlayer walks a player's open quest instances, assigns sites where needed, and
 * when the player is in the same dimension and within 52 blocks horizontally of a site with no
 * living quest bandits, asks RaidManager to spawn raiders there. Its return value reports whether
 * any site was assigned, which is also when the saved data is marked dirty.
 */
package me.cysano.nativesandromans.manager;

import java.util.List;

import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.QuestInstance;
import me.cysano.nativesandromans.data.save.QuestSavedData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

public final class QuestEncounterManager {

    /**
     * 52 blocks, squared so distances can be compared without a square root; height is ignored.
     */
    private static final double TRIGGER_DISTANCE_SQ = 52.0D * 52.0D;

    private QuestEncounterManager() {
    }

    /**
     * Retrieval, bounty and rescue quests always count; story quests count only at stage 2.
     */
    public static boolean isEncounterQuest(Quest quest, QuestInstance instance) {
        if (quest == null) {
            return false;
        }
        return quest.getType() == Quest.QuestType.RETRIEVAL
                || quest.getType() == Quest.QuestType.BOUNTY
                || quest.getType() == Quest.QuestType.RESCUE
                || quest.getType() == Quest.QuestType.STORY && instance.getStage() == 2;
    }

    public static void assignTarget(ServerPlayer player, BlockPos origin, QuestInstance instance) {
        // Multiplication binds before XOR, so the stage adds stage times 31 into the seed, giving
        // each stage its own site for the same quest and player.
        int seed = instance.getQuestId().hashCode() ^ player.m_20148_().hashCode() ^ instance.getStage() * 31;
        ServerLevel level = player.m_284548_();
        BlockPos target = null;
        // Try deterministic spots on a ring around the origin, skipping fluids and non-solid ground
        for (int attempt = 0; attempt < 16; attempt++) {
            // direction picks one of 16 sectors of 22.5 degrees and distance runs from 104 to 191;
            // with seed 5, attempt 0 gives sector 5 (112.5 degrees) at 109 blocks.
            int direction = Math.floorMod(seed + attempt * 3, 16);
            int distance = 104 + Math.floorMod(seed + attempt * 37, 88);
            double angle = direction * Math.PI / 8.0D;
            int x = origin.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            // Surface height at the column, ignoring leaves.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            // Rejects the spot when the block below holds fluid or has an empty collision shape.
            if (!level.m_6425_(candidate.m_7495_()).m_76178_()
                    || level.m_8055_(candidate.m_7495_()).m_60812_(level, candidate.m_7495_()).m_83281_()) {
                continue;
            }
            target = candidate;
            break;
        }
        // After 16 rejected spots, falls back to 128 blocks along +x at surface height, without
        // the ground checks.
        if (target == null) {
            int x = origin.m_123341_() + 128;
            int z = origin.m_123343_();
            target = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        }
        // The dimension id is stored as a string so tickPlayer can compare it with the player's
        // current dimension.
        instance.setTargetPosition(target.m_123341_(), target.m_123342_(), target.m_123343_(), level.m_46472_().m_135782_().toString());
        String description = instance.getCustomDescription().isBlank()
                ? "A marked combat contract."
                : instance.getCustomDescription();
        // The encounter: prefix marks a target chosen here; tickPlayer looks for it on stage-2
        // story quests.
        instance.setCustomTarget(
                "encounter:" + target.m_123341_() + ":" + target.m_123342_() + ":" + target.m_123343_(),
                description + " Marked near " + target.m_123341_() + ", " + target.m_123342_() + ", " + target.m_123343_() + "."
        );
        player.m_5661_(Component.m_237113_(
                "Contract location marked: " + target.m_123341_() + ", " + target.m_123342_() + ", " + target.m_123343_()
                        + ". Approach the site to reveal the raiders."
        ).m_130940_(ChatFormatting.GOLD), false);
    }

    public static boolean tickPlayer(ServerPlayer player) {
        QuestSavedData data = QuestSavedData.get(player.m_20194_());
        boolean changed = false;
        for (List<QuestInstance> instances : data.getAllQuests(player.m_20148_())) {
            for (QuestInstance instance : instances) {
                if (instance.isCompleted() || instance.isRewardClaimed()) {
                    continue;
                }
                Quest quest = QuestManager.questForInstance(instance);
                if (!isEncounterQuest(quest, instance)) {
                    continue;
                }
                // A stage-2 story quest whose target was not set by assignTarget is treated as
                // stale and gets a new site.
                boolean staleStoryMarker = quest.getType() == Quest.QuestType.STORY
                        && instance.getStage() == 2
                        && !instance.getCustomTargetName().startsWith("encounter:");
                if (!instance.hasTargetPosition() || staleStoryMarker) {
                    // The new site is placed around the player's current position.
                    assignTarget(player, player.m_20183_(), instance);
                    changed = true;
                    quest = QuestManager.questForInstance(instance);
                }
                if (!player.m_9236_().m_46472_().m_135782_().toString().equals(instance.getTargetDimension())) {
                    continue;
                }
                double dx = player.m_20185_() - (instance.getTargetX() + 0.5D);
                double dz = player.m_20189_() - (instance.getTargetZ() + 0.5D);
                if (dx * dx + dz * dz > TRIGGER_DISTANCE_SQ) {
                    continue;
                }
                // No new group spawns while bandits from this quest are alive; once they are dead
                // and the quest is still open, a player in range triggers a new group on a later
                // call.
                if (RaidManager.hasLivingQuestBandits(player.m_284548_(), player.m_20148_(), instance.getQuestId())) {
                    continue;
                }
                Nation nation = NationRegistry.get(instance.getNationId());
                // Native raiders only when the nation is known and its culture group is Native
                // American.
                boolean nativeRaiders = nation != null && nation.getCultureGroup() == CultureGroup.NATIVE_AMERICAN;
                boolean leader = quest.getType() == Quest.QuestType.BOUNTY;
                // Bounty spawns 5 with a leader, rescue and story 6, retrieval 4.
                int count = switch (quest.getType()) {
                    case BOUNTY -> 5;
                    case RESCUE -> 6;
                    case STORY -> 6;
                    default -> 4;
                };
                int spawned = RaidManager.spawnQuestEncounter(
                        player.m_284548_(),
                        player,
                        new BlockPos(instance.getTargetX(), instance.getTargetY(), instance.getTargetZ()),
                        nativeRaiders,
                        count,
                        leader,
                        instance.getQuestId()
                );
                // The message is sent only when at least one raider spawned.
                if (spawned > 0) {
                    player.m_5661_(Component.m_237113_(
                            leader
                                    ? "The named outlaw and their guards have been found!"
                                    : "The marked raider camp is occupied. Clear the site!"
                    ).m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
                }
            }
        }
        // Only site assignment sets changed; spawning alone does not mark the saved data dirty.
        if (changed) {
            data.m_77762_();
        }
        return changed;
    }
}
