// Stand-in for Minecraft's GameRules (the game is not available here): the level's game rules the mod reads, with their defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Supplier<? extends Value<?>>> DEFAULTS = new HashMap<>();
    /**
     * Only these two rules are registered, where the game registers many more.
     */
    public static final Key<BooleanValue> f_46133_ = register("keepInventory", () -> new BooleanValue(false));
    public static final Key<BooleanValue> f_46137_ = register("doEntityDrops", () -> new BooleanValue(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() {
        DEFAULTS.forEach((key, factory) -> rules.put(key, factory.get()));
    }

    private static <T extends Value<T>> Key<T> register(String name, Supplier<T> factory) {
        Key<T> key = new Key<>(name);
        DEFAULTS.put(key, factory);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    /** A game rule's name. */
    public static final class Key<T extends Value<T>> {
        private final String id;

        public Key(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** A game rule's value. */
    public abstract static class Value<T extends Value<T>> {
    }

    /** A true/false game rule. */
    public static class BooleanValue extends Value<BooleanValue> {
        /**
         * No setter, so the value stays as built; the game's BooleanValue can be set.
         */
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean m_46223_() {
            return value;
        }

    }
}
