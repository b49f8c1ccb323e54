// Stand-in for Minecraft's EnumProperty (the game is not available here): a block-state property over enum constants.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        this.values = new ArrayList<>(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @Override
    public Collection<T> m_6908_() {
        return values;
    }

    @Override
    public String m_6940_(T value) {
        // Minecraft requires StringRepresentable and uses its serialized name; this stub
        // lowercases toString.
        return value.toString().toLowerCase();
    }

    @Override
    public Optional<T> m_6215_(String name) {
        return values.stream().filter(v -> m_6940_(v).equals(name)).findFirst();
    }
}
