// Stand-in for Minecraft's LootParams (the game is not available here): the level and values a loot roll is made with.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel m_287182_() {
        return level;
    }

    @SuppressWarnings("unchecked")
    /** Collects the values, then checks them against the roll kind. */
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public LootParams m_287235_(LootContextParamSet set) {
            for (LootContextParam<?> required : set.m_81394_()) {
                if (!params.containsKey(required)) throw new IllegalArgumentException("Missing required parameter " + required.m_81284_());
            }
            return new LootParams(level, params);
        }
    }
}
