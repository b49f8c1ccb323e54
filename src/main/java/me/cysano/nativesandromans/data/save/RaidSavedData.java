/*
 * Holds two raid switches and a last-campaign time per player, converts them to and from an NBT
 * compound, and is obtained through the server's m_164861_ lookup under DATA_NAME.
 */
package me.cysano.nativesandromans.data.save;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent global controls for the raid system. */
public final class RaidSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_raids";
    /**
     * Both switches default to true, and load keeps that default when the key is absent from the
     * tag.
     */
    private boolean enabled = true;
    private boolean campaignsEnabled = true;
    /**
     * Stored under CampaignCooldowns, keyed by the player's UUID string.
     */
    private final Map<UUID, Long> lastCampaign = new HashMap<>();

    public static RaidSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(RaidSavedData::load, RaidSavedData::new, DATA_NAME);
    }

    public static RaidSavedData load(CompoundTag tag) {
        RaidSavedData data = new RaidSavedData();
        if (tag.m_128441_("Enabled")) data.enabled = tag.m_128471_("Enabled");
        if (tag.m_128441_("CampaignsEnabled")) data.campaignsEnabled = tag.m_128471_("CampaignsEnabled");
        CompoundTag cooldowns = tag.m_128469_("CampaignCooldowns");
        for (String key : cooldowns.m_128431_()) {
            // Keys that do not parse as UUIDs are dropped one by one; the rest are still loaded.
            try { data.lastCampaign.put(UUID.fromString(key), cooldowns.m_128454_(key)); }
            catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Enabled", enabled);
        tag.m_128379_("CampaignsEnabled", campaignsEnabled);
        CompoundTag cooldowns = new CompoundTag();
        lastCampaign.forEach((player, time) -> cooldowns.m_128356_(player.toString(), time));
        tag.m_128365_("CampaignCooldowns", cooldowns);
        return tag;
    }

    public boolean isEnabled() { return enabled; }
    /**
     * Setting the value it already holds returns early, so m_77762_ runs only on an actual change;
     * setCampaignsEnabled below works the same way.
     */
    public void setEnabled(boolean enabled) { if (this.enabled == enabled) return; this.enabled = enabled; m_77762_(); }
    public boolean areCampaignsEnabled() { return campaignsEnabled; }
    public void setCampaignsEnabled(boolean enabled) { if (campaignsEnabled == enabled) return; campaignsEnabled = enabled; m_77762_(); }
    /**
     * Players with no entry get Long.MIN_VALUE / 2 rather than MIN_VALUE, so a caller subtracting
     * it from a current time gets a large positive gap. Example: 1000 - Long.MIN_VALUE wraps to a
     * negative number, while 1000 - Long.MIN_VALUE / 2 stays positive.
     */
    public long lastCampaign(UUID player) { return lastCampaign.getOrDefault(player, Long.MIN_VALUE / 2); }
    /**
     * Overwrites any earlier time and calls m_77762_ on every call.
     */
    public void markCampaign(UUID player, long time) { lastCampaign.put(player, time); m_77762_(); }
}
