/*
 * Immutable record of one religion and the practices it accepts, with a case-insensitive practice
 * test.
 */
package me.cysano.nativesandromans.data;

import java.util.List;

/**
 * An individual worship tradition.
 */
public record Religion(String id, String displayName, String description,
                       List<String> practices, String guidingValue) {
    public Religion {
        practices = List.copyOf(practices);
    }

    public boolean supports(String practice) {
        // "PRAYER" matches "prayer". A null argument throws, because a bound method reference
        // evaluates its receiver.
        return practices.stream().anyMatch(practice::equalsIgnoreCase);
    }
}
