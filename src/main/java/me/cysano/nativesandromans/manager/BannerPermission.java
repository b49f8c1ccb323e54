/*
 * Bit flags for banner whitelist permissions: each constant uses bit 1 << ordinal. FULL is bit
 * value 1, and allowedBy treats it as granting every other permission.
 */
package me.cysano.nativesandromans.manager;

/** One bit per interaction family in banner whitelists; bit value = 2^ordinal. */
public enum BannerPermission {
    FULL,
    DOORS,
    TABLES,
    CONTAINERS,
    PERSONAL_CONTAINERS,
    FOOD,
    BEDS,
    SWITCHES;

    /**
     * The bit depends on declaration order, so reordering or inserting constants changes what
     * stored masks mean. For example, SWITCHES at ordinal 7 is 128.
     */
    public final int bitFlag = 1 << ordinal();

    /** Bits excluding {@link #FULL}. */
    public static final int NON_FULL_MASK = computeNonFullMask();

    public static final int ALL_MASK = NON_FULL_MASK | FULL.bitFlag;

    /**
     * ORs in bits 1 to 7, giving 254; ALL_MASK then becomes 255.
     */
    private static int computeNonFullMask() {
        int mask = 0;
        for (BannerPermission p : values()) {
            if (p.ordinal() > 0) {
                mask |= (1 << p.ordinal());
            }
        }
        return mask;
    }

    /** True if {@code bitmask} includes this permission requirement. */
    public boolean in(int bitmask) {
        return (bitmask & bitFlag) != 0;
    }

    public boolean allowedBy(int bitmask) {
        return (bitmask & FULL.bitFlag) != 0 || in(bitmask);
    }

    public String displayName() {
        return switch (this) {
            case FULL -> "Full access (including block breaking and placing)";
            case DOORS -> "Doors and gates";
            case TABLES -> "Crafting tables";
            case CONTAINERS -> "Containers";
            case PERSONAL_CONTAINERS -> "Personal storage";
            case FOOD -> "Food and drink";
            case BEDS -> "Beds";
            case SWITCHES -> "Switches";
        };
    }
}
