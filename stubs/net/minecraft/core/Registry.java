// Stand-in for Minecraft's Registry (the game is not available here): a view of a Forge registry.
package net.minecraft.core;

import java.util.Optional;

import net.minecraftforge.registries.IForgeRegistry;

public class Registry<T> {
    private final IForgeRegistry<T> entries;

    public Registry(IForgeRegistry<T> entries) {
        this.entries = entries;
    }

    public HolderGetter<T> m_255303_() {
        return id -> entries.containsKey(id) ? Optional.of(entries.getValue(id)) : Optional.empty();
    }
}
