package me.cysano.nativesandromans.data;

/**
 * Culture groups of the nations, read from the nation files by constant name. The ordinal goes on
 * the wire in the hire-screen packet, so constants are only ever appended.
 */
public enum CultureGroup {
    ROMAN("roman", 16, 0),
    NATIVE_AMERICAN("native", 18, 6);

    private final String skinFolder;
    private final int skinCount;
    private final int legacySkinCount;

    /**
     * skinCount files live in textures/entity/npc/&lt;folder&gt;/&lt;folder&gt;_NN.png; the first
     * legacySkinCount of them are 64x32 skins.
     */
    CultureGroup(String skinFolder, int skinCount, int legacySkinCount) {
        this.skinFolder = skinFolder;
        this.skinCount = skinCount;
        this.legacySkinCount = legacySkinCount;
    }

    public int getSkinCount() {
        return skinCount;
    }

    public String getSkinFolder() {
        return skinFolder;
    }

    /** fileNumber is 1-based, as in the file names. */
    public boolean isLegacySkin(int fileNumber) {
        return fileNumber >= 1 && fileNumber <= legacySkinCount;
    }
}
