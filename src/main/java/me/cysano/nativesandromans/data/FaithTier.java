package me.cysano.nativesandromans.data;

/**
 * Spiritual standing under one faith, reached by accumulated devotion.
 */
public enum FaithTier {
	SEEKER("Seeker", 0, 1.0f, 0),
	INITIATE("Initiate", 10, 1.25f, 0),
	DEVOUT("Devout", 35, 1.5f, 0),
	BLESSED("Blessed", 65, 1.75f, 1),
	EXALTED("Exalted", 90, 2.0f, 1);

	private final String title;
	private final int minDevotion;
	private final float durationMultiplier;
	private final int bonusAmplifier;

	FaithTier(String title, int minDevotion, float durationMultiplier, int bonusAmplifier) {
		this.title = title;
		this.minDevotion = minDevotion;
		this.durationMultiplier = durationMultiplier;
		this.bonusAmplifier = bonusAmplifier;
	}

	public String title() {
		return title;
	}

	public int minDevotion() {
		return minDevotion;
	}

	/** Multiplies the base blessing effect duration. */
	public float durationMultiplier() {
		return durationMultiplier;
	}

	/** Added to the base blessing amplifier. */
	public int bonusAmplifier() {
		return bonusAmplifier;
	}

	/**
	 * Keeps the last tier whose threshold is met, so the constants must stay in ascending
	 * minDevotion order. For example, 40 gives DEVOUT and any negative devotion stays SEEKER.
	 */
	public static FaithTier of(int devotion) {
		FaithTier result = SEEKER;
		for (FaithTier tier : values()) {
			if (devotion >= tier.minDevotion) {
				result = tier;
			}
		}
		return result;
	}

	/** The next tier up the ladder, or null at the top. */
	public FaithTier next() {
		// Depends on declaration order being the ladder order.
		int next = ordinal() + 1;
		return next < values().length ? values()[next] : null;
	}
}
