/*
 * Holds the changeable state of one quest taken on by a player: progress, completion and reward
 * flags, who gave it and for which nation, a target count, an optional custom target and
 * description, a stage and an optional world position. toTag writes every field under its own
 * fixed key, and fromTag reads the same keys back. fromTag passes the first six values to the
 * constructor and sets the rest through the setters, so a round trip also applies their null and
 * range rules.
 */
package me.cysano.nativesandromans.data;

import net.minecraft.nbt.CompoundTag;

public class QuestInstance {
    /**
     * The only field with no setter, so it is fixed once the instance is built.
     */
    private final String questId;
    private int progress;
    private boolean completed;
    private boolean rewardClaimed;
    private String giverName;
    private String nationId;
    private int targetCount;
    /**
     * Both custom strings start as "" and setCustomTarget turns null into "", so code in this
     * class never leaves them null.
     */
    private String customTargetName = "";
    private String customDescription = "";
    /**
     * Starts at 0, and setStage clamps anything below 0, so it is never negative.
     */
    private int stage;
    private int targetX;
    private int targetY;
    private int targetZ;
    /**
     * An empty dimension means there is no target position; the coordinates are ignored until a
     * dimension is set.
     */
    private String targetDimension = "";

    public QuestInstance(String questId) {
        // A fresh quest starts with progress 0, neither completed nor claimed, and with an empty
        // giver name and nation id.
        this(questId, 0, false, false, "", "");
    }

    public QuestInstance(String questId, int progress, boolean completed, boolean rewardClaimed) {
        this(questId, progress, completed, rewardClaimed, "", "");
    }

    public QuestInstance(String questId, int progress, boolean completed, boolean rewardClaimed, String giverName, String nationId) {
        this.questId = questId;
        this.progress = progress;
        this.completed = completed;
        this.rewardClaimed = rewardClaimed;
        this.giverName = giverName;
        this.nationId = nationId;
        // targetCount is always reset to 0 here, whatever the other arguments; fromTag sets its
        // stored value afterwards.
        this.targetCount = 0;
    }

    public String getQuestId() { return questId; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public boolean isRewardClaimed() { return rewardClaimed; }
    public void setRewardClaimed(boolean rewardClaimed) { this.rewardClaimed = rewardClaimed; }
    public String getGiverName() { return giverName; }
    public String getNationId() { return nationId; }
    /**
     * Unlike setCustomTarget and setTargetPosition, this stores its arguments exactly as given,
     * with no null mapping.
     */
    public void setGiverInfo(String giverName, String nationId) {
        this.giverName = giverName;
        this.nationId = nationId;
    }

    public int getTargetCount() { return targetCount; }
    public void setTargetCount(int targetCount) { this.targetCount = targetCount; }
    public String getCustomTargetName() { return customTargetName; }
    public String getCustomDescription() { return customDescription; }

    public void setCustomTarget(String targetName, String description) {
        this.customTargetName = targetName == null ? "" : targetName;
        this.customDescription = description == null ? "" : description;
    }

    public int getStage() { return stage; }

    /**
     * For example, setStage(-3) stores 0 and setStage(4) stores 4.
     */
    public void setStage(int stage) { this.stage = Math.max(0, stage); }

    /**
     * Only the dimension is checked: setTargetPosition(10, 64, -5, null) stores the coordinates,
     * but this still returns false.
     */
    public boolean hasTargetPosition() { return !targetDimension.isEmpty(); }

    public int getTargetX() { return targetX; }

    public int getTargetY() { return targetY; }

    public int getTargetZ() { return targetZ; }

    public String getTargetDimension() { return targetDimension; }

    public void setTargetPosition(int x, int y, int z, String dimension) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.targetDimension = dimension == null ? "" : dimension;
    }

    /**
     * The key names must match those read in fromTag exactly; renaming one here means tags written
     * earlier no longer read back into that field.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("QuestId", questId);
        tag.m_128405_("Progress", progress);
        tag.m_128379_("Completed", completed);
        tag.m_128379_("RewardClaimed", rewardClaimed);
        tag.m_128359_("GiverName", giverName);
        tag.m_128359_("NationId", nationId);
        tag.m_128405_("TargetCount", targetCount);
        tag.m_128359_("CustomTargetName", customTargetName);
        tag.m_128359_("CustomDescription", customDescription);
        tag.m_128405_("Stage", stage);
        tag.m_128405_("TargetX", targetX);
        tag.m_128405_("TargetY", targetY);
        tag.m_128405_("TargetZ", targetZ);
        tag.m_128359_("TargetDimension", targetDimension);
        return tag;
    }

    public static QuestInstance fromTag(CompoundTag tag) {
        QuestInstance instance = new QuestInstance(
                tag.m_128461_("QuestId"),
                tag.m_128451_("Progress"),
                tag.m_128471_("Completed"),
                tag.m_128471_("RewardClaimed"),
                tag.m_128461_("GiverName"),
                tag.m_128461_("NationId")
        );
        instance.setTargetCount(tag.m_128451_("TargetCount"));
        instance.setCustomTarget(tag.m_128461_("CustomTargetName"), tag.m_128461_("CustomDescription"));
        // Going through setStage means a negative stored stage loads as 0.
        instance.setStage(tag.m_128451_("Stage"));
        // Going through setTargetPosition means a null dimension loads as "", which leaves
        // hasTargetPosition false.
        instance.setTargetPosition(tag.m_128451_("TargetX"), tag.m_128451_("TargetY"),
                tag.m_128451_("TargetZ"), tag.m_128461_("TargetDimension"));
        return instance;
    }
}
