/*
 * Matches map regions to registered nations and can store each match as that region's nation.
 * linkAll builds a lookup of normalized nation ids and display names. It then checks each
 * MapModBridge region, skipping the staffclaim_ and outpost_ prefixes, first by its id and then by
 * its name. Registered ids that no link points to are reported as unmatched. NationSavedData, NPC
 * despawns, banners and the spawn cycle are touched only when apply is true and at least one link
 * exists.
 */
package me.cysano.nativesandromans.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.integration.MapModBridge;

import net.minecraft.server.MinecraftServer;

/**
 * Links every MapMod region to the registered nation whose id or name it carries, for
 * /npc linkAllNations. The mod's own staff-claim and outpost regions are left out.
 */
public final class NationLinkManager {
    /**
     * One matched pair; several regions may carry the same nationId, which is why the result
     * counts represented nations separately.
     */
    public record Link(String regionId, String nationId) {}

    /**
     * changed counts only regions whose stored nation differed, and stays 0 on a dry run;
     * unmatchedRegions holds a region's name when it has a non-blank one, otherwise its id.
     */
    public record LinkResult(List<Link> links, int representedNationCount, int changed,
                             List<String> unmatchedRegions, List<String> unmatchedNations) {}

    private NationLinkManager() {}

    /** With apply false nothing is changed; the result tells what applying would do. */
    public static LinkResult linkAll(MinecraftServer server, boolean apply) {
        // Ids use put and names use putIfAbsent, so an id always wins a shared key. Example: if
        // nation A's name and nation B's id both normalize to "rome", "rome" maps to B in either
        // order.
        Map<String, String> nationsByName = new LinkedHashMap<>();
        for (Nation nation : NationRegistry.getAll()) {
            nationsByName.put(normalize(nation.getId()), nation.getId());
            nationsByName.putIfAbsent(normalize(nation.getDisplayName()), nation.getId());
        }

        List<Link> links = new ArrayList<>();
        List<String> unmatchedRegions = new ArrayList<>();
        for (Map.Entry<String, String> region : MapModBridge.getRegionNames().entrySet()) {
            String regionId = region.getKey();
            if (regionId.startsWith("staffclaim_") || regionId.startsWith("outpost_")) continue;
            // The id is tried before the name, so a region whose id matches one nation and whose
            // name matches another links to the id's nation.
            String nationId = nationsByName.get(normalize(regionId));
            // The null check keeps normalize from being called on a missing name.
            if (nationId == null && region.getValue() != null) nationId = nationsByName.get(normalize(region.getValue()));
            if (nationId == null) {
                unmatchedRegions.add(region.getValue() == null || region.getValue().isBlank() ? regionId : region.getValue());
            } else {
                links.add(new Link(regionId, nationId));
            }
        }

        // The LinkedHashSet collapses nations linked by several regions, keeping first-link order;
        // its size becomes representedNationCount.
        Set<String> represented = new LinkedHashSet<>();
        for (Link link : links) represented.add(link.nationId());
        List<String> unmatchedNations = new ArrayList<>();
        for (String nationId : NationRegistry.getAllIds()) {
            if (!represented.contains(nationId)) unmatchedNations.add(nationId);
        }

        int changed = 0;
        // With apply false or no links, nothing is saved, no banners are sent, no cycle is
        // requested and changed stays 0.
        if (apply && !links.isEmpty()) {
            NationSavedData data = NationSavedData.get(server);
            Map<String, String> banners = new LinkedHashMap<>();
            for (Link link : links) {
                // A region already holding this nation is skipped and not counted. One holding
                // another nation has its NPCs despawned before the new id is stored, while one
                // with none is just stored.
                String existing = data.getNation(link.regionId());
                if (!link.nationId().equals(existing)) {
                    if (existing != null) NpcSpawner.despawnRegion(server.m_129783_(), link.regionId());
                    data.setNation(link.regionId(), link.nationId());
                    changed++;
                }
                // Banners are collected for every link, changed or not, so the bridge gets the
                // full set in one call.
                banners.put(link.regionId(), link.nationId());
            }
            MapModBridge.setRegionBanners(server, banners);
            // The spawn cycle is requested only after every region has been written.
            NpcSpawner.requestImmediateCycle();
        }
        return new LinkResult(links, represented.size(), changed, unmatchedRegions, unmatchedNations);
    }

    /** "Gallia Belgica", "gallia_belgica" and "gallia-belgica" all read "galliabelgica". */
    private static String normalize(String name) {
        // The root locale keeps lowercasing independent of the default locale. Everything outside
        // a-z and 0-9 is then removed, including accented letters.
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
