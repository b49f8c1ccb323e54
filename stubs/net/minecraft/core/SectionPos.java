// Stand-in for Minecraft's SectionPos (the game is not available here): block/section coordinate conversion.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int m_123223_(int section) {
        return section << 4;
    }
}
