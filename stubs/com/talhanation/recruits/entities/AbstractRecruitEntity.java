// Stand-in for the Recruits mod's base recruit entity (the mod is not available here): owner, group, orders, inventory and skin variant.
package com.talhanation.recruits.entities;

import java.util.Optional;
import java.util.UUID;

import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.world.RecruitsGroup;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractRecruitEntity extends PathfinderMob {
    public boolean isInFormation;
    public boolean holdFormation;
    public int attackCooldown;
    public float ownerRot;

    private final SimpleContainer inventory = new SimpleContainer(18);
    private UUID ownerUUID;
    private boolean owned;
    private UUID groupUUID;
    private UUID mountUUID;
    private int followState;
    private int aggroState;
    private boolean listen = true;
    private boolean shouldFollow;
    private boolean isFollowing;
    private boolean shouldHoldPos;
    private boolean shouldMovePos;
    private boolean shouldBlock;
    private boolean shouldRanged = true;
    private int blockCoolDown;
    private Vec3 holdPos;
    private Vec3 movePos;
    private int variant;

    static {
        // The LivestockxRecruits stand-in mounts tagged recruits as they join a level.
        livestockxrecruits.LivestockXRecruits.init();
    }

    protected AbstractRecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22281_, 1.0);
    }

    /** Takes the unit into the player's service; false when the player has no free recruit slot. */
    public boolean hire(Player player, RecruitsGroup group, boolean message) {
        String team = player.m_5647_() == null ? "" : player.m_5647_().m_5758_();
        if (RecruitEvents.recruitsPlayerUnitManager.getRemainingRecruitSlots(team, player.m_20148_()) <= 0) return false;
        setOwnerUUID(Optional.of(player.m_20148_()));
        if (group != null) {
            setGroupUUID(group.getUUID());
            if (m_9236_() instanceof ServerLevel level) {
                RecruitEvents.recruitsGroupsManager.addMember(group.getUUID(), m_20148_(), level);
            } else {
                group.addMember(m_20148_());
            }
        }
        RecruitEvents.recruitsPlayerUnitManager.addRecruits(player.m_20148_(), 1);
        return true;
    }

    public SimpleContainer getInventory() { return inventory; }

    /** Called after the inventory or equipment changed; the stand-in keeps both as they are. */
    public void onInventoryChanged() {}

    public boolean getIsOwned() { return owned; }

    public UUID getOwnerUUID() { return ownerUUID; }

    public void setOwnerUUID(Optional<UUID> id) {
        ownerUUID = id.orElse(null);
        owned = ownerUUID != null;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity != null && owned && entity.m_20148_().equals(ownerUUID);
    }

    /** The owning player when online on this server, else null. */
    public Player getOwner() {
        MinecraftServer server = m_20194_();
        if (!owned || server == null) return null;
        return server.m_6846_().m_11259_(ownerUUID);
    }

    public UUID getGroup() { return groupUUID; }

    public void setGroupUUID(UUID id) { groupUUID = id; }

    public UUID getMountUUID() { return mountUUID; }

    public void setMountUUID(Optional<UUID> id) { mountUUID = id.orElse(null); }

    /** 0 wander, 1 follow the owner, 2 hold here, 3 go back to the hold position. */
    public int getFollowState() { return followState; }

    public void setFollowState(int state) {
        followState = state;
        if (state == 2) setHoldPos(m_20182_());
        shouldFollow = state == 1;
        shouldHoldPos = state == 2 || state == 3;
    }

    /** 0 passive, 1 neutral, 2 aggressive, 3 raid. */
    public int getState() { return aggroState; }

    public void setAggroState(int state) { aggroState = state; }

    public boolean getListen() { return listen; }

    public void setListen(boolean listen) { this.listen = listen; }

    public void setShouldFollow(boolean value) { shouldFollow = value; }

    public boolean isFollowing() { return isFollowing; }

    public void setIsFollowing(boolean value) { isFollowing = value; }

    public void setShouldHoldPos(boolean value) { shouldHoldPos = value; }

    public Vec3 getHoldPos() { return holdPos; }

    public void setHoldPos(Vec3 pos) { holdPos = pos; }

    public void clearHoldPos() { holdPos = null; }

    public void setShouldMovePos(boolean value) { shouldMovePos = value; }

    public void clearMovePos() { movePos = null; }

    public boolean getShouldBlock() { return shouldBlock; }

    public void setShouldBlock(boolean value) { shouldBlock = value; }

    public void setShouldRanged(boolean value) { shouldRanged = value; }

    public int getBlockCoolDown() { return blockCoolDown; }

    /** Lowers the shield and keeps it down for 100 ticks. */
    public void disableShield() {
        shouldBlock = false;
        blockCoolDown = 100;
    }

    public int getVariant() { return variant; }

    public void setVariant(int variant) { this.variant = variant; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (f_19797_ <= 1) livestockxrecruits.LivestockXRecruits.outfit(this, m_9236_());
        if (blockCoolDown > 0) blockCoolDown--;
        if (attackCooldown > 0) attackCooldown--;
        Vec3 goal = null;
        if (shouldMovePos && movePos != null) goal = movePos;
        else if (shouldHoldPos && holdPos != null) goal = holdPos;
        else if (shouldFollow && getOwner() != null && m_20280_(getOwner()) > 9.0) goal = getOwner().m_20182_();
        // This stub steers the unit itself each server tick toward the move, hold or owner
        // position; the Recruits mod does this through its AI goals.
        if (goal != null && m_20238_(goal) > 1.0) m_21573_().m_26519_(goal.f_82479_, goal.f_82480_, goal.f_82481_, 1.0);
    }

    /** Drops the carried inventory with the equipment when the unit dies. */
    @Override
    public void m_5907_() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) m_19983_(stack);
        }
        inventory.m_6211_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        if (groupUUID != null) tag.m_128362_("Group", groupUUID);
        if (mountUUID != null) tag.m_128362_("Mount", mountUUID);
        tag.m_128405_("FollowState", followState);
        tag.m_128405_("AggroState", aggroState);
        tag.m_128379_("Listen", listen);
        tag.m_128379_("ShouldFollow", shouldFollow);
        tag.m_128379_("ShouldHoldPos", shouldHoldPos);
        tag.m_128379_("ShouldMovePos", shouldMovePos);
        tag.m_128379_("InFormation", isInFormation);
        tag.m_128379_("HoldFormation", holdFormation);
        tag.m_128350_("OwnerRot", ownerRot);
        tag.m_128405_("Variant", variant);
        if (holdPos != null) putVec(tag, "HoldPos", holdPos);
        if (movePos != null) putVec(tag, "MovePos", movePos);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag item = stack.m_41739_(new CompoundTag());
            item.m_128344_("Slot", (byte) i);
            items.add(item);
        }
        tag.m_128365_("Inventory", items);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setOwnerUUID(Optional.ofNullable(tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null));
        groupUUID = tag.m_128403_("Group") ? tag.m_128342_("Group") : null;
        mountUUID = tag.m_128403_("Mount") ? tag.m_128342_("Mount") : null;
        followState = tag.m_128451_("FollowState");
        aggroState = tag.m_128451_("AggroState");
        listen = !tag.m_128441_("Listen") || tag.m_128471_("Listen");
        shouldFollow = tag.m_128471_("ShouldFollow");
        shouldHoldPos = tag.m_128471_("ShouldHoldPos");
        shouldMovePos = tag.m_128471_("ShouldMovePos");
        isInFormation = tag.m_128471_("InFormation");
        holdFormation = tag.m_128471_("HoldFormation");
        ownerRot = tag.m_128457_("OwnerRot");
        variant = tag.m_128451_("Variant");
        holdPos = getVec(tag, "HoldPos");
        movePos = getVec(tag, "MovePos");
        inventory.m_6211_();
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            int slot = item.m_128445_("Slot") & 255;
            if (slot < inventory.m_6643_()) inventory.m_6836_(slot, ItemStack.m_41712_(item));
        }
    }

    private static void putVec(CompoundTag tag, String key, Vec3 v) {
        CompoundTag t = new CompoundTag();
        t.m_128347_("X", v.f_82479_);
        t.m_128347_("Y", v.f_82480_);
        t.m_128347_("Z", v.f_82481_);
        tag.m_128365_(key, t);
    }

    private static Vec3 getVec(CompoundTag tag, String key) {
        if (!tag.m_128441_(key)) return null;
        CompoundTag t = tag.m_128469_(key);
        return new Vec3(t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"));
    }
}
