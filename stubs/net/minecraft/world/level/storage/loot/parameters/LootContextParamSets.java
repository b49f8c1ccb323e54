// Stand-in for Minecraft's LootContextParamSets (the game is not available here): the kinds of loot roll the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet f_81411_ = new LootContextParamSet(Set.of(LootContextParams.f_81460_));

    private LootContextParamSets() {}
}
