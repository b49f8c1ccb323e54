/*
 * Immutable description of one ritual: its religion, its required offerings, the condition it
 * needs, the benefit it grants, any sacrifice, and the reputation and devotion values it carries.
 */
package me.cysano.nativesandromans.data;

import java.util.Map;

public record Ritual(
        String id,
        String religionId,
        String displayName,
        String description,
        Map<String, Integer> offerings,
        Condition condition,
        Benefit benefit,
        Sacrifice sacrifice,
        int reputation,
        int devotion
) {
    public Ritual {
        // Map.copyOf makes an unmodifiable copy, so changing the caller's map later does not
        // affect the ritual, and null keys or values are rejected.
        offerings = Map.copyOf(offerings);
    }

    public enum Condition { ANY, DAWN, NIGHT, FIRE, WATER, GROVE, WITNESSES, HIGH_PLACE, RAIN, UNDERGROUND }

    public enum Benefit {
        HEALING, FORTITUDE, HASTE, LUCK, STRENGTH,
        RESISTANCE, SPEED, NIGHT_VISION, REGENERATION, ABSORPTION
    }

    public enum Sacrifice { NONE, ANIMAL, HOSTILE_HUMAN }
}
