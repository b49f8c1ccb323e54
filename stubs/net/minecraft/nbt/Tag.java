// Stand-in for Minecraft's NBT Tag (the game is not available here): the type id and a copy.
package net.minecraft.nbt;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;

    byte m_7060_();

    Tag m_6426_();

    default String m_7916_() {
        return toString();
    }
}
