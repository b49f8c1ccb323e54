/*
 * Picks a spoken flavor line for a believer of a given faith. On a festival day it first flips a
 * coin to choose one of the shared festival lines. Otherwise, or when the coin misses, it draws
 * from that religion's own list. An id with no list gets one fixed generic line. All lines sit in
 * immutable collections built once when the class loads, so there is no shared mutable state.
 */
package me.cysano.nativesandromans.data;

import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * Flavor lines the faithful say when invited to talk. Festival talk is flavored toward the
 * special day.
 */
public final class FaithSpeech {
	/**
	 * Keys are the religion ids passed to line(), matched exactly, and an id missing here yields
	 * the generic fallback line rather than an error. Map.ofEntries rejects duplicate keys when
	 * the class initializes, so listing a faith twice fails as soon as the class is first used.
	 * List.of rejects null elements, so no line may be null. The lists differ in length, and each
	 * is sampled uniformly within itself.
	 */
	private static final Map<String, List<String>> LINES = Map.ofEntries(
			Map.entry("roman_cults", List.of(
					"The Lares watch this household, as they watched my father's.",
					"A vow made is a debt owed. The gods keep strict accounts.",
					"I poured wine for the Genius of the emperor this morning.")),
			Map.entry("mithraic_mysteries", List.of(
					"The cave is an image of the cosmos. Beyond that, an initiate keeps silence.",
					"We meet as a small fellowship and share the meal of Mithras and Sol.",
					"Seven grades, seven wandering stars, and one oath that binds us.")),
			Map.entry("hellenic_cults", List.of(
					"Before any journey I ask the gods - the oracle is never wrong, only misheard.",
					"The mysteries taught me not to fear the dark. I cannot say more.",
					"Honor the gods, honor guests, honor your oaths. All else follows.")),
			Map.entry("kemetic_cults", List.of(
					"The gods kept order before us; we keep it with them, offering by offering.",
					"At dawn the temple opens and the god is greeted like a living king.",
					"Speak the names of the dead, and they live.")),
			Map.entry("celtic_traditions", List.of(
					"There are places in the woods older than any god of Rome.",
					"We give back to the waters what the waters gave us.",
					"The old festivals mark the year better than any calendar.",
					"A guarded grove vigil sometimes begins with a rare mushroom.")),
			Map.entry("germanic_traditions", List.of(
					"An oath sworn on the ring binds past death.",
					"We feast so the gods remember our names, and we theirs.",
					"My grandmother's gods crossed the river with us. They are here still.",
					"A vision in the long night is no proof of the old berserker tales.")),
			Map.entry("dacian_thracian_cults", List.of(
					"The dead ride to a better country. We do not weep long.",
					"Our heroes are not gone; they sit at the high table.",
					"The mountain hears vows the valley forgets.")),
			Map.entry("berber_traditions", List.of(
					"The ancestors sleep in the hills and wake for the feast.",
					"A guest at my fire is sacred. That is the oldest law.",
					"Every spring has its guardian. Greet them before you drink.")),
			Map.entry("levantine_cults", List.of(
					"Our city's god kept us through siege and drought alike.",
					"The caravan gods ask little: bread, incense, and honesty at the scales.",
					"Every city on this road worships differently. All arrive safely.")),
			Map.entry("hanifiyya", List.of(
					"I seek the God of Abraham without idol or image.",
					"We are no single temple or priesthood; each traveller must choose truth.",
					"Prayer, a kept oath, and bread for the poor weigh more than carved stone.")),
			Map.entry("judaism", List.of(
					"We rest on the seventh day, as it is commanded. Even in this province.",
					"Charity given quietly is worth double.",
					"One God, and the study of His law - that is wealth enough.")),
			Map.entry("zoroastrianism", List.of(
					"Good thoughts, good words, good deeds. The rest is commentary.",
					"The sacred fire has not gone out in my family's keeping for three generations.",
					"Truth is the best good. Lie to no one, not even an enemy.")),
			Map.entry("mesoamerican_cults", List.of(
					"The sun rises because it is fed. Nothing moves without payment.",
					"The calendar priests know which days are heavy and which are light.",
					"Flowers and song - that is what the gods love best of what we offer.")),
			Map.entry("woodland_traditions", List.of(
					"The mounds hold our grandmothers and grandfathers. We build them high.",
					"When the green corn comes in, all wrongs are forgiven. The year starts clean.",
					"Copper from the north, shells from the sea - gifts travel far to honor the dead.")),
			Map.entry("desert_traditions", List.of(
					"The canals are prayers you can drink from.",
					"We dance for rain, and the desert has never yet let us die.",
					"Every harvest begins with a gift back to the earth.")),
			Map.entry("caribbean_traditions", List.of(
					"The zemis of my house are older than my house.",
					"At the areito we sing what happened, so it cannot be lost.",
					"The sea takes offerings and returns fish. It is an honest trade.",
					"Southern traders sometimes bring the rare forest brew for a guarded night ceremony.")));

	/**
	 * These lines are shared by every faith. On a festival day about half of all calls return one
	 * of them in place of a faith-specific line.
	 */
	private static final List<String> FESTIVAL_LINES = List.of(
			"Today is our festival! The offerings are doubled and so is the joy.",
			"A feast day! Even the old ones are dancing.",
			"The gods are close today. Can you feel it?");

	private FaithSpeech() {
	}

	/**
	 * The random source is used once on ordinary days and once or twice on festival days, so
	 * callers replaying a seed get different sequences depending on the festival flag.
	 */
	public static String line(String religionId, RandomSource random, boolean festival) {
		// With festival false, the && short-circuits and no random value is drawn here. Otherwise
		// this draw over two values passes about half the time.
		if (festival && random.m_188503_(2) == 0) {
			// The index is drawn over the list's own size, so each of the three festival lines is
			// equally likely.
			return FESTIVAL_LINES.get(random.m_188503_(FESTIVAL_LINES.size()));
		}
		List<String> lines = LINES.get(religionId);
		// The isEmpty test keeps the draw below from being asked for a bound of zero if an empty
		// list is ever added to LINES.
		if (lines == null || lines.isEmpty()) {
			// A faith unknown to LINES still gets a neutral line instead of null, so callers can
			// always display the result.
			return "I keep the old rites.";
		}
		return lines.get(random.m_188503_(lines.size()));
	}
}
