/*
 * A stationary banner entity that carries a nation id, how it is mounted, and optional claim data:
 * a region id, a fellowship id and an owner. It also holds a per-slot player whitelist with
 * permission bit-flags and a default permission mask for everyone else. The nation, mounting,
 * claim and protection settings live in synced entity data so clients can read them; the owner,
 * whitelist and default mask are plain fields that only travel through NBT save and load.
 * Right-clicks and hits go through BannerClaimManager for permission checks. Breaking notifies
 * that manager, may drop the matching banner item, plays a sound and discards the entity; a
 * periodic server check breaks the banner once its supporting block is gone.
 */
package me.cysano.nativesandromans.entity;

import java.util.Arrays;
import java.util.UUID;

import me.cysano.nativesandromans.manager.BannerClaimManager;
import me.cysano.nativesandromans.manager.BannerPermission;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class NationBannerEntity extends Entity
{
    /**
     * The nation, claim region and fellowship keys hold text; for the region and fellowship, an
     * empty string means unset.
     */
    private static final EntityDataAccessor<String> NATION = SynchedEntityData.m_135353_(NationBannerEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> WALL = SynchedEntityData.m_135353_(NationBannerEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Stores the support Direction as its byte index; getSupportDirection turns it back into a
     * Direction.
     */
    private static final EntityDataAccessor<Byte> SUPPORT = SynchedEntityData.m_135353_(NationBannerEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<String> CLAIM_REGION = SynchedEntityData.m_135353_(NationBannerEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Holds a UUID in string form; getFellowshipId returns null when this is empty or cannot be
     * parsed.
     */
    private static final EntityDataAccessor<String> FELLOWSHIP = SynchedEntityData.m_135353_(NationBannerEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> PLAYER_SPECIFIC = SynchedEntityData.m_135353_(NationBannerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SELF_PROTECTION = SynchedEntityData.m_135353_(NationBannerEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Kept within 1 to 10000 by setAlignmentProtection.
     */
    private static final EntityDataAccessor<Float> ALIGNMENT_PROTECTION = SynchedEntityData.m_135353_(NationBannerEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Not synced to clients. Null means no owner, and mayOwnerRemove then lets any player remove
     * the banner.
     */
    private UUID owner;

    // Per-entry whitelist: name array + matching bit-flag array.
    // Both arrays share the same length and are always kept in sync.
    // Slots with a null name are unused and their perms value is ignored.
    public static final int WHITELIST_DEFAULT = 16;
    /**
     * Both resizeWhitelist and NBT loading clamp capacity to this range.
     */
    public static final int WHITELIST_MIN     = 1;
    public static final int WHITELIST_MAX     = 4000;

    private String[] whitelistNames = new String[WHITELIST_DEFAULT];
    private int[]    whitelistPerms = new int[WHITELIST_DEFAULT];

    // Default permissions for any player not found in the whitelist (packed bit-flag)
    private int defaultPerms = 0;

    public NationBannerEntity(EntityType<? extends NationBannerEntity> type, Level level)
    {
        super(type, level);
    }

    public NationBannerEntity(Level level)
    {
        this(ModEntities.NATION_BANNER.get(), level);
    }

    /**
     * Sets only the placement fields; claim data keeps its defaults until setClaimData is called.
     */
    public void configure(String nationId, boolean wall, Direction support, UUID owner)
    {
        this.f_19804_.m_135381_(NATION, nationId);
        this.f_19804_.m_135381_(WALL, wall);
        this.f_19804_.m_135381_(SUPPORT, (byte) support.m_122411_());
        this.owner = owner;
    }

    public String getNationId()
    {
        return this.f_19804_.m_135370_(NATION);
    }

    public boolean isWallMounted()
    {
        return this.f_19804_.m_135370_(WALL);
    }

    public Direction getSupportDirection()
    {
        return Direction.m_122376_(this.f_19804_.m_135370_(SUPPORT));
    }

    public UUID getOwner()
    {
        return this.owner;
    }

    public String getClaimRegionId()
    {
        return this.f_19804_.m_135370_(CLAIM_REGION);
    }

    public UUID getFellowshipId()
    {
        try
        {
            // UUID.fromString throws IllegalArgumentException on the empty default or a malformed
            // string, and that case is mapped to null.
            return UUID.fromString(this.f_19804_.m_135370_(FELLOWSHIP));
        }
        catch (IllegalArgumentException ignored)
        {
            return null;
        }
    }

    public boolean isClaimBanner()
    {
        // Any one of the three is enough. A fresh banner has a null owner and empty fellowship and
        // region, so it returns false.
        return owner != null || getFellowshipId() != null || !getClaimRegionId().isEmpty();
    }

    public boolean isPlayerSpecificProtection()
    {
        return this.f_19804_.m_135370_(PLAYER_SPECIFIC);
    }

    public boolean isSelfProtection()
    {
        return this.f_19804_.m_135370_(SELF_PROTECTION);
    }

    public float getAlignmentProtection()
    {
        return this.f_19804_.m_135370_(ALIGNMENT_PROTECTION);
    }

    public void setClaimData(String regionId, UUID owner)
    {
        this.f_19804_.m_135381_(CLAIM_REGION, regionId == null ? "" : regionId);
        this.owner = owner;
    }

    public void setClaimData(String regionId, UUID fellowshipId, UUID owner)
    {
        // Sets region and owner through the two-argument overload first, then the fellowship; a
        // null fellowship is stored as the empty string.
        this.setClaimData(regionId, owner);
        this.f_19804_.m_135381_(FELLOWSHIP, fellowshipId == null ? "" : fellowshipId.toString());
    }

    public void setPlayerSpecificProtection(boolean playerSpecificProtection)
    {
        this.f_19804_.m_135381_(PLAYER_SPECIFIC, playerSpecificProtection);
    }

    public void setSelfProtection(boolean selfProtection)
    {
        this.f_19804_.m_135381_(SELF_PROTECTION, selfProtection);
    }

    public void setAlignmentProtection(float alignmentProtection)
    {
        // Clamps the value, e.g. 0.5 becomes 1.0 and 20000 becomes 10000.
        this.f_19804_.m_135381_(ALIGNMENT_PROTECTION, Math.max(1.0F, Math.min(10000.0F, alignmentProtection)));
    }

    // ── Whitelist helpers ────────────────────────────────────────────────────

    /** Current array capacity. */
    public int getWhitelistLength() { return whitelistNames.length; }

    /**
     * Grows or shrinks the whitelist arrays.
     * Existing entries are preserved up to the new length.
     */
    public void resizeWhitelist(int newLength)
    {
        // Clamps the requested size, e.g. 0 becomes 1 and 5000 becomes 4000. Arrays.copyOf then
        // drops slots past the new end, or pads new slots with null names and 0 perms, keeping
        // both arrays the same length.
        newLength = Math.max(WHITELIST_MIN, Math.min(WHITELIST_MAX, newLength));
        if (newLength == whitelistNames.length) return;
        whitelistNames = Arrays.copyOf(whitelistNames, newLength);
        whitelistPerms = Arrays.copyOf(whitelistPerms, newLength);
    }

    /** Returns the player name at {@code index}, or {@code null} if the slot is empty / out of range. */
    public String getWhitelistName(int index)
    {
        return (index >= 0 && index < whitelistNames.length) ? whitelistNames[index] : null;
    }

    /** Returns the permission bit-flag for slot {@code index}. */
    public int getWhitelistPerms(int index)
    {
        return (index >= 0 && index < whitelistPerms.length) ? whitelistPerms[index] : 0;
    }

    /**
     * Sets slot {@code index} to {@code name} with {@code perms}.
     * Pass a null or blank {@code name} to free the slot.
     * If {@code perms} contains no valid bits, full permissions are granted.
     */
    public void setWhitelistEntry(int index, String name, int perms)
    {
        // Out-of-range indexes are ignored without error.
        if (index < 0 || index >= whitelistNames.length) return;
        if (name == null || name.isBlank())
        {
            whitelistNames[index] = null;
            whitelistPerms[index] = 0;
        }
        else
        {
            whitelistNames[index] = name;
            // Masks perms to the known bits. If nothing is left, the slot gets FULL, so perms 0
            // with a name yields FULL.bitFlag.
            whitelistPerms[index] = (perms & BannerPermission.ALL_MASK) == 0
                    ? BannerPermission.FULL.bitFlag
                    : perms & BannerPermission.ALL_MASK;
        }
    }

    /**
     * Returns true if the given slot exists and its permission bit-flag allows {@code perm}.
     * Returns false if the slot is empty.
     */
    public boolean whitelistEntryAllows(int index, BannerPermission perm)
    {
        // The name check comes first, so a freed slot never grants anything.
        return getWhitelistName(index) != null && perm.allowedBy(getWhitelistPerms(index));
    }

    /** Returns the default permission bit-flag granted to players not in the whitelist. */
    public int getDefaultPerms() { return defaultPerms; }

    /** Sets the default permission bit-flag for players not in the whitelist. */
    public void setDefaultPerms(int perms) { this.defaultPerms = perms & BannerPermission.NON_FULL_MASK; }

    /**
     * Returns true if the given permission is granted to players not in the whitelist.
     *
     * @param perm the permission to check
     * @return true if this flag is set in {@link #defaultPerms}
     */
    public boolean hasDefaultPermission(BannerPermission perm) { return perm.in(defaultPerms); }

    /**
     * Returns the protection radius for this banner, or 0 if it is wall-mounted.
     * The radius is determined by the block beneath the banner.
     */
    public int getProtectionRange()
    {
        if (isWallMounted())
        {
            return 0;
        }

        // Reads the block directly below the banner's position and lets BannerClaimManager map it
        // to a radius.
        return BannerClaimManager.protectionRange(this.m_9236_().m_8055_(this.m_20183_().m_7495_()));
    }

    public boolean isProtectingTerritory()
    {
        // A wall banner's range is always 0, so a wall-mounted banner never protects territory,
        // even when it holds claim data.
        return isClaimBanner() && getProtectionRange() > 0;
    }

    @Override
    protected void m_8097_()
    {
        // Starting values: self protection is on, and alignment protection sits at the setter's
        // minimum of 1.0.
        this.f_19804_.m_135372_(NATION, "italia");
        this.f_19804_.m_135372_(WALL, false);
        this.f_19804_.m_135372_(SUPPORT, (byte) Direction.DOWN.m_122411_());
        this.f_19804_.m_135372_(CLAIM_REGION, "");
        this.f_19804_.m_135372_(FELLOWSHIP, "");
        this.f_19804_.m_135372_(PLAYER_SPECIFIC, false);
        this.f_19804_.m_135372_(SELF_PROTECTION, true);
        this.f_19804_.m_135372_(ALIGNMENT_PROTECTION, 1.0F);
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // Zeroes velocity on every tick so the banner never drifts.
        this.m_20334_(0.0, 0.0, 0.0);

        // Runs only on the server and only when the tick count is a multiple of 20 (0, 20, 40 …).
        // A support-loss break passes no player.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0 && !hasSupport())
        {
            breakBanner();
        }
    }

    private boolean hasSupport()
    {
        BlockPos pos = this.m_20183_();

        if (!isWallMounted())
        {
            // A standing banner needs the block below to have a sturdy face pointing up at it.
            return this.m_9236_().m_8055_(pos.m_7495_()).m_60783_(this.m_9236_(), pos.m_7495_(), Direction.UP);
        }

        Direction towardSupport = this.getSupportDirection();
        // A wall banner checks the neighbour in its support direction, on that block's face
        // pointing back toward the banner.
        BlockPos supportPos = pos.m_121945_(towardSupport);
        return this.m_9236_().m_8055_(supportPos).m_60783_(this.m_9236_(), supportPos, towardSupport.m_122424_());
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand)
    {
        if (this.m_9236_().f_46443_)
        {
            // The client returns the same result the server will, consuming sneak-clicks and
            // passing others, so both sides agree.
            return player.m_6144_() ? InteractionResult.m_19078_(this.m_9236_().f_46443_) : InteractionResult.PASS;
        }

        // Sneaking tries to break the banner. Otherwise, a protecting banner opens the claim
        // screen for permitted players and shows everyone else a red notice.
        if (player.m_6144_())
        {
            if (player instanceof ServerPlayer serverPlayer && this.mayBreak(serverPlayer))
            {
                this.breakBanner(serverPlayer);
            }
        }
        else if (player instanceof ServerPlayer serverPlayer && this.isProtectingTerritory())
        {
            if (this.mayEdit(serverPlayer))
            {
                NpcNetworking.sendOpenBannerClaimScreen(serverPlayer, this);
            }
            else
            {
                // The notice names the team that BannerClaimManager.infoFor reports for this
                // banner.
                serverPlayer.m_213846_(Component.m_237113_("This banner is protected by " + BannerClaimManager.infoFor(this).teamName() + ".").m_130940_(ChatFormatting.RED));
            }
        }

        return player.m_6144_() ? InteractionResult.m_19078_(this.m_9236_().f_46443_) : InteractionResult.PASS;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        // On the client the hit counts as handled with no effect; only the server decides about
        // breaking.
        if (this.m_9236_().f_46443_)
        {
            return true;
        }

        Entity attacker = source.m_7639_();
        // Only a player source allowed by mayBreak breaks the banner; any other damage returns
        // false and changes nothing.
        if (attacker instanceof ServerPlayer player && this.mayBreak(player))
        {
            this.breakBanner(player);
            return true;
        }

        return false;
    }

    public boolean mayOwnerRemove(Player player)
    {
        // Removal is allowed with no owner, for the owner themself, or for a player whose ability
        // flag is set; mayBreak uses the same flag as a bypass.
        return this.owner == null
                || this.owner.equals(player.m_20148_())
                || player.m_150110_().f_35937_;
    }

    private boolean mayEdit(ServerPlayer player)
    {
        return BannerClaimManager.isPlayerPermitted(this, player);
    }

    private boolean mayBreak(ServerPlayer player)
    {
        // The ability flag short-circuits, so BannerClaimManager is consulted only for other
        // players.
        return player.m_150110_().f_35937_ || BannerClaimManager.canBreakClaimBanner(this, player);
    }

    private void breakBanner()
    {
        // Used by the support-loss check, so no player is credited with the break.
        this.breakBanner(null);
    }

    private void breakBanner(ServerPlayer breaker)
    {
        // A banner that is already removed returns early, so the manager callback, drop and sound
        // happen at most once.
        if (this.m_213877_())
        {
            return;
        }

        // The manager is told about every player break and about support loss of a claim banner; a
        // non-claim banner that loses support skips it.
        if (breaker != null || this.isClaimBanner())
        {
            BannerClaimManager.handleClaimBannerBroken(this, breaker == null ? null : breaker.m_20148_());
        }

        if (this.m_9236_().m_46469_().m_46207_(GameRules.f_46137_))
        {
            // The drop is skipped when ModItems.banner yields an empty stack for this nation id.
            ItemStack drop = ModItems.banner(this.getNationId());
            if (!drop.m_41619_())
            {
                this.m_19983_(drop);
            }
        }

        this.m_5496_(SoundEvents.f_12630_, 1.0F, 0.8F);
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag compound)
    {
        // Missing string and boolean keys read back as empty and false, which match the defaults
        // for region, fellowship and player-specific protection.
        this.f_19804_.m_135381_(NATION, compound.m_128461_("Nation"));
        this.f_19804_.m_135381_(WALL, compound.m_128471_("Wall"));
        this.f_19804_.m_135381_(SUPPORT, compound.m_128445_("Support"));
        this.f_19804_.m_135381_(CLAIM_REGION, compound.m_128461_("ClaimRegion"));
        this.f_19804_.m_135381_(FELLOWSHIP, compound.m_128461_("Fellowship"));
        this.f_19804_.m_135381_(PLAYER_SPECIFIC, compound.m_128471_("PlayerSpecificProtection"));
        // An absent SelfProtection key loads as true and an absent AlignmentProtection as 1.0,
        // matching the defaults rather than the tag reader's false and 0.
        this.f_19804_.m_135381_(SELF_PROTECTION, !compound.m_128441_("SelfProtection") || compound.m_128471_("SelfProtection"));
        this.f_19804_.m_135381_(ALIGNMENT_PROTECTION, compound.m_128441_("AlignmentProtection") ? compound.m_128457_("AlignmentProtection") : 1.0F);

        // Without a stored UUID the owner field keeps its current value.
        if (compound.m_128403_("Owner"))
        {
            this.owner = compound.m_128342_("Owner");
        }

        // Restore whitelist
        int wlength = compound.m_128441_("WhitelistLength") ? compound.m_128451_("WhitelistLength") : WHITELIST_DEFAULT;
        // The arrays are rebuilt at the clamped size, so any entries held before loading are
        // discarded.
        wlength = Math.max(WHITELIST_MIN, Math.min(WHITELIST_MAX, wlength));
        whitelistNames = new String[wlength];
        whitelistPerms = new int[wlength];

        // Type 10 selects compound entries.
        ListTag entries = compound.m_128437_("AllowedPlayers", 10); // 10 = CompoundTag
        for (int i = 0; i < entries.size(); i++)
        {
            CompoundTag entry = entries.m_128728_(i);
            int index = entry.m_128451_("Index");
            // Entries whose stored index falls outside the restored length are dropped. The rest
            // go through setWhitelistEntry, so blank names free the slot and perms with no valid
            // bits become FULL.
            if (index >= 0 && index < wlength)
            {
                setWhitelistEntry(index, entry.m_128461_("Name"), entry.m_128451_("Perms"));
            }
        }

        // The default mask is limited to NON_FULL_MASK, so FULL can never be granted by default.
        this.setDefaultPerms(compound.m_128451_("DefaultPerms"));
    }

    @Override
    protected void m_7380_(CompoundTag compound)
    {
        compound.m_128359_("Nation", this.getNationId());
        compound.m_128379_("Wall", this.isWallMounted());
        // Writes the raw support byte and the raw fellowship string, which the loader reads back
        // unchanged.
        compound.m_128344_("Support", this.f_19804_.m_135370_(SUPPORT));
        compound.m_128359_("ClaimRegion", this.getClaimRegionId());
        compound.m_128359_("Fellowship", this.f_19804_.m_135370_(FELLOWSHIP));
        compound.m_128379_("PlayerSpecificProtection", this.isPlayerSpecificProtection());
        compound.m_128379_("SelfProtection", this.isSelfProtection());
        compound.m_128350_("AlignmentProtection", this.getAlignmentProtection());

        // Written only when set, matching the loader's check for a stored UUID.
        if (this.owner != null)
        {
            compound.m_128362_("Owner", this.owner);
        }

        // Persist whitelist (only non-null entries are written)
        compound.m_128405_("WhitelistLength", whitelistNames.length);
        // Stores only occupied slots, each with its Index, while WhitelistLength keeps the full
        // capacity, so gaps survive a save and load.
        ListTag entries = new ListTag();
        for (int i = 0; i < whitelistNames.length; i++)
        {
            if (whitelistNames[i] == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Index", i);
            entry.m_128359_("Name", whitelistNames[i]);
            entry.m_128405_("Perms", whitelistPerms[i]);
            entries.add(entry);
        }
        compound.m_128365_("AllowedPlayers", entries);
        compound.m_128405_("DefaultPerms", defaultPerms);
    }

    @Override
    public boolean m_6087_()
    {
        return true;
    }

    @Override
    public boolean m_6094_()
    {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source)
    {
        return false;
    }

    @Override
    protected void m_5841_()
    {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        // Uses Forge's spawning packet so the client can construct this custom entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
