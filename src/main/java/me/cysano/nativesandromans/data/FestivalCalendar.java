package me.cysano.nativesandromans.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The liturgical calendar: each registered faith owns one festival day in a rotation over all
 * faiths, derived purely from the world's day count.
 */
public final class FestivalCalendar {
	/**
	 * Filled once on first use. Faiths registered afterwards are never added, and this cached
	 * order fixes which day belongs to which faith.
	 */
	private static List<String> order;

	private FestivalCalendar() {
	}

	private static List<String> order() {
		if (order == null) {
			order = new ArrayList<String>(ReligionRegistry.getAllIds());
		}
		return order;
	}

	public static String festivalReligion(long dayCount) {
		List<String> ids = order();
		// floorMod keeps the index in range for negative day counts. At least one faith must be
		// registered, because floorMod by zero throws ArithmeticException.
		return ids.get(Math.floorMod(dayCount, ids.size()));
	}

	public static boolean isFestivalDay(long dayCount, String religionId) {
		return festivalReligion(dayCount).equals(religionId);
	}

	/** Days until the given faith's festival arrives (0 = today), or -1 for an unknown faith. */
	public static int daysUntilFestival(long dayCount, String religionId) {
		List<String> ids = order();
		int idx = ids.indexOf(religionId);
		if (idx < 0) {
			return -1;
		}
		// Example with 16 faiths, idx 3 and day 10: floorMod(3 - 10, 16) = 9, and day 19 falls on
		// index 3.
		return Math.floorMod(idx - dayCount, ids.size());
	}

	/** Flavor name for a faith's feast. */
	public static String festivalName(String religionId) {
		switch (religionId) {
			case "roman_cults": return "the Ludi Publici";
			case "mithraic_mysteries": return "the Feast of Mithras and Sol";
			case "hellenic_cults": return "the Panegyris";
			case "kemetic_cults": return "the Feast of the Beautiful Meeting";
			case "celtic_traditions": return "the Fire Gathering";
			case "germanic_traditions": return "the Great Blot";
			case "dacian_thracian_cults": return "the Feast of Heroes";
			case "berber_traditions": return "the Ancestors' Meal";
			case "levantine_cults": return "the Procession of the City God";
			case "hanifiyya": return "the Abrahamic Vigil";
			case "judaism": return "a Day of Rejoicing";
			case "zoroastrianism": return "the Fire Festival";
			case "mesoamerican_cults": return "the Ceremony of the Turning Year";
			case "woodland_traditions": return "the Green Corn Ceremony";
			case "desert_traditions": return "the Rain-Calling Days";
			case "caribbean_traditions": return "the Great Areito";
			default: return "a festival";
		}
	}
}
