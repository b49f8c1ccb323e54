// Stand-in for Minecraft's HolderGetter (the game is not available here): looks entries up by id.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    Optional<T> lookup(ResourceLocation id);
}
