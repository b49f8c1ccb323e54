/*
 * Lists each placeable hide with its string id, display text, body family and size multiplier, and
 * maps stored ids back to constants.
 */
package me.cysano.nativesandromans.item;

public enum AnimalHideType {

    BEAR("bear_hide", "Brown Bear Pelt", Family.BEAR, 1.15F),
    BLACK_BEAR("black_bear_hide", "Black Bear Pelt", Family.BEAR, 1.08F),
    POLAR_BEAR("polar_bear_hide", "Polar Bear Pelt", Family.BEAR, 1.18F),
    GOLDEN_BEAR("golden_bear_hide", "Golden Bear Pelt", Family.BEAR, 1.08F),
    LION("lion_pelt", "Lion Pelt", Family.LION, 1.05F),
    LIONESS("lioness_pelt", "Lioness Pelt", Family.LIONESS, 1.00F),
    GIRAFFE("giraffe_pelt", "Giraffe Pelt", Family.GIRAFFE, 1.00F);

    public enum Family {BEAR, LION, LIONESS, GIRAFFE}

    private final String id;
    private final String displayName;
    private final Family family;
    private final float scale;

    AnimalHideType(String id, String displayName, Family family, float scale) {
        this.id = id;
        this.displayName = displayName;
        this.family = family;
        this.scale = scale;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public Family family() {
        return family;
    }

    public float scale() {
        return scale;
    }

    /**
     * Footprint is the family's base size times scale. A polar bear gives 3.2 × 1.18 = 3.776 and a
     * giraffe 4.2 × 1.00 = 4.2. The switch has no default, so a new Family constant needs its own
     * case.
     */
    public float footprint() {
        return switch (family) {
            case BEAR, LION, LIONESS -> 3.2F * scale;
            case GIRAFFE -> 4.2F * scale;
        };
    }

    /**
     * A null or unknown id falls back to BEAR. Callers that must tell a bad id from a real brown
     * bear pelt should check isKnown first.
     */
    public static AnimalHideType byId(String id) {
        if (id != null) {
            for (AnimalHideType type : values()) {
                if (type.id.equals(id)) return type;
            }
        }
        return BEAR;
    }

    public static boolean isKnown(String id) {
        if (id != null) {
            for (AnimalHideType type : values()) {
                if (type.id.equals(id)) return true;
            }
        }
        return false;
    }
}
