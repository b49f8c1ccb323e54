/*
 * Round-trips ReputationSavedData and PlayerNationSavedData through their CompoundTag form and
 * checks how province ids fold into one canonical nation. A value written under one merged id
 * reads back under any of its aliases. Loading old data that holds separate per-province keys
 * reconciles them into one value.
 */
package me.cysano.nativesandromans.data.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class NationStandingSavedDataTest {
    private final UUID player = UUID.randomUUID();

    @Test
    void reputationIsClampedAndMergedProvincesShareOneValue() {
        ReputationSavedData data = new ReputationSavedData();
        // Epirus and achaea share one value, so 80 + 80 = 160 is clamped to the ceiling of 100.
        data.addReputation(player, "epirus", 80);
        data.addReputation(player, "achaea", 80);
        assertEquals(100, data.getReputation(player, "epirus"));
        // -500 clamps to the floor of -100, and numidia and mauretania_caesariensis read the same
        // value.
        data.setReputation(player, "numidia", -500);
        assertEquals(-100, data.getReputation(player, "mauretania_caesariensis"));
        // A standing of 100 falls in tier 3.
        assertEquals(3, data.getReputationTier(player, "achaea"));

        CompoundTag saved = data.m_7176_(new CompoundTag());
        // The saved layout is Players, then one compound per player UUID string, then one int per
        // nation id; the merged value is stored under achaea.
        assertEquals(100, saved.m_128469_("Players").m_128469_(player.toString()).m_128451_("achaea"));
        ReputationSavedData loaded = ReputationSavedData.load(saved);
        assertEquals(100, loaded.getReputation(player, "achaea"));
        assertEquals(-100, loaded.getReputation(player, "numidia"));
    }

    @Test
    void reputationLoadMergesOldProvinceKeysByLargerMagnitude() {
        CompoundTag nations = new CompoundTag();
        nations.m_128405_("epirus", -40);
        nations.m_128405_("achaea", 25);
        CompoundTag players = new CompoundTag();
        players.m_128365_(player.toString(), nations);
        players.m_128365_("not-a-uuid", new CompoundTag());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Players", players);
        // The legacy keys hold -40 and 25 and merge to -40, because |-40| > |25|; the "not-a-uuid"
        // entry must not stop the load.
        assertEquals(-40, ReputationSavedData.load(root).getReputation(player, "achaea"));
    }

    @Test
    void pledgeIsStoredUnderTheCanonicalNationAndTheKitIsGivenOnce() {
        PlayerNationSavedData data = new PlayerNationSavedData();
        assertFalse(data.hasChosen(player));
        data.setNation(player, "pannonia_inferior");
        // The pledge to pannonia_inferior is stored and returned as pannonia_superior.
        assertEquals("pannonia_superior", data.getNation(player));
        // markPledgeKitGranted returns true only on the first call, and the granted flag survives
        // saving and loading.
        assertTrue(data.markPledgeKitGranted(player));
        assertFalse(data.markPledgeKitGranted(player));

        PlayerNationSavedData loaded = PlayerNationSavedData.load(data.m_7176_(new CompoundTag()));
        assertEquals("pannonia_superior", loaded.getNation(player));
        assertTrue(loaded.hasPledgeKit(player));
        assertFalse(loaded.markPledgeKitGranted(player));
    }
}
