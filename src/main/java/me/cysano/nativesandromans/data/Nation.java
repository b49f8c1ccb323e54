/*
 * Holds one nation's id, display name, culture group, name pools, speech lines and lore text, and
 * draws random names and speech from those lists. Each draw comes in a java.util.Random form and a
 * RandomSource form with the same logic. The lists are stored as passed, without copying, so
 * changes made through the caller's references show up here.
 */
package me.cysano.nativesandromans.data;

import java.util.List;
import java.util.Random;

import net.minecraft.util.RandomSource;

public class Nation {
	private final String id;
	private final String displayName;
	private final CultureGroup cultureGroup;
	private final List<String> maleNames;
	private final List<String> femaleNames;
	private final List<String> speechLines;

	/** Regional society description; never null. */
	private final String lore;

	public Nation(String id, String displayName, CultureGroup cultureGroup,
			List<String> maleNames, List<String> femaleNames, List<String> speechLines) {
		// The six-argument form stores an empty lore string.
		this(id, displayName, cultureGroup, maleNames, femaleNames, speechLines, "");
	}

	public Nation(String id, String displayName, CultureGroup cultureGroup,
			List<String> maleNames, List<String> femaleNames, List<String> speechLines, String lore) {
		this.id = id;
		this.displayName = displayName;
		this.cultureGroup = cultureGroup;
		this.maleNames = maleNames;
		this.femaleNames = femaleNames;
		this.speechLines = speechLines;
		// Null lore becomes an empty string, which is how the field keeps its never-null rule. The
		// name and speech lists get no such guard and must be non-null for the draw methods.
		this.lore = lore == null ? "" : lore;
	}

	public String getId() {
		return this.id;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public CultureGroup getCultureGroup() {
		return this.cultureGroup;
	}

	public List<String> getMaleNames() {
		return this.maleNames;
	}

	public List<String> getFemaleNames() {
		return this.femaleNames;
	}

	public List<String> getSpeechLines() {
		return this.speechLines;
	}

	public String getLore() {
		return this.lore;
	}

	/**
	 * If the requested sex's list is empty, this falls back to the other list, and to "Unknown"
	 * when both are empty. For example, a nation with only female names returns a female name even
	 * for isMale true.
	 */
	public String getRandomName(Random random, boolean isMale) {
		List<String> names = isMale ? this.maleNames : this.femaleNames;
		if (names.isEmpty()) {
			names = isMale ? this.femaleNames : this.maleNames;
		}
		if (names.isEmpty())
			return "Unknown";
		return names.get(random.nextInt(names.size()));
	}

	/**
	 * Same fallback order as the Random overload, drawing the index through the RandomSource.
	 */
	public String getRandomName(RandomSource random, boolean isMale) {
		List<String> names = isMale ? this.maleNames : this.femaleNames;
		if (names.isEmpty()) {
			names = isMale ? this.femaleNames : this.maleNames;
		}
		if (names.isEmpty())
			return "Unknown";
		return names.get(random.m_188503_(names.size()));
	}

	/**
	 * Chooses the sex with a coin flip from the same source, then delegates, so the empty-list
	 * fallback still applies.
	 */
	public String getRandomName(Random random) {
		return getRandomName(random, random.nextBoolean());
	}

	public String getRandomName(RandomSource random) {
		return getRandomName(random, random.m_188499_());
	}

	/**
	 * Returns an empty string, not null, when the nation has no speech lines, so callers should
	 * test for an empty result.
	 */
	public String getRandomSpeech(Random random) {
		if (this.speechLines.isEmpty())
			return "";
		return this.speechLines.get(random.nextInt(this.speechLines.size()));
	}

	public String getRandomSpeech(RandomSource random) {
		if (this.speechLines.isEmpty())
			return "";
		return this.speechLines.get(random.m_188503_(this.speechLines.size()));
	}
}
