/*
 * Stores each player's chosen nation id and whether they have received a pledge kit, as
 * world-saved data keyed by player UUID. Nation ids go through NationAffiliations.canonicalId on
 * load, set and get, so the map only ever holds canonical ids. If load rewrites any stored id, it
 * flags the data at once so the canonical form is saved back. Pledge kits are saved as boolean
 * entries under their own compound.
 */
package me.cysano.nativesandromans.data.save;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.cysano.nativesandromans.data.NationAffiliations;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class PlayerNationSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_player_nations";

    /**
     * An entry here, even one set from a null id, is what hasChosen treats as having chosen.
     */
    private final Map<UUID, String> playerNations = new HashMap<>();
    private final Set<UUID> pledgeKitsGranted = new HashSet<>();

    public static PlayerNationSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
            PlayerNationSavedData::load,
            PlayerNationSavedData::new,
            DATA_NAME
        );
    }

    public static PlayerNationSavedData load(CompoundTag tag) {
        PlayerNationSavedData data = new PlayerNationSavedData();
        // Set when any stored id differs from its canonical form, so the data is flagged and
        // rewritten at the next save.
        boolean migrated = false;
        CompoundTag playersTag = tag.m_128469_("Players");
        
        for (String key : playersTag.m_128431_()) {
            // A key that is not a valid UUID is skipped, and so are its nation and any failure
            // from canonicalId that throws IllegalArgumentException.
            try {
                String stored = playersTag.m_128461_(key);
                String canonical = NationAffiliations.canonicalId(stored);
                data.playerNations.put(UUID.fromString(key), canonical);
                if (!stored.equals(canonical)) {
                    migrated = true;
                }
            } catch (IllegalArgumentException ignored) {
                // ignore invalid entries
            }
        }

        CompoundTag kitsTag = tag.m_128469_("PledgeKits");
        for (String key : kitsTag.m_128431_()) {
            try {
                // Only true entries are granted; a false or non-boolean value counts as not
                // granted.
                if (kitsTag.m_128471_(key)) {
                    data.pledgeKitsGranted.add(UUID.fromString(key));
                }
            } catch (IllegalArgumentException ignored) {
                // ignore invalid entries
            }
        }
        if (migrated) {
            data.m_77762_();
        }
        
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag playersTag = new CompoundTag();
        
        for (Map.Entry<UUID, String> entry : playerNations.entrySet()) {
            playersTag.m_128359_(entry.getKey().toString(), entry.getValue());
        }
        
        tag.m_128365_("Players", playersTag);

        CompoundTag kitsTag = new CompoundTag();
        for (UUID player : pledgeKitsGranted) {
            // Only granted players are written, each as true, so load rebuilds the same set.
            kitsTag.m_128379_(player.toString(), true);
        }
        tag.m_128365_("PledgeKits", kitsTag);
        return tag;
    }

    public String getNation(UUID player) {
        // Canonicalizes on the way out as well, including the null lookup for players who have no
        // entry.
        return NationAffiliations.canonicalId(playerNations.get(player));
    }

    public boolean hasChosen(UUID player) {
        // Checks for the key, not the value, so it can differ from a null result from getNation.
        return playerNations.containsKey(player);
    }

    public void setNation(UUID player, String nationId) {
        playerNations.put(player, NationAffiliations.canonicalId(nationId));
        m_77762_();
    }

    public void clearNation(UUID player) {
        playerNations.remove(player);
        m_77762_();
    }

    /**
     * Returns true only the first time for a player, and flags the data only then; repeat calls
     * change nothing and return false.
     */
    public boolean markPledgeKitGranted(UUID player) {
        if (!pledgeKitsGranted.add(player)) {
            return false;
        }

        m_77762_();
        return true;
    }

    public boolean hasPledgeKit(UUID player) {
        return pledgeKitsGranted.contains(player);
    }
}
