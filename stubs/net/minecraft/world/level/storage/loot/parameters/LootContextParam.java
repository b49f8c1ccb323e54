// Stand-in for Minecraft's LootContextParam (the game is not available here): a named value a loot roll can be given.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public class LootContextParam<T> {
    private final ResourceLocation name;

    public LootContextParam(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation m_81284_() {
        return name;
    }
}
