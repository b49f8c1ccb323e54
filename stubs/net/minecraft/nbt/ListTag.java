// Stand-in for Minecraft's ListTag (the game is not available here): a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    /** The type id of the elements, 0 when empty. */
    public int m_7264_() {
        return isEmpty() ? 0 : get(0).m_7060_();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : this) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.m_7916_() : "";
    }
}
