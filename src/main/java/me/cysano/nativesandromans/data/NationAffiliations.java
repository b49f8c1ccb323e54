/*
 * Folds merged province ids into the nation they count as, using a table from province id to
 * canonical id. Ids not in the table are their own canonical id. Equality, canonical checks,
 * membership, the playable list and display names all go through canonicalId, and membersOf,
 * playableNations and displayName also read NationRegistry.
 */
package me.cysano.nativesandromans.data;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Canonical political grouping of provinces into the nations they belong to. */
public final class NationAffiliations {
	/**
	 * The mapping is applied once and targets are not looked up again, so a target id must not
	 * also appear as a key.
	 */
	private static final Map<String, String> CANONICAL_IDS = Map.ofEntries(
			Map.entry("epirus", "achaea"),
			Map.entry("numidia", "mauretania_caesariensis"),
			Map.entry("pannonia_inferior", "pannonia_superior"),
			Map.entry("mesopotamia", "assyria"),
			Map.entry("corsica_et_sardinia", "italia"));

	/**
	 * Keyed by canonical id, these names override the registry display name for merged groups.
	 */
	private static final Map<String, String> DISPLAY_NAMES = Map.of(
			"pannonia_superior", "Pannonia",
			"assyria", "Assyria and Mesopotamia");

	private NationAffiliations() {
	}

	public static String canonicalId(String provinceOrNationId) {
		if (provinceOrNationId == null) {
			return null;
		}
		return CANONICAL_IDS.getOrDefault(provinceOrNationId, provinceOrNationId);
	}

	public static boolean sameNation(String firstId, String secondId) {
		String first = canonicalId(firstId);
		String second = canonicalId(secondId);
		// Two nulls are not the same nation. "epirus" and "achaea" are the same, since both
		// canonicalize to achaea.
		return first != null && first.equals(second);
	}

	public static boolean isCanonical(String nationId) {
		// True for any id not merged away, including ids unknown to the registry. For example,
		// achaea is canonical and epirus is not.
		return nationId != null && nationId.equals(canonicalId(nationId));
	}

	public static List<String> membersOf(String nationId) {
		String canonical = canonicalId(nationId);
		if (canonical == null) {
			return List.of();
		}
		// The result follows NationRegistry order and includes the canonical id itself when it is
		// registered. For example, membersOf("epirus") yields those of achaea and epirus that are
		// registered.
		return NationRegistry.getAllIds().stream()
				.filter(id -> canonical.equals(canonicalId(id)))
				.toList();
	}

	public static Collection<Nation> playableNations() {
		// LinkedHashMap with putIfAbsent keeps one entry per canonical nation in first-seen order,
		// so achaea appears once although both epirus and achaea lead to it. A canonical id with
		// no registered Nation is skipped.
		Map<String, Nation> playable = new LinkedHashMap<>();
		for (Nation province : NationRegistry.getAll()) {
			String canonical = canonicalId(province.getId());
			Nation nation = NationRegistry.get(canonical);
			if (nation != null) {
				playable.putIfAbsent(canonical, nation);
			}
		}
		// The returned collection is unmodifiable.
		return List.copyOf(playable.values());
	}

	/** Grouped names for merged nations, otherwise the canonical nation's own display name. */
	public static String displayName(String provinceOrNationId) {
		String canonical = canonicalId(provinceOrNationId);
		if (canonical == null) {
			return "Unknown Nation";
		}
		String grouped = DISPLAY_NAMES.get(canonical);
		if (grouped != null) {
			return grouped;
		}
		Nation nation = NationRegistry.get(canonical);
		// A canonical id missing from the registry is returned as its own display text.
		return nation == null ? canonical : nation.getDisplayName();
	}

	/** Banner assets are keyed by the province or nation id itself. */
	public static String bannerAssetId(String provinceOrNationId) {
		return provinceOrNationId;
	}
}
