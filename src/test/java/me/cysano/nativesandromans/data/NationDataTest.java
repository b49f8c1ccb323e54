/*
 * Checks the static nation data held by NationRegistry, NationProfileRegistry and
 * NationSkinProfiles: counts, culture groups, display names, rival lists and skin selection. Every
 * check is a read-only lookup on these registries.
 */
package me.cysano.nativesandromans.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class NationDataTest {
    @Test
    void registryLoadsEveryNationWithItsCultureNamesAndSpeech() {
        // The fixed totals are 53 nations, 6 of them native American, so these assertions change
        // whenever a nation is added or removed.
        assertEquals(53, NationRegistry.getAllIds().size());
        long natives = NationRegistry.getAll().stream()
            .filter(n -> n.getCultureGroup() == CultureGroup.NATIVE_AMERICAN).count();
        assertEquals(6, natives);
        Nation jutes = NationRegistry.get("jutes");
        assertEquals(CultureGroup.ROMAN, jutes.getCultureGroup());
        Nation uto = NationRegistry.get("uto_aztecan");
        assertEquals("Uto-Aztecan", uto.getDisplayName());
        for (Nation nation : NationRegistry.getAll()) {
            assertFalse(nation.getMaleNames().isEmpty(), nation.getId());
            assertFalse(nation.getSpeechLines().isEmpty(), nation.getId());
        }
        // An unknown id gives null instead of throwing.
        assertNull(NationRegistry.get("atlantis"));
    }

    @Test
    void profilesValidateAndNameRivals() {
        // validateAll is expected to complete without throwing for the shipped profiles.
        NationProfileRegistry.validateAll();
        List<Nation> rivals = NationProfileRegistry.rivalsOf("italia");
        assertEquals(List.of("germania_superior"), rivals.stream().map(Nation::getId).toList());
        assertEquals("Italian Peninsula", NationProfileRegistry.get("sicilia").regionName());
        // every nation has someone to campaign against
        for (String id : NationRegistry.getAllIds()) {
            // Every registered nation id, not only the one checked above, must resolve to at least
            // one rival.
            assertFalse(NationProfileRegistry.rivalsOf(id).isEmpty(), id);
        }
    }

    @Test
    void nativeSkinsWrapAndMarkLegacyFiles() {
        Nation maya = NationRegistry.get("maya");
        // Maya has 18 native skins, indexed 0 to 17, so asking for index 18 wraps round to the
        // first one, native_01.
        assertEquals(18, NationSkinProfiles.count(maya, true));
        NationSkinProfiles.Skin first = NationSkinProfiles.skin(maya, true, 18);
        assertEquals("nativesandromans:textures/entity/npc/native/native_01.png", first.texture().toString());
        // That first skin is flagged as a legacy file.
        assertTrue(first.legacy());
        assertNotNull(NationSkinProfiles.skin(NationRegistry.get("italia"), false, 3).texture());
    }
}
