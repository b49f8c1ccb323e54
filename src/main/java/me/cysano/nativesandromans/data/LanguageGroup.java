/*
 * Assigns each nation id a language group through a fixed lookup table, with Latin as the result
 * for every id not listed. Each group carries one folder name string, returned by getSoundFolder.
 * forNation is the only lookup, and it never returns null for an absent id.
 */
package me.cysano.nativesandromans.data;

import java.util.Map;

/**
 * Historical language groupings mapped to supported playable nations. Nations
 * without an entry fall back to Latin.
 */
public enum LanguageGroup {
	/**
	 * Each folder string is the constant's name in lower case. A new group needs a constant here
	 * and entries in NATION_LANGUAGES, or it is only reachable by direct reference.
	 */
	LATIN("latin"),
	GREEK("greek"),
	HEBREW("hebrew"),
	ARAMAIC("aramaic"),
	CELTIC("celtic"),
	GERMANIC("germanic"),
	DACIAN("dacian"),
	IBERIAN("iberian"),
	BERBER("berber"),
	ARMENIAN("armenian"),
	NAHUATL("nahuatl");

	/**
	 * Final and set once in the constructor, so a group's folder name cannot change at run time.
	 */
	private final String soundFolder;

	LanguageGroup(String soundFolder) {
		this.soundFolder = soundFolder;
	}

	public String getSoundFolder() {
		return soundFolder;
	}

	/**
	 * This table is initialized after the constants it refers to, as Java runs enum constants
	 * first. The enum constructor must therefore not read it, since it would still be null there.
	 * Map.ofEntries rejects duplicate keys when the class initializes, so each nation maps to
	 * exactly one group. Entries mapped to LATIN behave the same as unlisted ids.
	 */
	private static final Map<String, LanguageGroup> NATION_LANGUAGES = Map.ofEntries(
			Map.entry("corsica_et_sardinia", LATIN), Map.entry("italia", LATIN),
			Map.entry("sicilia", LATIN), Map.entry("achaea", GREEK),
			Map.entry("asia", GREEK),
			Map.entry("bithynia_et_pontus", GREEK),
			Map.entry("cappadocia", GREEK), Map.entry("cilicia", GREEK),
			Map.entry("creta_et_cyrenaica", GREEK), Map.entry("cyprus", GREEK),
			Map.entry("epirus", GREEK), Map.entry("galatia", GREEK),
			Map.entry("lycia_et_pamphylia", GREEK),
			Map.entry("macedonia", GREEK), Map.entry("judaea", HEBREW),
			Map.entry("syria", ARAMAIC), Map.entry("assyria", ARAMAIC),
			Map.entry("mesopotamia", ARAMAIC),
			Map.entry("arabia_petraea", ARAMAIC),
			Map.entry("britannia", CELTIC),
			Map.entry("caledonia", CELTIC), Map.entry("maeatae", CELTIC),
			Map.entry("gallia_aquitania", CELTIC),
			Map.entry("gallia_belgica", CELTIC),
			Map.entry("gallia_lugdunensis", CELTIC),
			Map.entry("gallia_narbonensis", CELTIC),
			Map.entry("noricum", CELTIC),
			Map.entry("pannonia_inferior", CELTIC),
			Map.entry("pannonia_superior", CELTIC), Map.entry("raetia", CELTIC),
			Map.entry("germania_inferior", GERMANIC),
			Map.entry("germania_superior", GERMANIC), Map.entry("jutes", GERMANIC),
			Map.entry("dacia", DACIAN), Map.entry("dalmatia", DACIAN),
			Map.entry("moesia_inferior", DACIAN),
			Map.entry("moesia_superior", DACIAN), Map.entry("thracia", DACIAN),
			Map.entry("hispania_baetica", IBERIAN),
			Map.entry("hispania_lusitania", IBERIAN),
			Map.entry("hispania_tarraconensis", IBERIAN),
			Map.entry("mauretania_caesariensis", BERBER),
			Map.entry("mauretania_tingitana", BERBER),
			Map.entry("numidia", BERBER),
			Map.entry("africa_proconsularis", BERBER),
			Map.entry("aegyptus", BERBER), Map.entry("armenia", ARMENIAN),
			Map.entry("maya", NAHUATL), Map.entry("teotihuacan", NAHUATL),
			Map.entry("hopewell", NAHUATL), Map.entry("hohokam", NAHUATL),
			Map.entry("uto_aztecan", NAHUATL), Map.entry("ciboney", NAHUATL));

	/**
	 * An id missing from the table, whether unlisted, misspelled or differently cased, returns
	 * LATIN instead of null. For example, forNation("dacia") gives DACIAN and forNation("Dacia")
	 * gives LATIN.
	 */
	public static LanguageGroup forNation(String nationId) {
		return NATION_LANGUAGES.getOrDefault(nationId, LATIN);
	}
}
